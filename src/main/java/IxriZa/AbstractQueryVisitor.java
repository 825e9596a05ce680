/*
 * Walks a parsed statement depth-first and lets subclasses rewrite it. Each visit returns the node
 * to keep, and the caller writes that result back into the owning list or clause, or rebuilds the
 * parent around it. visitQuery goes through the clauses in a fixed order and sets clauseType
 * before each one. currentNode is swapped in before a node's children and restored in finally
 * blocks, so nested visits, subqueries included, see the right parent even when an exception is
 * thrown.
 */
package IxriZa;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Walks a statement tree: a query's select items (as wrapped items), FROM table, WHERE, GROUP BY,
 * HAVING and ORDER BY, or an INSERT/UPDATE's values and WHERE; subqueries too. Each visit returns
 * the node to keep, so a subclass may replace nodes. clauseType tells the clause at hand and
 * getCurrentNode the node whose parts are being visited.
 */
public abstract class AbstractQueryVisitor {

    /**
     * Null until a visitQuery is under way; afterwards it is restored to the value saved on entry.
     */
    protected ClauseType clauseType;
    private Object currentNode;

    protected Object getCurrentNode() {
        return currentNode;
    }

    protected boolean shouldVisit(QueryNode node) throws Exception {
        return true;
    }

    /**
     * Returns false only when shouldVisit rejects the node. Both callers in this class ignore the
     * result, so a skipped subquery is simply left as it is.
     */
    protected boolean visitQuery(QueryNode node) throws Exception {
        if (!shouldVisit(node)) {
            return false;
        }
        // Saving both fields lets visitQuery nest: a subquery reached from WHERE returns with
        // clauseType back at CRITERIA and currentNode back at the outer query.
        ClauseType savedClause = clauseType;
        Object savedNode = currentNode;
        currentNode = node;
        try {
            if (node instanceof QueryResult) {
                QueryResult query = (QueryResult) node;
                clauseType = ClauseType.SELECT;
                List<SelectItem> items = query.getSelectItems();
                // An index loop with set is used so a replaced item lands in the same position; a
                // for-each loop could not store it.
                for (int i = 0; i < items.size(); i++) {
                    items.set(i, visitWrapped(items.get(i)));
                }
                clauseType = ClauseType.FROM;
                visitItem(query.getTable());
                // A QueryBlock's source query is walked while clauseType is still FROM. The nested
                // visitQuery sets its own clauses and then restores FROM.
                if (query instanceof QueryBlock && ((QueryBlock) query).getSource() != null) {
                    visitQuery(((QueryBlock) query).getSource());
                }
                clauseType = ClauseType.CRITERIA;
                query.setWhere(visit(query.getWhere()));
                clauseType = ClauseType.GROUP_BY;
                visitAll(query.getGroupBy());
                clauseType = ClauseType.HAVING;
                query.setHaving(visit(query.getHaving()));
                clauseType = ClauseType.ORDER_BY;
                // A missing ORDER BY becomes an empty list, so the loop does nothing, and the
                // query's own null is left untouched.
                List<OrderItem> order = query.getOrderBy() == null ? new ArrayList<>() : query.getOrderBy();
                for (int i = 0; i < order.size(); i++) {
                    Expression e = visit(order.get(i).getExpression());
                    // An OrderItem is rebuilt only when its expression changed, keeping its
                    // descending flag. Reference comparison is how every visit here detects a
                    // replacement.
                    if (e != order.get(i).getExpression()) {
                        order.set(i, new OrderItem(e, order.get(i).isDescending()));
                    }
                }
            } else {
                // Any node that is not a QueryResult is handled as a write statement.
                // Entry.setValue stores each visited value back into the assignments map under the
                // same column name.
                clauseType = ClauseType.VALUES;
                for (Map.Entry<String, Expression> value : node.getAssignments().entrySet()) {
                    value.setValue(visit(value.getValue()));
                }
                clauseType = ClauseType.CRITERIA;
                node.setWhere(visit(node.getWhere()));
            }
            return true;
        } finally {
            clauseType = savedClause;
            currentNode = savedNode;
        }
    }

    /**
     * Visits an item of a SELECT list.
     */
    protected SelectItem visitWrapped(SelectItem item) throws Exception {
        return visitItem(item);
    }

    /**
     * Visits a function call's parameters, a subquery's query, or a column; other items are kept.
     */
    protected SelectItem visitItem(SelectItem item) throws Exception {
        if (item instanceof SubqueryExpression) {
            visitQuery(((SubqueryExpression) item).getQuery());
        } else if (item instanceof SelectStatement) {
            Object savedNode = currentNode;
            currentNode = item;
            try {
                visitAll(((SelectStatement) item).getParameters());
            } finally {
                currentNode = savedNode;
            }
        } else if (item instanceof ColumnReference) {
            // A column is replaced only by a result that is itself a SelectItem; any other
            // returned expression is discarded and the column is kept.
            Expression e = visitExpression(item);
            return e instanceof SelectItem ? (SelectItem) e : item;
        }
        return item;
    }

    /**
     * Visits the parts of a condition (AND/OR, NOT, comparisons), lists and function calls, and
     * returns the expression, rebuilt where a part was replaced.
     */
    protected Expression visitExpression(Expression e) throws Exception {
        // ColumnReference is excluded so that visitItem's call for a column does not come straight
        // back to visitItem. A column falls through the checks below and is returned unchanged
        // unless a subclass overrides this method.
        if (e instanceof SelectItem && !(e instanceof ColumnReference)) {
            return visitItem((SelectItem) e);
        }
        Object savedNode = currentNode;
        currentNode = e;
        try {
            if (e instanceof ExpressionList) {
                // The list's elements are replaced in place, so the same list object is returned.
                visitAll((ExpressionList<Expression>) e);
            } else if (e instanceof LogicalExpression) {
                LogicalExpression logical = (LogicalExpression) e;
                Expression left = visit(logical.getLeft());
                Expression right = visit(logical.getRight());
                if (left != logical.getLeft() || right != logical.getRight()) {
                    // The parent is rebuilt only when a child changed, so untouched trees keep
                    // their original objects. The casts require every replacement to be a
                    // QueryHandler.
                    return new LogicalExpression((QueryHandler) left, logical.getOperator(), (QueryHandler) right);
                }
            } else if (e instanceof NotExpression) {
                Expression operand = visit(((NotExpression) e).getOperand());
                if (operand != ((NotExpression) e).getOperand()) {
                    return new NotExpression((QueryHandler) operand);
                }
            } else if (e instanceof ComparisonExpression) {
                return visitComparison((ComparisonExpression) e);
            }
            return e;
        } finally {
            currentNode = savedNode;
        }
    }

    private Expression visitComparison(ComparisonExpression c) throws Exception {
        Expression left = visit(c.getLeft());
        Expression right = c.getRight();
        // A right-hand list, as in color IN (2, 5, 7), has each value visited. If 5 is replaced by
        // x, the rebuilt comparison receives rows [[2], [x], [7]] and the left side as a
        // one-element list.
        if (right instanceof ExpressionList) {
            List<Expression> values = (ExpressionList<Expression>) right;
            List<List<QueryHandler>> rows = new ArrayList<>();
            boolean changed = left != c.getLeft();
            for (Expression value : values) {
                Expression visited = visit(value);
                changed |= visited != value;
                rows.add(List.of((QueryHandler) visited));
            }
            // When neither the left side nor any value changed, the original comparison is
            // returned.
            return changed ? new ComparisonExpression(List.of((QueryHandler) left), c.getOperator(), rows) : c;
        }
        Expression visitedRight = visit(right);
        if (left != c.getLeft() || visitedRight != right) {
            return new ComparisonExpression((QueryHandler) left, c.getOperator(), (QueryHandler) visitedRight);
        }
        return c;
    }

    private Expression visit(Expression e) throws Exception {
        // A missing WHERE or HAVING stays null without reaching visitExpression, so subclasses
        // never see a null node.
        return e == null ? null : visitExpression(e);
    }

    private void visitAll(List<Expression> list) throws Exception {
        // Each result is set back at the same index, so the list must support set.
        for (int i = 0; i < list.size(); i++) {
            list.set(i, visit(list.get(i)));
        }
    }
}
