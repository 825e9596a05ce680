package IxriZa;

import java.util.List;

/**
 * Holds either a scalar comparison of left and right, or a row form of leftRow against rightRows.
 * The row form is handled only for DISTINCT_FROM, NOT_DISTINCT_FROM, IN and NOT_IN. A null result
 * means unknown.
 */
public final class ComparisonExpression extends BaseExpression implements ColumnCondition, CriteriaNode {
    private final Operator operator;
    private final QueryHandler left;
    private final QueryHandler right;
    private final List<QueryHandler> leftRow;
    private final List<List<QueryHandler>> rightRows;
    
    public ComparisonExpression(final QueryHandler left, final Operator operator, final QueryHandler right) {
        this.left = left;
        this.operator = operator;
        this.right = right;
        this.leftRow = null;
        this.rightRows = null;
    }
    
    public ComparisonExpression(final List<QueryHandler> leftRow, final Operator operator, final List<List<QueryHandler>> rightRows) {
        this.left = null;
        this.right = null;
        this.operator = operator;
        this.leftRow = leftRow;
        this.rightRows = rightRows;
    }
    
    /**
     * The left operand; of the row form, its first column.
     */
    @Override
    public Expression getLeft() {
        return (Expression) (left != null ? left : leftRow.get(0));
    }

    /**
     * The right operand; of the row form, the list of each right row's first value.
     */
    @Override
    public Expression getRight() {
        if (right != null) {
            return (Expression) right;
        }
        ExpressionList<Expression> values = new ExpressionList<>();
        for (List<QueryHandler> row : rightRows) {
            values.add((Expression) row.get(0));
        }
        return values;
    }

    @Override
    public Operator getOperator() {
        return operator;
    }

    @Override
    public Object evaluate(final DataParams dataParams, final ExecutionState executionState) throws Exception {
        // The scalar form, or any other operator, falls through to the plain comparator call on
        // left and right.
        if (this.leftRow != null && this.rightRows != null) {
            if (this.operator == Operator.DISTINCT_FROM || this.operator == Operator.NOT_DISTINCT_FROM) {
                final Object[] values = new Object[this.leftRow.size()];
                for (int i = 0; i < this.leftRow.size(); ++i) {
                    values[i] = this.leftRow.get(i).execute(dataParams, executionState);
                }
                // A one-element left row is compared against each element of the first right row
                // only.
                if (this.leftRow.size() == 1 && !this.rightRows.isEmpty()) {
                    return this.evaluateSingleRow(dataParams, executionState, values);
                }
                return this.evaluateDistinctRows(dataParams, executionState, values);
            }
            else if (this.operator == Operator.IN || this.operator == Operator.NOT_IN) {
                final Object[] values = new Object[this.leftRow.size()];
                for (int j = 0; j < this.leftRow.size(); ++j) {
                    values[j] = this.leftRow.get(j).execute(dataParams, executionState);
                }
                if (this.leftRow.size() == 1) {
                    final Object value = values[0];
                    // A null left value makes IN and NOT IN unknown without evaluating any
                    // right-hand operand.
                    if (value == null) {
                        return null;
                    }
                    return this.evaluateInValues(dataParams, executionState, value);
                }
                else {
                    return this.evaluateInRows(dataParams, executionState, values);
                }
            }
        }
        return dataParams.getComparator().compare(this.left.execute(dataParams, executionState), this.right.execute(dataParams, executionState), this.operator);
    }
    
    @Override
    public Result prepare(final DataParams dataParams) throws Exception {
        return Result.BOOLEAN;
    }
    
    /**
     * True only while hasNext() is true for every operand present. The first false ends the check.
     */
    @Override
    public boolean hasNext() throws Exception {
        if (this.leftRow != null) {
            for (int i = 0; i < this.leftRow.size(); ++i) {
                if (!this.leftRow.get(i).hasNext()) {
                    return false;
                }
            }
            if (this.rightRows != null) {
                for (int j = 0; j < this.rightRows.size(); ++j) {
                    final List<QueryHandler> list = this.rightRows.get(j);
                    for (int k = 0; k < list.size(); ++k) {
                        if (!list.get(k).hasNext()) {
                            return false;
                        }
                    }
                }
            }
        }
        else {
            if (this.left != null && !this.left.hasNext()) {
                return false;
            }
            if (this.right != null && !this.right.hasNext()) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Each right row is matched whole with NOT_DISTINCT_FROM per column. For DISTINCT_FROM, a
     * matching row gives false. Otherwise the result is unknown if any row was unknown, else true.
     * NOT_DISTINCT_FROM mirrors this. With no right rows, the results are true and false
     * respectively.
     */
    private Object evaluateDistinctRows(final DataParams dataParams, final ExecutionState executionState, final Object[] values) throws Exception {
        boolean sawNull = false;
        if (this.operator == Operator.DISTINCT_FROM) {
            for (int i = 0; i < this.rightRows.size(); ++i) {
                final Object match = this.matchDistinctRow(dataParams, executionState, values, this.rightRows.get(i));
                if (match == null) {
                    sawNull = true;
                }
                else if ((boolean)match) {
                    return false;
                }
            }
            return sawNull ? null : Boolean.TRUE;
        }
        for (int j = 0; j < this.rightRows.size(); ++j) {
            final Object match = this.matchDistinctRow(dataParams, executionState, values, this.rightRows.get(j));
            if (match == null) {
                sawNull = true;
            }
            else if ((boolean)match) {
                return Boolean.TRUE;
            }
        }
        return sawNull ? null : Boolean.FALSE;
    }
    
    /**
     * IN is true on the first equal row. If nothing matched but some row was unknown, it is
     * unknown. Otherwise it is false. NOT IN returns the opposite in each case. With no right
     * rows, IN is false and NOT IN is true.
     */
    private Object evaluateInRows(final DataParams dataParams, final ExecutionState executionState, final Object[] values) throws Exception {
        boolean sawNull = false;
        if (this.operator == Operator.IN) {
            for (int i = 0; i < this.rightRows.size(); ++i) {
                final Object match = this.matchRowEqual(dataParams, executionState, values, this.rightRows.get(i));
                if (match == null) {
                    sawNull = true;
                }
                else if ((boolean)match) {
                    return Boolean.TRUE;
                }
            }
            return sawNull ? null : Boolean.FALSE;
        }
        for (int j = 0; j < this.rightRows.size(); ++j) {
            final Object match = this.matchRowEqual(dataParams, executionState, values, this.rightRows.get(j));
            if (match == null) {
                sawNull = true;
            }
            else if ((boolean)match) {
                return Boolean.FALSE;
            }
        }
        return sawNull ? null : Boolean.TRUE;
    }
    
    /**
     * All right rows are flattened into one value list. A definite match decides at once. Unknown
     * comparisons only matter when nothing matched, so an unknown is reported instead of false for
     * IN, or instead of true for NOT IN.
     */
    private Object evaluateInValues(final DataParams dataParams, final ExecutionState executionState, final Object value) throws Exception {
        boolean sawNull = false;
        for (int i = 0; i < this.rightRows.size(); ++i) {
            final List<QueryHandler> list = this.rightRows.get(i);
            for (int j = 0; j < list.size(); ++j) {
                final Object result = dataParams.getComparator().compare(value, list.get(j).execute(dataParams, executionState), Operator.EQUAL);
                if (result == null) {
                    sawNull = true;
                }
                else if ((boolean)result) {
                    if (this.operator == Operator.IN) {
                        return Boolean.TRUE;
                    }
                    return Boolean.FALSE;
                }
            }
        }
        return sawNull ? null : (this.operator != Operator.IN);
    }
    
    /**
     * DISTINCT_FROM turns false as soon as the value is not distinct from one element.
     * NOT_DISTINCT_FROM turns true as soon as it matches one. Unknown comparisons only decide the
     * result when nothing settled it.
     */
    private Object evaluateSingleRow(final DataParams dataParams, final ExecutionState executionState, final Object[] values) throws Exception {
        boolean sawNull = false;
        final Object value = values[0];
        if (this.operator == Operator.DISTINCT_FROM) {
            final List<QueryHandler> row = this.rightRows.get(0);
            for (int i = 0; i < row.size(); ++i) {
                final Object result = dataParams.getComparator().compare(value, row.get(i).execute(dataParams, executionState), Operator.DISTINCT_FROM);
                if (result == null) {
                    sawNull = true;
                }
                else if (!(boolean)result) {
                    return Boolean.FALSE;
                }
            }
            return sawNull ? null : Boolean.TRUE;
        }
        final List<QueryHandler> row = this.rightRows.get(0);
        for (int j = 0; j < row.size(); ++j) {
            final Object result = dataParams.getComparator().compare(value, row.get(j).execute(dataParams, executionState), Operator.NOT_DISTINCT_FROM);
            if (result == null) {
                sawNull = true;
            }
            else if ((boolean)result) {
                return Boolean.TRUE;
            }
        }
        return sawNull ? null : Boolean.FALSE;
    }
    
    /**
     * A null row, or one of different width, counts as a definite non-match rather than unknown. A
     * definite mismatch in any column outweighs unknown columns, whichever comes first.
     */
    private Object matchDistinctRow(final DataParams dataParams, final ExecutionState executionState, final Object[] values, final List<QueryHandler> list) throws Exception {
        if (list == null || list.size() != values.length) {
            return Boolean.FALSE;
        }
        boolean sawNull = false;
        for (int i = 0; i < values.length; ++i) {
            final Object result = dataParams.getComparator().compare(values[i], list.get(i).execute(dataParams, executionState), Operator.NOT_DISTINCT_FROM);
            if (result == null) {
                sawNull = true;
            }
            else if (!(boolean)result) {
                return Boolean.FALSE;
            }
        }
        return sawNull ? null : Boolean.TRUE;
    }
    
    /**
     * Uses the same width and null rules as matchDistinctRow, with EQUAL per column. If one column
     * compares unknown and another unequal, the row is false. If the rest are equal, the row is
     * unknown.
     */
    private Object matchRowEqual(final DataParams dataParams, final ExecutionState executionState, final Object[] values, final List<QueryHandler> list) throws Exception {
        if (list == null || list.size() != values.length) {
            return Boolean.FALSE;
        }
        boolean sawNull = false;
        for (int i = 0; i < values.length; ++i) {
            final Object result = dataParams.getComparator().compare(values[i], list.get(i).execute(dataParams, executionState), Operator.EQUAL);
            if (result == null) {
                sawNull = true;
            }
            else if (!(boolean)result) {
                return Boolean.FALSE;
            }
        }
        return sawNull ? null : Boolean.TRUE;
    }
}
