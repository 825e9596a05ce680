package IxriZa;

/**
 * An operand that is a name, such as the column name a row's value is looked up by. A name is
 * never null, so the nullable flag of the column it names is not kept.
 */
public class NamedOperand extends ValueOperand {

    public NamedOperand(String name, int type, boolean nullable) {
        super(name, type);
    }
}
