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
        final Object condResult = this.condition.execute(params, state);
        // A Boolean true result runs the action directly, without going through the type
        // converter.
        if (condResult instanceof Boolean && (Boolean) condResult) {
            return this.action.execute(params, state);
        }
        // Other results go through the type converter, with false passed as the fallback.
        if (params.getConverter().toBoolean(condResult, false)) {
            return this.action.execute(params, state);
        }
        return ConditionalStep.NO_RESULT;
    }

    @Override
    public Result prepare(final DataParams params) throws Exception {
        // Resolving uses only the action; the condition is not consulted.
        return this.action.prepare(params);
    }

    @Override
    public boolean hasNext() throws Exception {
        return this.condition != null && this.action != null
                && this.condition.hasNext() && this.action.hasNext();
    }

    static {
        // NO_RESULT is a unique object, so callers must compare against it by identity.
        NO_RESULT = new Object();
    }
}
