package IxriZa;

/**
 * A base visitor for rewriting criteria expressions.
 *
 * This class tracks whether the current traversal is inside a criteria context (CRITERIA or
 * HAVING) and suppresses criteria rewriting while visiting wrapped select items and nested
 * expressions.
 */
abstract public class AbstractCriteriaVisitor extends AbstractQueryVisitor {

   private boolean suppressCriteria = false;

   @Override
   protected boolean visitQuery(QueryNode qn) throws Exception {
      // A subquery starts unsuppressed, so its own criteria are rewritten even when it sits inside
      // a wrapped item or nested expression. The outer flag is restored in finally.
      boolean saved = suppressCriteria;
      suppressCriteria = false;
      try {
         return super.visitQuery(qn);
      } finally {
         suppressCriteria = saved;
      }
   }

   /**
    * When visiting wrapped select items we suppress criteria handling,
    * so that criteria inside the wrapped item are not rewritten by the
    * rewriteCriteria method.
    */
   @Override
   protected SelectItem visitWrapped(SelectItem item) throws Exception {
      // Everything under a wrapped select item is visited with rewriting off. The previous flag is
      // restored even if the visit throws.
      boolean saved = suppressCriteria;
      suppressCriteria = true;
      try {
         return super.visitWrapped(item);
      } finally {
         suppressCriteria = saved;
      }
   }

   /**
    * Runs the base expression visit and, when inside a criteria context and
    * not suppressed, lets subclasses transform the resulting expression.
    */
   @Override
   protected Expression visitExpression(Expression e) throws Exception {
      ClauseType savedClause = this.clauseType;
      // An expression owned by a CriteriaNode is treated as CRITERIA for this visit only. The old
      // clause type is restored in finally.
      if (getCurrentNode() instanceof CriteriaNode) {
         this.clauseType = ClauseType.CRITERIA;
      }

      // The flag is captured before it is raised for Scoped or Nested expressions. Such an
      // expression is still rewritten itself, while its children are not.
      boolean savedSuppress = suppressCriteria;
      boolean inCriteria = (this.clauseType == ClauseType.CRITERIA || this.clauseType == ClauseType.HAVING);

      try {
         // Suppress rewriting inside nested expressions
         if ((e instanceof ScopedExpression || (e instanceof NestedExpression))) {
            suppressCriteria = true;
         }

         Expression result = super.visitExpression(e);
         // A null visit result is returned as is and never reaches rewriteCriteria.
         if (result == null) return null;
         if (savedSuppress) return result;
         if (!inCriteria) return result;

         // Let subclasses produce the rewritten criteria expression
         return rewriteCriteria(result);
      } finally {
         this.clauseType = savedClause;
         this.suppressCriteria = savedSuppress;
      }
   }

   /**
    * Subclasses implement this to perform the actual criteria rewriting.
    * The method is invoked only when not suppressed and when visiting criteria contexts.
    */
   abstract protected Expression rewriteCriteria(Expression e) throws Exception;
}
