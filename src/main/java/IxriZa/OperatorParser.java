package IxriZa;

/**
 * Reads an operator symbol of an EXPR call.
 */
public class OperatorParser {

    public static OperatorType parse(String symbol) throws ParseException2 {
        for (OperatorType type : OperatorType.values()) {
            if (type.symbol.equals(symbol.trim())) {
                return type;
            }
        }
        throw ErrorFactory.create(ErrorCategory.SQL, "Unknown operator: {0}", symbol);
    }
}
