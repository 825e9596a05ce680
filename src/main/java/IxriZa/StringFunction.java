package IxriZa;

/**
 * A text function run under a full function name with its arguments.
 */
public interface StringFunction {
    String evaluate(String fullname, String[] args) throws ParseException2;
}
