package IxriZa;

/**
 * An aggregate function's entry: its result type (java.sql.Types; -99 when the argument decides)
 * and whether that may be null. evaluate gives the value of one row.
 */
abstract class BaseType extends AbstractFunctionInfo {

    private final int type;

    BaseType(String name, int type, int minArgs, int maxArgs) {
        super(name, minArgs, maxArgs, minArgs);
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public abstract boolean isNullable();

    @Override
    public boolean isAggregate() {
        return true;
    }
}
