package IxriZa;

import java.util.HashMap;

public class OdooDataSource implements Authenticator, Command {
    private HashMap cache;
    private String userId;

    public OdooDataSource() {
        this.userId = null;
    }

    @Override
    public void login(final Context ctx) throws ParseException2 {
        final Connection con = new ConnectionResolver(ctx).resolve();
        OdooUtils.initConnection(ctx, con);
        final JsonBuilder domainBuilder = new JsonBuilder();
        OdooUtils.writeLoginDomain(domainBuilder, con.getProperty("User"));
        // Only the id field is requested from the user search.
        domainBuilder.put("/json/fields[0]", "id", ValueType.STRING);
        OdooUtils.writeLang(domainBuilder, con.getProperty("Language"));
        final OdooRequest request = new OdooRequest(
                OdooUtils.buildRequest(con, "json/2/res.users/search_read"),
                OdooUtils.createQuery(ctx, this, "/json", null), false);
        request.setResponseHandler(new JsonResponseParser());
        request.setBody(domainBuilder.toString());
        // The user id is recorded only through loadUserId, so it must run before the check below.
        request.execute();
        // No user id was returned by the search; fail only when permissions are checked
        if (StringUtils.isEmpty(this.userId)
                && con.getBoolean("CheckPermissions", true)) {
            throw ExceptionFactory.create(327683, ErrorCategory.DATA_SOURCE, "Unable to login to Odoo, please check username and password", new Object[0]);
        }
    }

    @Override
    public void loadUserId(final Context ctx) throws ParseException2 {
        final Row r = ctx.currentRow();
        // The cache is filled only from the first row; later rows are ignored.
        if (this.cache == null) {
            this.cache = r.getValues();
            // Without an "id" key, userId stays null, and login then fails only when
            // CheckPermissions is on.
            if (this.cache.containsKey("id")) {
                this.userId = r.getValue("id");
            }
        }
    }

    @Override
    public String getName() {
        return "";
    }


}
