package IxriZa;

import java.util.ArrayList;

/**
 * Reads a fields_get answer: one row per field with the model, the field's name ("field"), its
 * label ("string"), its Odoo type ("odoo_type") and the driver's type for it ("provider_type"),
 * and its relation, readonly, required, store, searchable and manual attributes.
 */
public class ModelDescriptor implements MetadataPlugin {

    private static final String[] ATTRIBUTES = {"string", "relation", "readonly", "required", "store", "searchable", "manual"};
    private final String model;
    private final boolean expandReferences;
    private Context context;

    public ModelDescriptor(String model, boolean expandReferences) {
        this.model = model;
        this.expandReferences = expandReferences;
    }

    @Override
    public void initialize(Context context) {
        this.context = context;
    }

    @Override
    public String getSourceName() {
        return XmlRpcRequest.RESULT + "/struct/member";
    }

    @Override
    public void processRows(ArrayList<Row> rows) throws ParseException2 {
        for (Row row : rows) {
            XmlRpcRequest.flattenValue(row);
            context.setValue("model", model);
            context.setValue("field", row.get("name"));
            context.setValue("provider_type", OdooUtils.getDataType(row.get("type"), expandReferences));
            context.setValue("odoo_type", row.get("type"));
            for (String attribute : ATTRIBUTES) {
                context.setValue(attribute, row.get(attribute));
            }
            context.emitRow();
        }
    }

    @Override
    public void complete(Context context) {
    }
}
