/*
 * Lets a row handler be written as readRow, which handleRow calls with the same context.
 */
package IxriZa;

/**
 * TransformCallback under the name readRow.
 */
public interface JsonRowHandler extends TransformCallback {
    void readRow(Context context) throws ParseException2;

    @Override
    default void handleRow(Context context) throws ParseException2 {
        readRow(context);
    }
}
