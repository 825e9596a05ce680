package IxriZa;

public class OdooTableMetaReader extends UpdateCommandBase implements MetadataProcessor, Command {

    // Current read phase
    private ReadPhase phase;

    // User permissions
    private PermissionsCache permissions;

    // Catalog name of the connection
    private String catalogName;

    // Schema name of the connection
    private String schemaName;

    // Name of the user's group field
    private String groupField;

    // show optional tables if true
    private boolean showHiddenTables = false;

    // Tables hidden unless ShowParameterizedTables is set
    private final String[] hiddenTables = { "calendar_alarm__manager", "forum_post",
            "ir_actions_act__window", "website_seo_metadata", "publisher__warranty_contract",
            "board_board", "hr_leave_report_calendar", "report_stock_quantity",
            "res_users_apikeys_show", "account_aged_payable", "account_aged_receivable",
            "account_multicurrency_revaluation", "account_code_mapping",
            "bank_rec_widget", "bank_rec_widget_line" };

    @Override
    public String getName() {
        return "";
    }

    private PermissionsCache getPermissions(Context context) throws ParseException2 {
        Connection cn = (Connection) context.getAttribute("connection");

        // Create the permissions cache on first use
        if (cn.getMetadataCache().get("_permissions_cache") == null) {
            cn.getMetadataCache().put("_permissions_cache", new PermissionsCache());
        }

        // Return permissions cache
        return (PermissionsCache) cn.getMetadataCache().get("_permissions_cache");
    }

    private String readServerVersion(Context context) throws ParseException2 {
        // Use the cached version when present
        MetadataCache metadata = ((Connection) context.getAttribute("connection")).getMetadataCache();
        String version = (String) ColumnInfoFactory.getCachedValue(metadata, "version");

        if (StringUtil.isNullOrEmpty(version)) {
            // A buffer to receive response content
            XmlRpcBuffer buf = new XmlRpcBuffer();

            // The XML RPC request
            XmlRpcRequest cmdRequest = new XmlRpcRequest(buf, buf, "/xmlrpc/2/common");

            // Send the query and read the response
            try {
                context.execute(cmdRequest, properties, this);
            } catch (ParseException2 pe) {
                throw ErrorFactory.wrap(pe, ErrorCategory.METADATA).setHandled(false);
            }

            // Set the version result
            version = buf.getText();

            // Save the read value for future use
            ColumnInfoFactory.setCachedValue(metadata, "version", version);
        }

        return version;
    }

    private void readTablesChecked(Context context) throws ParseException2 {
        FieldSpec formatter;
        XmlRpcRequest request;
        QueryRequest query;

        // Read the user's groups and access rules when the cache needs them
        if (permissions.needsLoad()) {
            // Restrict to current user
            SearchFilter predicate = new SearchFilter();
            predicate.add("login", "=", properties.get("user"));
            predicate.write(properties);

            phase = ReadPhase.READ_USER_GROUPS;

            // Select the group name.
            String version = readServerVersion(context);

            // From version 18.2 on the field is named group_ids
            groupField = (StringUtil.parseVersion(version, 18.2F, ((Connection) context.getAttribute("connection")).getSettings().getLocale()) >= 18.2F ? "group_ids" : "groups_id");

            // The query is used to operate the remote call
            query = new QueryRequest("res.users", new String[]{groupField});

            formatter = new FieldSpec(nameConverter.toTableName("res.users"), 0, false);
            // the group field is a many2many field
            formatter.setType(groupField, "many2many");
            // Do not expand references
            properties.set("expandreferences", "false");

            // The request object to open the cursor
            request = new XmlRpcRequest(query, formatter, "/xmlrpc/2/object");

            // Send the query and read the response
            try {
                context.execute(request, properties, this);
            } catch (ParseException2 pe) {
                throw ErrorFactory.wrap(pe, ErrorCategory.METADATA).setHandled(false);
            }

            // Remove the query filter settings again
            properties.remove("querypaths");
            properties.remove("queryvalues");

            phase = ReadPhase.READ_ACLS;

            // A query to read the permissions
            query = new QueryRequest("ir.model.access",
                    new String[]{"model_id", "group_id", "perm_read", "perm_write",
                            "perm_unlink", "perm_create"});

            // The formatter used to convert results for processing
            formatter = new FieldSpec(nameConverter.toTableName("ir.model.access"), 0, false);
            formatter.setType("model_id", "many2one");
            formatter.setType("group_id", "many2one");

            formatter.setType("perm_read", "boolean");
            formatter.setType("perm_write", "boolean");
            formatter.setType("perm_unlink", "boolean");
            formatter.setType("perm_delete", "boolean");
            formatter.setType("perm_create", "boolean");

            // Do not expand references
            properties.set("expandreferences", "false");

            // The request object used to execute this command
            request = new XmlRpcRequest(query, formatter, "/xmlrpc/2/object");

            // Send the query and read the response
            try {
                context.execute(request, properties, this);
            } catch (ParseException2 pe) {
                throw ErrorFactory.wrap(pe, ErrorCategory.METADATA).setHandled(false);
            }
        }

        phase = ReadPhase.READ_SYSTEM_MODELS;

        // The base query
        ModelSearch query2 = new ModelSearch("ir.model");

        // Writer to process server response as id list
        IdListWriter writer = new IdListWriter(0, false);

        // The request object used to execute this command
        request = new XmlRpcRequest(query2, writer, "/xmlrpc/2/object");

        int[] ids;

        // Read the ids of all models
        try {
            ids = uniqueIds(context.execute(request, properties));
        } catch (ParseException2 pe) {
            throw ErrorFactory.wrap(pe, ErrorCategory.METADATA).setHandled(false);
        }

        // Now send the read to fill in the records
        RecordReadRequest query3 = new RecordReadRequest("ir.model", ids, new String[]{"name", "model", "state"});

        // The formatter used to convert results for processing
        formatter = new FieldSpec(nameConverter.toTableName("ir.model"), 0, false);
        formatter.setType("id", "integer");
        formatter.setType("name", "char");
        formatter.setType("model", "char");
        formatter.setType("state", "char");

        // Do not expand references
        properties.set("expandreferences", "false");

        // The request object used to execute this command
        request = new XmlRpcRequest(query3, formatter, "/xmlrpc/2/object");

        // This reader receives the rows
        try {
            context.execute(request, properties, this);
        } catch (ParseException2 pe) {
            throw ErrorFactory.wrap(pe, ErrorCategory.METADATA).setHandled(false);
        }
    }

    private void readTablesUnchecked(Context context) throws ParseException2 {

        // Select all models
        phase = ReadPhase.READ_MODELS_UNCHECKED;

        ModelSearch query = new ModelSearch("ir.model");

        // Writer to process server response as id list
        IdListWriter writer = new IdListWriter(0, false);

        // The request object used to execute this command
        XmlRpcRequest request = new XmlRpcRequest(query, writer, "/xmlrpc/2/object");

        int[] ids;

        // Read the ids of all models
        try {
            ids = uniqueIds(context.execute(request, properties));
        } catch (ParseException2 pe) {
            throw ErrorFactory.wrap(pe, ErrorCategory.METADATA).setHandled(false);
        }

        // Now send the read to fill in the records
        RecordReadRequest query2 = new RecordReadRequest("ir.model", ids, new String[]{"name", "model", "state"});

        // The formatter used to convert results for processing
        FieldSpec formatter = new FieldSpec(nameConverter.toTableName("ir.model"), 0, false);
        formatter.setType("id", "integer");
        formatter.setType("name", "char");
        formatter.setType("model", "char");
        formatter.setType("state", "char");

        // Do not expand references
        properties.set("expandreferences", "false");

        // The request object used to execute this command
        request = new XmlRpcRequest(query2, formatter, "/xmlrpc/2/object");

        // This reader receives the rows
        try {
            context.execute(request, properties, this);
        } catch (ParseException2 pe) {
            throw ErrorFactory.wrap(pe, ErrorCategory.METADATA).setHandled(false);
        }
    }

    private void readTables(Context context) throws ParseException2 {
        // If permissions are demanded by the configuration..
        if (StringUtil.toBoolean(properties.get("checkpermissions"), true)) {
            readTablesChecked(context);
        } else {
            readTablesUnchecked(context);
        }
    }

    /**
     * Initialize.
     */
    @Override
    public void initialize(Context context) throws ParseException2 {

        Connection cn = (Connection) context.getAttribute("connection");

        // Hand the request to the model metadata reader when it applies
        if (OdooUtils.checkJsonSupport(context, cn)) {
            context.delegate(new OdooMetadataReader(), context.getOutput());
        } else {
            // Run the provider as normal
            prepare(context);

            // Catalog settings
            this.catalogName = cn.getCatalog();

            // Schema settings
            this.schemaName = cn.getSchema();

            // User permissions
            this.permissions = getPermissions(context);

            // Show optional tables if true
            this.showHiddenTables = cn.getBoolean("ShowParameterizedTables", false);

            // Only read the metadata if demanded
            if (ColumnInfoFactory.isTableRequest(context) || ColumnInfoFactory.isViewRequest(context)) {
                readTables(context);
            }
        }
    }

    /**
     * Writes a row.
     */
    @Override
    public void processRow(Row row) throws ParseException2 {
        switch (phase) {
            case READ_USER_GROUPS:
                String groups = row.get(groupField);
                String[] parts = StringUtil.split(groups, ",");

                // Add all user groups
                for (int i = 0; i < parts.length; i++) {
                    permissions.addGroup(parts[i]);
                }
                break;

            case READ_ACLS:
                String objectId = row.get("model_id");
                String groupId = StringUtil.defaultIfEmpty(row.get("group_id"), "");
                boolean readAccess = StringUtil.toBoolean(row.get("perm_read"), false);
                boolean createAccess = StringUtil.toBoolean(row.get("perm_create"), false);
                boolean writeAccess = StringUtil.toBoolean(row.get("perm_write"), false);
                boolean deleteAccess = StringUtil.toBoolean(row.get("perm_unlink"), false);

                // A model with no create, write or delete access is read only
                boolean modifiable = (createAccess || writeAccess || deleteAccess);

                // We build up a list of models for which we have access
                boolean securityGroup = permissions.hasGroup(groupId);

                // If a user belongs to the group, add the table to the
                // permissions cache
                if (securityGroup && readAccess && modifiable) {
                    permissions.addModel(objectId, createAccess, writeAccess, deleteAccess);
                }

                // Mark as read only if we cannot modify
                else if (securityGroup && readAccess && !modifiable) {
                    permissions.addReadOnly(objectId);
                }
                break;

            case READ_SYSTEM_MODELS:

                String modelId = row.get("id");
                boolean isTable = permissions.hasWriteAccess(modelId);

                // ignore the _unknown place holder
                if (row.get("model").equals("_unknown")) {
                    return;
                }

                // we are only displaying tables we can read
                if (isTable || permissions.hasReadAccess(modelId)) {
                    String tableName = this.nameConverter.toTableName(row.get("model"));

                    // do not show optional tables unless the connection property is set
                    if (showHiddenTables || !StringUtil.contains(hiddenTables, tableName, true)) {
                        // The internal table/model id
                        results.setValue("Id", row.get("id"));

                        // A description if available
                        results.setValue("Description", row.get("name"));

                        // The SQL table name by convention of this provider
                        results.setValue("TableName", tableName);

                        // The real table name used on the server
                        results.setValue("InternalTableName", row.get("model"));

                        // The catalog and schema names of this connection
                        results.setValue("BaseCatalogName", catalogName);
                        results.setValue("BaseSchemaName", schemaName);

                        // Whether this is a real table
                        results.setValue("IsStandardTable", StringUtil.fromBoolean(StringUtil.isEqual(row.get("state"), "base")));

                        // A model without write access is shown as a view.
                        if (isTable) {
                            results.setValue("TableType", "TABLE");

                            results.setValue("IsInsertable", StringUtil.fromBoolean(permissions.canInsert(modelId)));
                            results.setValue("IsUpdateable", StringUtil.fromBoolean(permissions.canUpdate(modelId)));
                            results.setValue("IsDeletable", StringUtil.fromBoolean(permissions.canDelete(modelId)));
                        } else {
                            results.setValue("TableType", "VIEW");
                        }

                        // Write row to results
                        results.emitRow();
                    }
                }
                break;

            case READ_MODELS_UNCHECKED:

                // ignore the _unknown place holder
                if (row.get("model").equals("_unknown")) {
                    return;
                }

                String tableName = this.nameConverter.toTableName(row.get("model"));

                // do not show optional tables unless the connection property is set
                if (showHiddenTables || !StringUtil.contains(hiddenTables, tableName, true)) {
                    // The internal table/model id
                    results.setValue("Id", row.get("id"));

                    // A description if available
                    results.setValue("Description", row.get("name"));

                    // The SQL table name by convention of this provider
                    results.setValue("TableName", tableName);

                    // The real table name used on the server
                    results.setValue("InternalTableName", row.get("model"));

                    // The catalog name of this connection
                    results.setValue("BaseCatalogName", catalogName);

                    // The schema name of this connection
                    results.setValue("BaseSchemaName", schemaName);

                    // Whether this is a real table
                    results.setValue("IsStandardTable", StringUtil.fromBoolean(StringUtil.isEqual(row.get("state"), "base")));

                    results.setValue("TableType", "TABLE");

                    // Write row to results
                    results.emitRow();
                }
                break;

            default:
                break;
        }
    }

}
