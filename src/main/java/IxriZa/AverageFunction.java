package IxriZa;

public class AverageFunction extends SqlFunction {

	public AverageFunction(boolean aNullable) {
		super("AVG", -99, aNullable);
	}

	@Override
	public Object evaluate(DataParams aContext, Object[] aParameter) throws Exception {
		// Returns the first parameter as a double, or Integer 0 without parameters; later
		// parameters are ignored.
		Object rAvg = 0;
		if (aParameter != null && aParameter.length > 0) {
			rAvg = ValueConverter.toDouble(aParameter[0], 0.0);
		}
		return rAvg;
	}

}
