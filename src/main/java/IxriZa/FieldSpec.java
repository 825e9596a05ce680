package IxriZa;

/**
 * FieldListWriter under the name its callers use.
 */
public class FieldSpec extends FieldListWriter {

    public FieldSpec(String table, int rowIndex, boolean includeIds) {
        super(table, rowIndex, includeIds);
    }
}
