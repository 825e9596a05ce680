package IxriZa;

/**
 * Base for scalar functions: never aggregate or windowed, always deterministic.
 */
abstract class AbstractFunctionInfo implements FunctionInfo {

    private final String name;
    private final int argCount;
    private final int maxArgs;
    private final int minArgs;

    /**
     * Maximum precedes minimum in the parameter order.
     */
    public AbstractFunctionInfo(String name, int argCount, int maxArgs, int minArgs) {
        this.name = name;
        this.argCount = argCount;
        this.maxArgs = maxArgs;
        this.minArgs = minArgs;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Returns the fixed count from construction; the args passed in are ignored.
     */
    @Override
    public int getArgCount(Object[] args) {
        return argCount;
    }

    @Override
    public int getMinArgs() {
        return minArgs;
    }

    @Override
    public int getMaxArgs() {
        return maxArgs;
    }

    @Override
    public boolean isAggregate() {
        return false;
    }

    @Override
    public boolean isWindowed() {
        return false;
    }

    @Override
    public boolean isDeterministic() {
        return true;
    }
}
