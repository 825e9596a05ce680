/*
 * Builds the XML text of one XML-RPC call: the header, then the positional arguments from
 * writeArguments, then the keyword struct, whose members are numbered in the order they are
 * written. Subtypes change the method, list and flags through the protected constructor and
 * override writeArguments.
 */
package IxriZa;

/**
 * Writes an execute_kw call of a reading method of a model from the options row (database,
 * _usertoken, password, language, the domain's querypaths and the flags): search_read with the
 * domain, the flags and the fields; its subtypes write search_count, read and fields_get.
 */
public class ReadRequestWriter implements RequestWriter {

    /**
     * Paths of the positional-argument array and the keyword struct, which this class and its
     * subtypes fill.
     */
    static final String ARGS = "/methodCall/params/param[5]/value/array/data";
    static final String KWARGS = "/methodCall/params/param[6]/value/struct";
    private final String model;
    private final String method;
    private final String listName;
    private final String[] list;
    private final boolean flags;

    public ReadRequestWriter(String model, String[] fields) {
        this(model, "search_read", "fields", fields, true);
    }

    protected ReadRequestWriter(String model, String method, String listName, String[] list, boolean flags) {
        this.model = model;
        this.method = method;
        this.listName = listName;
        this.list = list;
        this.flags = flags;
    }

    @Override
    public String buildRequestXml(Row filters, boolean clearSettings) throws ParseException2 {
        XmlRpcMethodCall call = new XmlRpcMethodCall(clearSettings);
        // _usertoken is read as an int, with -1 as its fallback.
        call.writeHeader(filters.getString("database"), StringUtil.toInt(filters.getString("_usertoken"), -1),
                filters.getString("password"), model, method);
        writeArguments(call, filters);
        // The struct is created first so that it exists even when no member follows.
        call.createNode(KWARGS);
        int member = 0;
        if (!StringUtil.isEmpty(filters.getString("language"))) {
            call.setValue(KWARGS + "/member[0]/name", "context");
            call.setValue(KWARGS + "/member[0]/value/struct/member[0]/name", "lang");
            call.setValue(KWARGS + "/member[0]/value/struct/member[0]/value/string", filters.getString("language"));
            member++;
        }
        if (flags) {
            SearchRequestWriter.addFlagParams(call, filters, member);
            // member moves past the flag members by the flagnames count, so with a language and
            // two flags the list lands at member[3].
            member += filters.getInt("flagnames");
        }
        if (list != null) {
            String path = KWARGS + "/member[" + member + "]";
            call.setValue(path + "/name", listName);
            // The array node is made before its values, so an empty list is still written as an
            // empty array.
            call.createNode(path + "/value/array/data");
            for (int i = 0; i < list.length; i++) {
                call.setValue(path + "/value/array/data/value[" + i + "]/string", list[i]);
            }
        }
        XmlOutput output = new XmlOutput();
        call.writeTo(output);
        return output.toString();
    }

    /**
     * The positional arguments: the domain.
     */
    protected void writeArguments(XmlRpcMethodCall call, Row filters) throws ParseException2 {
        SearchRequestWriter.addQueryParams(call, filters);
    }
}
