package IxriZa;

import java.util.List;

/**
 * A rule over the select items of a query: for each function item it applies to, it collects the
 * items whose aliases are replaced, and where its settings are switched on ("true"), a reference
 * to the item's alias in ORDER BY ("...InOrderBy") or HAVING ("...InHaving") is replaced by the
 * item itself.
 */
public abstract class QueryRule {

    protected final QueryContext context;

    protected QueryRule(QueryContext context) {
        this.context = context;
    }

    protected abstract boolean isApplicable(QueryContext context, SelectStatement statement) throws Exception;

    protected abstract ExpressionList<SelectItem> collectItems(QueryContext context, SelectList selectList, SelectStatement statement)
            throws Exception;

    protected abstract String[] getSettingNames();

    /**
     * Runs the rule on the context's query and returns the items collected.
     */
    public ExpressionList<SelectItem> apply() throws Exception {
        ExpressionList<SelectItem> collected = new ExpressionList<>();
        if (!(context.getQuery() instanceof QueryResult)) {
            return collected;
        }
        QueryResult query = (QueryResult) context.getQuery();
        SelectList selectList = new SelectList();
        selectList.addAll(query.getSelectItems());
        for (SelectItem item : selectList) {
            if (!(item instanceof SelectStatement) || !isApplicable(context, (SelectStatement) item)) {
                continue;
            }
            collected.addAll(collectItems(context, selectList, (SelectStatement) item));
            QueryVisitor replacer = new QueryVisitor() {
                @Override
                protected Expression visitExpression(Expression e) throws Exception {
                    if (e instanceof ColumnReference && ((ColumnReference) e).getTableName() == null
                            && ((ColumnReference) e).getName().equalsIgnoreCase(item.getAlias())) {
                        return (Expression) item.clone();
                    }
                    return super.visitExpression(e);
                }
            };
            for (String setting : getSettingNames()) {
                if (!StringUtil.toBoolean(context.getSetting(setting), false) || !item.hasAlias()) {
                    continue;
                }
                if (setting.endsWith("InOrderBy") && query.getOrderBy() != null) {
                    List<OrderItem> order = query.getOrderBy();
                    for (int i = 0; i < order.size(); i++) {
                        order.set(i, new OrderItem(replacer.visitExpression(order.get(i).getExpression()), order.get(i).isDescending()));
                    }
                } else if (setting.endsWith("InHaving") && query.getHaving() != null) {
                    query.setHaving(replacer.visitExpression(query.getHaving()));
                }
            }
        }
        return collected;
    }
}
