package IxriZa;

import java.sql.Types;

/**
 * A column named in a statement, optionally qualified by its table and given an alias. Its value
 * is the one bound under its name in the DataParams.
 */
public class ColumnReference extends BaseExpression implements SelectItem {

    private final String table;
    private final String name;
    private String alias;
    private boolean outerReference;

    public ColumnReference(String table, String name) {
        this.table = table;
        this.name = name;
    }

    public String getTableName() {
        return table;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    /**
     * True when the column belongs to the table of a query around the subquery it stands in.
     */
    public boolean isOuterReference() {
        return outerReference;
    }

    public void setOuterReference(boolean outerReference) {
        this.outerReference = outerReference;
    }

    @Override
    public Object evaluate(DataParams params, ExecutionState state) {
        return params.get(name);
    }

    @Override
    public Result prepare(DataParams params) {
        return new Result(Types.VARCHAR);
    }

    @Override
    public boolean hasNext() {
        return false;
    }
}
