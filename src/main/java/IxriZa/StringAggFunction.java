package IxriZa;

import java.sql.Types;

class StringAggFunction extends ConditionalFlagType {
	public StringAggFunction(boolean nullable) {
		// Registered under STRING_AGG with type VARCHAR. The flag is passed to the base unchanged.
		super("STRING_AGG", Types.VARCHAR, nullable);
	}

	@Override
	public Object evaluate(DataParams params, Object[] args) throws java.lang.Exception {
		return null;
	}
}
