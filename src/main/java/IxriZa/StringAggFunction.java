package IxriZa;

class StringAggFunction extends ConditionalFlagType {
	public StringAggFunction(boolean isConcat) {
		// Registered under STRING_AGG with type code 12. The flag is passed to the base unchanged.
		super("STRING_AGG", 12, isConcat);
	}

	@Override
	public Object evaluate(DataParams listener, Object[] parameterizedTableValues) throws java.lang.Exception {
		return null;
	}
}
