package IxriZa;

import java.sql.Types;

class StringAggFunction extends ConditionalFlagType {
	public StringAggFunction(boolean isConcat) {
		// Registered under STRING_AGG with type VARCHAR. The flag is passed to the base unchanged.
		super("STRING_AGG", Types.VARCHAR, isConcat);
	}

	@Override
	public Object evaluate(DataParams listener, Object[] parameterizedTableValues) throws java.lang.Exception {
		return null;
	}
}
