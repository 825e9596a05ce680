package IxriZa;

/**
 * ReadRequestWriter under the name its callers use.
 */
public class QueryRequest extends ReadRequestWriter {

    public QueryRequest(String model, String[] fields) {
        super(model, fields);
    }
}
