package IxriZa;

/**
 * A part of a statement that the host runs. As a TransformCallback it receives each response row
 * under the name writeRow.
 */
public interface Executable extends TransformCallback {
    void writeRow(Context context) throws ParseException2;

    @Override
    default void handleRow(Context context) throws ParseException2 {
        writeRow(context);
    }
}
