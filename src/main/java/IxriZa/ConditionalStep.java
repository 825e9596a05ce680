package IxriZa;

/**
 * Expression that evaluates its action only when its condition holds, and returns NO_RESULT
 * otherwise.
 */
public final class ConditionalStep extends BaseExpression {
    // Returned when the condition does not hold
    public static final Object NO_RESULT;
    private final QueryHandler condition;
    private final QueryHandler action;

    public ConditionalStep(
            final QueryHandler condition, final QueryHandler action) {
        this.condition = condition;
        this.action = action;
    }

    public QueryHandler getCondition() {
        return this.condition;
    }

    public QueryHandler getAction() {
        return this.action;
    }

    @Override
    public Object evaluate(final DataParams params, final ExecutionState state) throws Exception {
        final Object condResult = this.condition.evaluate(params, state);
        // A Boolean true result runs the action directly, without going through the type
        // converter.
        if (condResult instanceof Boolean && (Boolean) condResult) {
            return this.action.evaluate(params, state);
        }
        // Other results go through the type converter, with false passed as the fallback.
        if (params.getTypeConverter().toBoolean(condResult, false)) {
            return this.action.evaluate(params, state);
        }
        return ConditionalStep.NO_RESULT;
    }

    @Override
    public Result resolve(final DataParams params) throws Exception {
        // Resolving uses only the action; the condition is not consulted.
        return this.action.resolve(params);
    }

    @Override
    public boolean isValid() throws Exception {
        return this.condition != null && this.action != null
                && this.condition.isValid() && this.action.isValid();
    }

    static {
        // NO_RESULT is a unique object, so callers must compare against it by identity.
        NO_RESULT = new Object();
    }
}
