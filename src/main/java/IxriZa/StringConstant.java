package IxriZa;

/**
 * Expression that returns the same value for any parameters or state.
 */
public final class StringConstant extends BaseExpression {

	private final String value;

	public StringConstant(String value) {
		this.value = value;
	}

	@Override
	public Object evaluate(DataParams dataParams, ExecutionState executionState)
			throws Exception {
		return value;
	}

	@Override
	public Result getDescriptor(DataParams dataParams) throws Exception {
		return null;
	}

	@Override
	public boolean isDeterministic() throws Exception {
		return true;
	}
}
