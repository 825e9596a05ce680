package IxriZa;

/**
 * Implementation of the MIN function: returns the first operand, or null when there is none.
 */
class MinFunction extends ConditionalFlagType {

	public MinFunction(boolean nullable) {
		super("MIN", -99, nullable);
	}

	@Override
	public Object evaluate(DataParams params, Object[] args) throws Exception {
		// Null or empty operands give null. Otherwise the first operand is returned, and the rest
		// are not compared.
		if (args == null || args.length <= 0) {
			return null;
		} 
        return args[0];
	}
}
