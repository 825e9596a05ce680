package IxriZa;

import java.util.ArrayList;
import java.util.List;

/**
 * AbstractQueryVisitor under the name its callers use. evaluate also walks a search request
 * through hooks that tell whether each part is handled: each clause present, the select items
 * (columns and "*" as items, others as projections), WHERE's comparisons as terms and its AND, OR
 * and NOT as conditions (other parts as expressions), GROUP BY, HAVING and ORDER BY. Every part is
 * visited; the result has the select items that were handled as its columns.
 */
public class QueryVisitor extends AbstractQueryVisitor {

    public ResultSet evaluate(Query request) throws Exception {
        QueryResult query = request.getResult();
        List<RangeVariable> columns = new ArrayList<>();
        visitClause(ClauseType.SELECT);
        for (SelectItem item : query.getSelectItems()) {
            boolean handled = item instanceof ColumnReference || item instanceof WildcardItem
                    ? visitSelectItem(item, ClauseType.SELECT) : visitProjection(item);
            if (handled) {
                columns.add(new RangeVariable(query.getTable().getName(), item.getName(), java.sql.Types.VARCHAR));
            }
        }
        if (query.getWhere() != null) {
            visitClause(ClauseType.CRITERIA);
            visitConditions(query.getWhere());
        }
        if (!query.getGroupBy().isEmpty()) {
            visitClause(ClauseType.GROUP_BY);
            query.getGroupBy().forEach(this::visitGrouping);
        }
        if (query.getHaving() != null) {
            visitClause(ClauseType.HAVING);
            visitScopedExpression(query.getHaving(), ClauseType.HAVING);
        }
        if (query.getOrderBy() != null) {
            visitClause(ClauseType.ORDER_BY);
            query.getOrderBy().forEach(item -> visitOrderBy(item, ClauseType.ORDER_BY));
        }
        return new ResultSet(columns, new ArrayList<>());
    }

    private void visitConditions(Expression e) {
        if (e instanceof ColumnCondition) {
            visitTerm((ColumnCondition) e, ClauseType.CRITERIA);
        } else if (e instanceof NotExpression) {
            visitCondition(e, ClauseType.CRITERIA);
            visitConditions(((NotExpression) e).getOperand());
        } else if (e instanceof LogicalExpression) {
            visitCondition(e, ClauseType.CRITERIA);
            visitConditions(((LogicalExpression) e).getLeft());
            visitConditions(((LogicalExpression) e).getRight());
        } else {
            visitExpression(e, ClauseType.CRITERIA);
        }
    }

    protected boolean visitClause(ClauseType clause) {
        return true;
    }

    protected boolean visitSelectItem(SelectItem item, ClauseType scope) {
        return true;
    }

    protected boolean visitProjection(Expression expression) {
        return true;
    }

    protected boolean visitCondition(Expression condition, ClauseType scope) {
        return true;
    }

    protected boolean visitTerm(ColumnCondition term, ClauseType scope) {
        return visitConditionNode(term);
    }

    protected boolean visitConditionNode(ColumnCondition condition) {
        return true;
    }

    protected boolean visitExpression(Expression expression, ClauseType scope) {
        return true;
    }

    protected boolean visitGrouping(Expression expression) {
        return true;
    }

    protected boolean visitScopedExpression(Expression expression, ClauseType scope) {
        return true;
    }

    protected boolean visitOrderBy(OrderItem item, ClauseType scope) {
        return true;
    }
}
