package IxriZa;

/**
 * A step that reads the rows of a request it sends itself; initialize receives each row.
 */
public interface ExecutionPlugin extends TransformCallback {
    void initialize(Context ctx) throws ProcessException;

    @Override
    default void handleRow(Context ctx) throws ProcessException {
        initialize(ctx);
    }
}
