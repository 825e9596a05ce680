package IxriZa;

public class AliasReplacementRule extends QueryRule {

	public AliasReplacementRule(QueryContext aContext) {
		super(aContext);
	}

	@Override
	protected boolean isApplicable(QueryContext aContext, SelectStatement aStatement) throws Exception {
		AliasCollector tItemCollector = new AliasCollector(aContext);
		tItemCollector.collect(aStatement);
		// Applies only when at least one nested statement with an active function was found.
		return !tItemCollector.getNestedItems().isEmpty();
	}

	@Override
	protected ExpressionList<SelectItem> collectItems(QueryContext aContext, SelectList aSelectList, SelectStatement aStatement) throws Exception {
		// Collects again with a fresh collector, so the result does not depend on isApplicable
		// having run.
		AliasCollector tItemCollector = new AliasCollector(aContext);
		tItemCollector.collect(aStatement);
		ExpressionList<SelectItem> tNestedItems = tItemCollector.getNestedItems();
		ExpressionList<SelectItem> tReferenceItems = tItemCollector.getReferenceItems();
		ExpressionList<SelectItem> rItems = new ExpressionList<SelectItem>();
		// Reference items come first, followed by the nested items.
		if (!tReferenceItems.isEmpty()) {
			rItems.addAll(tReferenceItems);
		}
		rItems.addAll(tNestedItems);
		return rItems;
	}

	@Override
	protected String[] getSettingNames() {
		return new String[] { "ReplaceAliasInOrderBy",
				"ReplaceAliasInHaving" };
	}

	class AliasCollector extends QueryVisitor {
	
		private final ExpressionList<SelectItem> nestedItems = new ExpressionList<SelectItem>();
		private final ExpressionList<SelectItem> referenceItems = new ExpressionList<SelectItem>();
		private final QueryContext context;
		/**
		 * Incremented for every visited item and never decremented. Only the first item visited,
		 * the statement passed to collect, sees 1.
		 */
		private int depth;
	
		public AliasCollector(QueryContext aContext) {
			context = aContext;
		}
	
		public void collect(SelectStatement aStatement) throws Exception {
			depth = 0;
			visitItem(aStatement);
		}
	
		public ExpressionList<SelectItem> getNestedItems() {
			return nestedItems;
		}
	
		public ExpressionList<SelectItem> getReferenceItems() {
			return referenceItems;
		}
	
		@Override
		protected boolean shouldVisit(QueryNode aNode) throws Exception {
			return true;
		}
	
		@Override
		protected Expression visitExpression(Expression aExpression) throws Exception {
			// Subqueries inside expressions are not descended into, so nothing within them is
			// collected.
			if (aExpression instanceof SubqueryExpression) {
				return aExpression;
			}
			return super.visitExpression(aExpression);
		}
	
		@Override
		protected SelectItem visitItem(SelectItem aItem) throws Exception {
			depth++;
			if (aItem instanceof TableItem) {
				// Table items end the descent.
				return aItem;
			}
			if (aItem instanceof SelectStatement) {
				FunctionInfo tFunction = FunctionResolver.resolve((SelectStatement) aItem, context);
				if (tFunction != null && tFunction.isActive()) {
					// The outermost statement itself is not collected.
					if (depth > 1) {
						nestedItems.add(aItem);
					}
					// Returned without visiting children, so statements nested inside an active
					// one are never collected.
					return aItem;
				}
			} else if (aItem instanceof ReferenceItem) {
				referenceItems.add(aItem);
				return aItem;
			}
			return super.visitItem(aItem);
		}
	}

}
