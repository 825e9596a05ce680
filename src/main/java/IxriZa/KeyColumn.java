package IxriZa;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A column of operands. As a map key it is equal to another key column with the same first
 * operand value, such as the same column name.
 */
public class KeyColumn {

    private final List<Operand> operands = new ArrayList<>();

    public void setOperand(Operand operand) {
        operands.clear();
        operands.add(operand);
    }

    public Operand getOperand(int index) {
        return operands.get(index);
    }

    private Object key() {
        return operands.isEmpty() ? null : operands.get(0).getValue();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof KeyColumn && Objects.equals(key(), ((KeyColumn) other).key());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(key());
    }
}
