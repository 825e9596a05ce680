package IxriZa;

import java.util.ArrayList;

/**
 * A call to /xmlrpc/2/common whose answer is one value, both written and read here: version, whose
 * text is the answer's server_version, or a call with arguments such as authenticate (database,
 * login, password, then an empty struct for the caller's environment), whose text is the value.
 */
public class XmlRpcBuffer implements RequestWriter, MetadataPlugin {

    private final String method;
    private final String[] arguments;
    private String text;

    public XmlRpcBuffer() {
        this("version");
    }

    public XmlRpcBuffer(String method, String... arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    public String getText() {
        return text;
    }

    @Override
    public String buildRequestXml(Row filters, boolean clearSettings) throws ParseException2 {
        XmlRpcMethodCall call = new XmlRpcMethodCall(clearSettings);
        call.setValue("/methodCall/methodName", method);
        call.createNode("/methodCall/params");
        for (int i = 0; i < arguments.length; i++) {
            call.setValue("/methodCall/params/param[" + i + "]/value/string", arguments[i]);
        }
        if (arguments.length > 0) {
            call.createNode("/methodCall/params/param[" + arguments.length + "]/value/struct");
        }
        XmlOutput output = new XmlOutput();
        call.writeTo(output);
        return output.toString();
    }

    @Override
    public void initialize(Context context) {
    }

    @Override
    public String getSourceName() {
        return XmlRpcRequest.RESULT;
    }

    @Override
    public void processRows(ArrayList<Row> rows) throws ParseException2 {
        for (Row row : rows) {
            XmlRpcRequest.flattenValue(row);
            text = row.getValues().containsKey("server_version") ? row.get("server_version") : row.getValues().values().iterator().next();
        }
    }

    @Override
    public void complete(Context context) {
    }
}
