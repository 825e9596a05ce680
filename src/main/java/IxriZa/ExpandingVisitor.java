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
    public ResultSet evaluate(SearchRequest context) throws Exception
    {
        ResultSet result = super.evaluate(context);
        return new MergedResultSet(parent, result, hasSearchFilter, includeAll);
    }

    @Override
    protected boolean visitSelectItem(SelectItem expr, Scope scope)
    {
        // Only wildcard select items are accepted; every other expression kind reports false.
        return expr instanceof WildcardItem;
    }
    
    @Override
    protected boolean visitConditionNode(ConditionNode condition)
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
    protected boolean visitExpression(Expression expr, Scope scope)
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
    protected boolean visitScopedExpression(Expression expr, Scope scope)
    {
        return false;
    }

    @Override
    protected boolean visitCondition(Condition expr, Scope scope)
    {
        return false;
    }

    @Override
    protected boolean visitTerm(Term expr, Scope scope)
    {
        // Records the term's condition in the flags, but the term itself is always reported as not
        // handled.
        visitConditionNode(expr.getCondition());
        return false;
    }

    @Override
    protected boolean visitOrderBy(OrderBy expr, Scope scope)
    {
        return false;
    }
    
    @Override
    protected boolean visitClause(Clause clause)
    {
        return false;
    }

}
