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
	public Result prepare(DataParams dataParams) throws Exception {
		return new Result(java.sql.Types.VARCHAR);
	}

	@Override
	public boolean hasNext() throws Exception {
		return true;
	}
}
