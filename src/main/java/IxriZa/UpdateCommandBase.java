package IxriZa;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.util.Map;

/**
 * What the XML-RPC commands start from. prepare connects, authenticating the user through
 * /xmlrpc/2/common once per connection for the uid the requests send, and fills the options row
 * the requests are written from: the connection's options, database, _usertoken, password,
 * language and localtime.
 */
public abstract class UpdateCommandBase {

    protected Context context;
    protected Context columns;
    protected Context results;
    protected Row options;
    protected Row properties;
    protected NameConverter nameConverter;
    /** Dates in conditions are local times, sent as UTC. */
    protected boolean localTime;
    /** The formats dates in conditions are read by. */
    protected String dateFormats;
    protected boolean expandReferences;

    public void prepare(Context ctx) throws ParseException2 {
        context = columns = results = ctx;
        ConnectionInfo connection = (ConnectionInfo) ctx.getAttribute("connection");
        OdooUtils.initConnection(ctx, connection);
        nameConverter = (NameConverter) ctx.getAttribute("nameconvert");
        localTime = connection.getBoolean("_localtime", true);
        dateFormats = connection.getProperty("PreferredDateFormats");
        expandReferences = connection.getBoolean("ExpandReferences", false);
        options = properties = new Row();
        options.setIgnoreCase(true);
        options.getValues().putAll(connection.getProperties());
        options.set("database", connection.getProperty("_database"));
        options.set("password", StringUtil.firstNonEmpty(connection.getProperty("APIToken"), connection.getProperty("Password")));
        options.set("localtime", connection.getProperty("_localtime"));
        String uid = (String) connection.getMetadataCache().get("_uid");
        if (uid == null) {
            XmlRpcBuffer call = new XmlRpcBuffer("authenticate", options.get("database"), options.get("user"), options.get("password"));
            ctx.execute(new XmlRpcRequest(call, call, "/xmlrpc/2/common"), options);
            uid = call.getText();
            if (StringUtil.toInt(uid, 0) <= 0) {
                throw ErrorFactory.create(327683, ErrorCategory.DATA_SOURCE, "Unable to login to Odoo, please check username and password");
            }
            connection.getMetadataCache().put("_uid", uid);
        }
        options.set("_usertoken", uid);
    }

    /**
     * Puts the values a statement sets into the options as the paths of an XML-RPC struct
     * (valuepaths, valuevalues) for RecordCall, each converted as on JSON-2; with replace a
     * many2many value replaces the record's links.
     */
    protected void bindFields(Map<String, Expression> values, RowSet columns, boolean replace) throws ParseException2 {
        JsonWriter json = new JsonWriter();
        OdooUtils.writeFieldValues(json, AbstractSearchVisitor.fieldValues(values, columns),
                (ConnectionInfo) context.getAttribute("connection"), replace, "/json");
        PathWriter writer = new PathWriter(false);
        int member = 0;
        try {
            for (Map.Entry<?, ?> value : ((Map<?, ?>) new ObjectMapper().readValue(json.toString(), Map.class)).entrySet()) {
                options.addValue("valuepaths#", "/member[" + member + "]/name");
                options.addValue("valuevalues#", (String) value.getKey());
                writer.put("/member[" + member++ + "]/value", value.getValue());
            }
        } catch (JsonProcessingException e) {
            throw ErrorFactory.toException(e);
        }
        writer.writeTo(options, "valuepaths", "valuevalues");
    }

    protected int[] uniqueIds(Row[] rows) throws ParseException2 {
        return OdooUtils.uniqueIds(rows).stream().mapToInt(id -> StringUtil.toInt(id, 0)).toArray();
    }
}
