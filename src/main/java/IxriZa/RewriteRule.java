package IxriZa;

/**
 * Rewrites a select into a nested query, handing its ORDER BY to the outer
 * query. The TOP moves to the outer query as well unless it is set without
 * an OFFSET.
 */
public class RewriteRule extends RewriteRuleBase {

	public RewriteRule(QueryContext queryContext) {
		super(queryContext);
	}

	/* check subquery for refs to outside scopes */
	private static boolean hasCorrelatedSubquery(SelectStatement q) {
		// Only the WHERE clause and select-list subqueries, searched recursively, count as
		// correlated.
		if (FunctionUtils.hasOuterReference(q.getWhere()))
			return true;
		for (Expression e : q.getExpressions()) {
			if (e instanceof SelectStatement) {
				if (hasCorrelatedSubquery((SelectStatement) e))
					return true;
			}
		}
		return false;
	}


	/* false if any select item is a correlated subquery */
	private static boolean isPushdownSafe(ExpressionList<SelectItem> items) {
		for (SelectItem i : items) {
			if (i instanceof SelectStatement) {
				if (hasCorrelatedSubquery((SelectStatement)i))
					return false;
			}
		}
		return true;
	}


	@Override
	public boolean canReorder() {
		return false;
	}

	@Override
	protected QueryResult rewriteSelect(QueryContext queryContext, ParamCollector paramCollector) throws Exception {
		QueryNode innerQuery = queryContext.getQuery();
		if (!(innerQuery instanceof QueryBlock))
			return null;						

		// Cloned so clearing ORDER BY and TOP leaves the query held by queryContext untouched.
		QueryBlock aggQuery = (QueryBlock)queryContext.getQuery().clone();	
		
		Expression top = aggQuery.getTop();
		Expression order = aggQuery.getOrderBy();
		// noTop is true only when TOP is set and no Offset property exists; then TOP stays in the
		// inner query and the outer query gets none.
		boolean noTop = top != null && queryContext.getProperty(QueryProperty.Offset) == null;
		aggQuery.setOrderBy(null);

		if (!noTop) {
			aggQuery.setTop(null);

			Object state = queryContext.getState(innerQuery.getIdentifier());
			// Paged pushdown needs no TOP, DISTINCT, GROUP BY, joins, HAVING, UNION or correlated
			// select item.
			if (state instanceof ResultState && ((ResultState)state).isPaged()
					&& !aggQuery.isDistinct() && top == null && (aggQuery.getGroupBy() == null || aggQuery.getGroupBy().size() == 0) 
					&& (aggQuery.getJoins() == null || aggQuery.getJoins().size() == 0) && aggQuery.getHaving() == null && aggQuery.getUnion() == null
					&& isPushdownSafe(aggQuery.getSelectItems())) {

				aggQuery = new InlineQueryNode(aggQuery, true, InlineQueryNode.Mode.Immediate);
				// The inline node gets its own copy of the ORDER BY, if any, keyed by its identifier.
				if (order != null)
					paramCollector.put(aggQuery.getIdentifier(), (Expression)order.clone());
			} 
		}

		QueryBlock outerQuery = wrapQuery(aggQuery, newAlias("NESTED_QUERY_mq1234567890"), order);

		if (!noTop) {
			outerQuery.setTop(top);
		}

		return outerQuery;
	}
}
