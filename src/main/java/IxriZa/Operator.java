package IxriZa;

/**
 * A SQL comparison operator, with the name that lists of supported operators use.
 */
public enum Operator {
    EQUAL("="), NOT_EQUAL("!="), SMALLER("<"), SMALLER_EQUAL("<="), BIGGER(">"), BIGGER_EQUAL(">="),
    LIKE("LIKE"), IN("IN"), NOT_IN("NOT_IN"), DISTINCT_FROM("IS DISTINCT FROM"),
    NOT_DISTINCT_FROM("IS NOT DISTINCT FROM");

    private final String symbol;

    Operator(String symbol) {
        this.symbol = symbol;
    }

    public String getSymbol() {
        return symbol;
    }
}
