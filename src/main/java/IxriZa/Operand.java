package IxriZa;

/**
 * A typed value met while evaluating: its java.sql.Types code, its value, and its order against
 * another operand under the dialect's comparison.
 */
public interface Operand {

    boolean isNull();

    int getType();

    Object getValue();

    int compareTo(Operand other, CompileContext context);
}
