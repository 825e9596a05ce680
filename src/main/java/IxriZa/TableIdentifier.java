package IxriZa;

/**
 * Writes the XML-RPC fields_get call of a model, asking for the field attributes the column
 * listing reads.
 */
public class TableIdentifier extends ReadRequestWriter {

    public TableIdentifier(String model) {
        super(model, "fields_get", "attributes", OdooUtils.FIELD_ATTRIBUTES, false);
    }

    @Override
    protected void writeArguments(XmlRpcMethodCall call, Row filters) {
        call.createNode(ARGS);
    }
}
