package IxriZa;

import java.util.List;

public final class GreatestFunction extends FunctionBase {
	private Result cachedResult;

	public GreatestFunction(SelectStatement select,
			List<QueryHandler> operands) {
		super(select, "GREATEST", operands);

	}

	@Override
	public Object evaluate(DataParams data, ExecutionState state)
	        throws Exception {
		// A null from the base evaluation is returned as is, without conversion.
		Object result = super.evaluate(data, state);
		if (result == null) {
			return null;
		}

		Result type = prepare(data);
		return data.getConverter().convert(result, type.type, type.scale, null);
	}

	@Override
	protected Object apply(DataParams data, Object[] args) {
		Object max = null;
		for (Object v : args) {
			if (v != null && (max == null || data.getComparator().order(v, max) > 0)) {
				max = v;
			}
		}
		return max;
	}
	
	/**
	 * Computed once and then cached for every later call. The current pick is replaced by an
	 * argument whenever TypeUtils.isGreater(current, argument) holds, or the argument has the same
	 * type and a larger scale. With no arguments an SQL error is raised.
	 */
	@Override
	public Result prepare(DataParams data)
	        throws Exception {
		if (cachedResult == null) {
			int count = getArgumentCount();
			for (int i = 0; i < count; ++i) {
				Result candidate = getArgument(i).prepare(data);
				if (cachedResult == null
				        || TypeUtils.isGreater(cachedResult.type, candidate.type)
				        || candidate.type == cachedResult.type && candidate.scale > cachedResult.scale) {
					cachedResult = candidate;
				}
			}
			if (cachedResult == null) {
				throw ErrorMessages.create(ErrorCategory.SQL,
						"Invalid GREATEST expression.");
			}
		}

		return cachedResult;
	}
}
