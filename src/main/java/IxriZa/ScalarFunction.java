package IxriZa;

/**
 * A text function of its arguments.
 */
public interface ScalarFunction {
    String evaluate(String[] args) throws ParseException2;
}
