package IxriZa;

/**
 * Walks a search request to flag filterable conditions; its result is merged with the parent rows.
 */
class ExpandingVisitor extends QueryVisitor
{
    ResultSet parent;
    private boolean hasSearchFilter;
    private boolean includeAll = true;
    
    ExpandingVisitor(ResultSet parent)
    {
        this.parent = parent;
    }
    
    @Override
    public ResultSet evaluate(Query query) throws Exception
    {
        ResultSet result = super.evaluate(query);
        return new MergedResultSet(parent, result, hasSearchFilter, includeAll);
    }

    @Override
    protected boolean visitSelectItem(SelectItem expr, ClauseType scope)
    {
        // Only wildcard select items are accepted; every other expression kind reports false.
        return expr instanceof WildcardItem;
    }
    
    @Override
    protected boolean visitConditionNode(ColumnCondition condition)
    {
        boolean result;
        // Visiting any condition, even null or unfilterable, clears includeAll, so it stays true
        // only for requests with no conditions.
        includeAll = false;
        if (condition == null)
            result = false;
        else
        {
            result = ConditionUtils.isFilterable(condition.getLeft(),
                condition.getOperator(), condition.getRight());
        }
        
        if (result)
            hasSearchFilter = true;
        
        return result;
    }

    @Override
    protected boolean visitExpression(Expression expr, ClauseType scope)
    {
        return false;
    }

    @Override
    protected boolean visitProjection(Expression expr)
    {
        return false;
    }

    @Override
    protected boolean visitGrouping(Expression expr)
    {
        return false;
    }

    @Override
    protected boolean visitScopedExpression(Expression expr, ClauseType scope)
    {
        return false;
    }

    @Override
    protected boolean visitCondition(Expression expr, ClauseType scope)
    {
        return false;
    }

    @Override
    protected boolean visitTerm(ColumnCondition expr, ClauseType scope)
    {
        // Records the term's condition in the flags, but the term itself is always reported as not
        // handled.
        visitConditionNode(expr);
        return false;
    }

    @Override
    protected boolean visitOrderBy(OrderItem expr, ClauseType scope)
    {
        return false;
    }
    
    @Override
    protected boolean visitClause(ClauseType clause)
    {
        return false;
    }

}
