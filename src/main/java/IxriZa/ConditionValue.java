package IxriZa;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The conditions on one column as alternatives (OR) of assignment lists (AND), such as a = 1 OR
 * a = 2. andWith and orWith combine two values (null: nothing on the other side), simplify drops
 * the alternatives that give a column two different values, prune those whose values are columns
 * rather than constants; both give null when no alternative is left, and do nothing below
 * ValuePropagation.
 */
public class ConditionValue implements Iterable<ExpressionList<Assignment>> {

    private final ColumnRef column;
    private final List<ExpressionList<Assignment>> alternatives = new ArrayList<>();

    /**
     * column = value1 OR column = value2 ...
     */
    public ConditionValue(ColumnRef column, Object... values) {
        this.column = column;
        for (Object value : values) {
            ExpressionList<Assignment> list = new ExpressionList<>();
            list.add(new Assignment(column, value));
            alternatives.add(list);
        }
    }

    public ColumnRef getColumn() {
        return column;
    }

    public int size() {
        return alternatives.size();
    }

    @Override
    public Iterator<ExpressionList<Assignment>> iterator() {
        return alternatives.iterator();
    }

    public ConditionValue andWith(ConditionValue other, OptimizationLevel level, OptimizerContext optimizer,
            CompileContext context) {
        if (other == null) {
            return simplify(level, optimizer, context);
        }
        ConditionValue result = new ConditionValue(column);
        for (ExpressionList<Assignment> a : alternatives) {
            for (ExpressionList<Assignment> b : other.alternatives) {
                ExpressionList<Assignment> both = new ExpressionList<>();
                both.addAll(a);
                both.addAll(b);
                result.alternatives.add(both);
            }
        }
        return result.simplify(level, optimizer, context);
    }

    public ConditionValue orWith(ConditionValue other, OptimizationLevel level, OptimizerContext optimizer,
            CompileContext context) {
        ConditionValue result = new ConditionValue(column);
        result.alternatives.addAll(alternatives);
        if (other != null) {
            result.alternatives.addAll(other.alternatives);
        }
        return result.simplify(level, optimizer, context);
    }

    public ConditionValue simplify(OptimizationLevel level, OptimizerContext optimizer, CompileContext context) {
        return keep(level, list -> {
            for (Assignment a : list) {
                for (Assignment b : list) {
                    if (a.getLeft().equals(b.getLeft()) && context.compare(a.getValue(), b.getValue()) != 0) {
                        return false;
                    }
                }
            }
            return true;
        });
    }

    public ConditionValue prune(OptimizationLevel level) {
        return keep(level, list -> list.stream().noneMatch(a -> a.getValue() instanceof ColumnRef));
    }

    private ConditionValue keep(OptimizationLevel level, java.util.function.Predicate<ExpressionList<Assignment>> test) {
        if (level.compareTo(OptimizationLevel.ValuePropagation) < 0) {
            return this;
        }
        ConditionValue result = new ConditionValue(column);
        alternatives.stream().filter(test).forEach(result.alternatives::add);
        return result.alternatives.isEmpty() ? null : result;
    }
}
