package IxriZa;

/**
 * Receives each row that a JSON transform reads from a response, as the context's current row.
 */
public interface TransformCallback {
    void handleRow(Context ctx) throws ProcessException;
}
