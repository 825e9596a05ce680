package IxriZa;

/**
 * Writes the XML-RPC read call of records by id, with the fields to read.
 */
public class RecordReadRequest extends ReadRequestWriter {

    private final int[] ids;

    public RecordReadRequest(String model, int[] ids, String[] fields) {
        super(model, "read", "fields", fields, false);
        this.ids = ids;
    }

    @Override
    protected void writeArguments(XmlRpcMethodCall call, Row filters) {
        call.createNode(ARGS + "/value[0]/array/data");
        for (int i = 0; i < ids.length; i++) {
            call.setValue(ARGS + "/value[0]/array/data/value[" + i + "]/int", String.valueOf(ids[i]));
        }
    }
}
