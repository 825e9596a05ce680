package IxriZa;

/**
 * What is known of a function: its name, how many arguments it takes, its kind, and its value
 * for the arguments of one call.
 */
public interface FunctionInfo {

    String getName();

    int getArgCount(Object[] args);

    int getMinArgs();

    int getMaxArgs();

    boolean isAggregate();

    boolean isWindowed();

    boolean isDeterministic();

    Object evaluate(DataParams params, Object[] args) throws Exception;

    /**
     * Aggregate and window functions: their value comes from many rows, so it cannot be worked out
     * again from one row.
     */
    default boolean isActive() {
        return isAggregate() || isWindowed();
    }

    /**
     * Runs the function on the target a call gives (FunctionCall.getTarget: its DataParams).
     */
    default Object invoke(Object target, Object[] args) throws Exception {
        return evaluate((DataParams) target, args);
    }
}
