package IxriZa;

/**
 * Writes the XML-RPC write call of one record: execute_kw(..., "write", [[id], {values}]), the
 * values being the struct paths that UpdateCommandBase.bindFields put into the options row.
 */
public class RecordCall extends ReadRequestWriter {

    private final int id;

    public RecordCall(String model, int id) {
        super(model, "write", null, null, false);
        this.id = id;
    }

    @Override
    protected void writeArguments(XmlRpcMethodCall call, Row filters) {
        call.setValue(ARGS + "/value[0]/array/data/value[0]/int", String.valueOf(id));
        call.createNode(ARGS + "/value[1]/struct");
        for (int i = 1; i <= filters.getInt("valuepaths"); i++) {
            call.setValue(ARGS + "/value[1]/struct" + filters.getString("valuepaths#" + i), filters.getString("valuevalues#" + i));
        }
    }
}
