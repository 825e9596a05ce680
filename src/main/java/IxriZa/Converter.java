package IxriZa;

/**
 * Turns an Expression into a QueryHandler. Failure is reported by exception.
 */
public interface Converter {

    /**
     * Converts the given expression to a QueryHandler.
     *
     * @param expression the input expression
     * @return a QueryHandler representing the converted expression
     * @throws Exception if conversion fails
     */
    QueryHandler convert(Expression expression) throws Exception;

}
