/*
 * Turns a search_count result into output rows: each row is flattened, its count is set under the
 * alias, the row index is optionally added as rowPageToken, and the row is emitted. initialize
 * must run before processRows, which writes through the stored context.
 */
package IxriZa;

import java.util.ArrayList;

/**
 * Reads the number a search_count answers into one row, under the count's alias.
 */
public class CountResultWriter implements MetadataPlugin {

    private final int rowIndex;
    private final boolean includePageToken;
    private final String alias;
    private Context context;

    public CountResultWriter(int rowIndex, boolean includePageToken, String alias) {
        this.rowIndex = rowIndex;
        this.includePageToken = includePageToken;
        this.alias = alias;
    }

    @Override
    public void initialize(Context context) {
        this.context = context;
    }

    @Override
    public String getSourceName() {
        return XmlRpcRequest.RESULT;
    }

    @Override
    public void processRows(ArrayList<Row> rows) throws ParseException2 {
        for (Row row : rows) {
            XmlRpcRequest.flattenValue(row);
            // The count is read from the int entry, or from i4 when int is empty.
            context.setValue(alias, StringUtil.firstNonEmpty(row.get("int"), row.get("i4")));
            if (includePageToken) {
                context.setValue("rowPageToken", StringUtil.valueOf(rowIndex));
            }
            // Values were set just above, so this emits the built row rather than a copy of the
            // row being handled.
            context.emitRow();
        }
    }

    @Override
    public void complete(Context context) {
    }
}
