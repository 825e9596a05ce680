package IxriZa;

/**
 * Translates a parsed statement into the SQL that the driver runs.
 */
public class QueryTranslator {

    private final Object result;

    private QueryTranslator(Object result) {
        this.result = result;
    }

    public static QueryTranslator create(Query query, ConnectionInfo connectionInfo) throws ParseException2 {
        throw ErrorFactory.create(ErrorCategory.SQL, "Statements cannot be translated until the query model is joined");
    }

    public Object getResult() {
        return result;
    }
}
