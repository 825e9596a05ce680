package IxriZa;

/**
 * A rule that rewrites a SELECT into another: apply runs it on its context's query.
 */
public abstract class RewriteRuleBase {

    protected final QueryContext context;

    protected RewriteRuleBase(QueryContext context) {
        this.context = context;
    }

    /**
     * The rewritten query, or null when the rule does not apply.
     */
    public QueryResult apply(ParamCollector collector) throws Exception {
        return rewriteSelect(context, collector);
    }

    protected abstract QueryResult rewriteSelect(QueryContext queryContext, ParamCollector paramCollector) throws Exception;

    /**
     * Whether other rules may run before this one.
     */
    public boolean canReorder() {
        return true;
    }

    protected String newAlias(String name) {
        return context.newAlias(name);
    }

    /**
     * SELECT * FROM (inner) alias ORDER BY order.
     */
    protected QueryBlock wrapQuery(QueryBlock inner, String alias, Expression order) {
        QueryBlock outer = new QueryBlock(new Table(alias, alias));
        outer.setSource(inner);
        outer.getSelectItems().add(new WildcardItem());
        outer.setOrderBy(order);
        return outer;
    }
}
