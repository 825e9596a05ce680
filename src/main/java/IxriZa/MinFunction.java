package IxriZa;

/**
 * Implementation of the MIN function: returns the first operand, or null when there is none.
 */
class MinFunction extends ConditionalFlagType {

	public MinFunction(boolean nargs) {
		super("MIN", -99, nargs);
	}

	@Override
	public Object evaluate(DataParams node, Object[] operData) throws Exception {
		// Null or empty operands give null. Otherwise the first operand is returned, and the rest
		// are not compared.
		if (operData == null || operData.length <= 0) {
			return null;
		} 
        return operData[0];
	}
}
