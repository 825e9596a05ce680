/*
 * Implements YEAR as a scalar function: it accepts exactly one argument and passes it to a shared
 * evaluator.
 */
package IxriZa;

public class YearFunction extends ScalarFunctionBase implements ScalarFunction {
    private static final FunctionEvaluator evaluator = new FunctionEvaluator();

    @Override
    public String evaluate(String[] args) throws ParseException2 {
        if (args.length != 1) {
            throw ErrorBuilder.create("YEAR", "You must set one parameter.", new Object[0]);
        }
        return evaluator.evaluate("YEAR", args);
    }
}
