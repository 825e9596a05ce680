package IxriZa;

import java.util.List;

public final class GreatestFunction extends FunctionBase {
	private TypeResult cachedResult;

	public GreatestFunction(SelectStatement select,
			List<Expression2> operands) {
		super(select, "GREATEST", operands);

	}

	@Override
	public Object evaluateGreatest(DataParams data, ExecutionState state)
	        throws Exception {
		// A null from the base evaluation is returned as is, without conversion.
		Object result = super.evaluateGreatest(data, state);
		if (result == null) {
			return null;
		}

		TypeResult rinfo = resolveResultInfo(data);
		return data.converter().convert(result, rinfo.type, rinfo.scale, null);
	}
	
	/**
	 * Computed once and then cached for every later call. The current pick is replaced by an
	 * argument whenever TypeUtils.isGreater(current, argument) holds. With no arguments an SQL
	 * error is raised.
	 */
	@Override
	public TypeResult resolveResultInfo(DataParams data)
	        throws Exception {
		if (cachedResult == null) {
			int count = getArgumentCount();
			for (int i = 0; i < count; ++i) {
				TypeResult rinfo = getArgument(i).prepare(data);
				if (cachedResult == null
				        || TypeUtils.isGreater(cachedResult.type, rinfo.type)) {
					cachedResult = rinfo;
				}
			}
			if (cachedResult == null) {
				throw ErrorMessages.create(ErrorCode.SQL,
						"Invalid GREATEST expression.");
			}
		}

		return cachedResult;
	}
}
