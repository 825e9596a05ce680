package IxriZa;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Reads the records of a search_read or read answer, one row per record, each field by the type it
 * was given (a many2one stays one when its label column gives the field the type string too): a
 * many2one gives its id, and its name under "<field>_label"; a many2many or one2many
 * its ids joined by ","; a boolean "true" or "false"; any other field's false no value. With
 * includeIds each row carries its position in the result, from rowIndex on, as rowPageToken.
 */
public class FieldListWriter implements MetadataPlugin {

    private final Hashtable<String, String> types = new Hashtable<>();
    private int rowIndex;
    private boolean includeIds;
    private Context context;

    public FieldListWriter(String table, int rowIndex, boolean includeIds) {
        this.rowIndex = rowIndex;
        this.includeIds = includeIds;
    }

    public void setType(String field, String type) {
        types.merge(field, StringUtil.defaultIfEmpty(type, ""), (old, given) -> old.equals("many2one") ? old : given);
    }

    public void setIncludeIds(boolean includeIds) {
        this.includeIds = includeIds;
    }

    @Override
    public void initialize(Context context) {
        this.context = context;
    }

    @Override
    public String getSourceName() {
        return "/methodResponse/params/param/value/array/data/value";
    }

    @Override
    public void processRows(ArrayList<Row> rows) throws ParseException2 {
        for (Row row : rows) {
            XmlRpcRequest.flattenValue(row);
            for (String field : row.getColumnNames()) {
                String type = types.getOrDefault(field, "");
                String value = row.get(field);
                boolean none = "false".equals(value);
                if (type.equals("many2one")) {
                    int comma = none || value == null ? -1 : value.indexOf(',');
                    context.setValue(field, comma < 0 ? (none ? null : value) : value.substring(0, comma));
                    context.setValue(field + "_label", comma < 0 ? null : value.substring(comma + 1));
                } else if (type.equals("many2many") || type.equals("one2many")) {
                    context.setValue(field, none ? "" : value);
                } else {
                    context.setValue(field, none && !type.equals("boolean") ? null : value);
                }
            }
            if (includeIds) {
                context.setValue("rowPageToken", StringUtil.valueOf(rowIndex));
            }
            rowIndex++;
            context.emitRow();
        }
    }

    @Override
    public void complete(Context context) {
    }
}
