/*
 * Lets a row handler be written as collectField, which handleRow calls with the same context.
 */
package IxriZa;

/**
 * TransformCallback under the name collectField.
 */
public interface ItemCallback extends TransformCallback {
    void collectField(Context context) throws ParseException2;

    @Override
    default void handleRow(Context context) throws ParseException2 {
        collectField(context);
    }
}
