package IxriZa;

import java.util.HashMap;

public class VersionPlugin implements ExecutionPlugin {
    private HashMap versions;
    private String version;

    /**
     * Only the listed database-state errors propagate. Other request failures are swallowed.
     * Either way, _version is always set, falling back to "18.0" when no version was captured.
     */
    public void writeVersion(Context ctx, ConnectionInfo connectionInfo) throws ParseException2 {
        MetadataUtils.initConnection(ctx, connectionInfo);
        HttpRequest url = MetadataUtils.buildRequest(connectionInfo, "web/version", true);
        JsonTransform body = MetadataUtils.createQuery(ctx, this, "/json", null);
        WebRequest dataSource = new WebRequest(url, body, false);
        ResponseCollector sink = new ResponseCollector();
        dataSource.setResponseHandler(sink);
        try {
            dataSource.execute();
            // After a successful request, the metadata values are replaced by an empty map.
            ctx.currentRow().setValues(new HashMap());
        } catch (ProcessException e) {
            if (StringUtils.containsAny(StringUtils.getMessage(e), "Database not available"
                    + ", " + "This database is currently locked"
                    + ", " + "The trial period has expired"
                    + ", " + "subscribe to unlock your database.", true)) {
                throw e;
            }
        } finally {
            if (StringUtils.isEmpty(version)) {
                connectionInfo.setProperty("_version", "18.0");
            } else {
                connectionInfo.setProperty("_version", version);
            }
        }
    }

    @Override
    public void initialize(Context ctx) throws ProcessException {
        MetadataRow session = ctx.currentRow();
        // Runs once: after versions is first set, later calls keep the version already captured.
        if (versions == null) {
            versions = session.getValues();
            if (versions.containsKey("version")) {
                version = session.getValue("version");
            }
        }
    }
}
