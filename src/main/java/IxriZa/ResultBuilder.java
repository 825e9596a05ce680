package IxriZa;

/**
 * The Result of a select item: the type of the column it yields where the params know it, else
 * the type the item works out itself.
 */
public class ResultBuilder {

    private SelectItem item;

    public ResultBuilder forItem(SelectItem item) {
        this.item = item;
        return this;
    }

    public Result build(DataParams params) throws Exception {
        RangeVariable column = (RangeVariable) params.find(item);
        if (column != null) {
            return new Result(column.getType(), column.getWidth() == null ? 0 : column.getWidth(),
                    column.getScale() == null ? 0 : column.getScale());
        }
        return item instanceof QueryHandler ? ((QueryHandler) item).prepare(params) : null;
    }
}
