package IxriZa;

public class UpdateRecordCommand extends UpdateCommandBase implements Command {
    @Override
    public String getName() {
        return "";
    }

    @Override
    public void execute(Context ctx) throws ParseException2 {
        ConnectionInfo connInfo = (ConnectionInfo) ctx.getAttribute("connection");

        // Replace this command with an empty one when the check applies
        if (OdooUtils.checkJsonSupport(ctx, connInfo)) {
            ctx.delegate(new EmptyCommand(), ctx.getOutput());
            return;
        }

        prepare(ctx);
        Query query = (Query) ctx.getAttribute("query");
        Table table = query.getTable();

        SearchQuery whereQuery = new SearchQuery();
        try {
            whereQuery.configureGrouped(query, connInfo, this.localTime, this.dateFormats);
        } catch (Exception e) {
            throw ErrorMapper.toException(e,
                    new ErrorBuilder.Builder()
                            .withCode(393220)
                            .withCategory(ErrorCategory.SQL)
                            .withMessage(OdooErrors.instance, "Error evaluating update condition: " + StringUtils.getMessage(e))
                            .build());
        }

        // With no domain, or one without a single id condition, nothing can match, so report zero
        // affected rows and skip every request.
        if (whereQuery.getDomain() == null || whereQuery.getDomain().getValues("id") == null) {
            ctx.setValue("@affectedrows", "0");
            ctx.emitRow();
            return;
        }
        // Only the first "id" value is used; a non-numeric value becomes -1.
        int recordId = StringUtils.toInt(whereQuery.getDomain().getValues("id")[0].toString(), -1);

        // Unless ExpandReferences is set, the check is limited to one row.
        Row[] rows = OdooUtils.searchRecords(table.getName(),
                "id = " + recordId,
                (this.expandReferences ? "" : " LIMIT 1"), connInfo, this.expandReferences);

        // With no matching ids, report zero and send no update request.
        if (OdooUtils.uniqueIds(rows).isEmpty()) {
            ctx.setValue("@affectedrows", "0");
            ctx.emitRow();
            return;
        }

        RowSet catalog;
        try {
            catalog = new RowSet(connInfo.getColumns(null, null, table.getName()));
        } catch (Exception ce) {
            throw ErrorMapper.toException(ce);
        }

        bindFields(query.getStatement().getAssignments(), catalog, true);

        String modelName = nameConverter.convert(table.getName());
        RecordCall call = new RecordCall(modelName, recordId);

        XmlRpcRequest request = new XmlRpcRequest(call, null, "/xmlrpc/2/object");
        // The request is submitted before any result rows are emitted.
        ctx.execute(request, options);

        // One count row, then one row per matched record, each with the same id and that record's
        // id:multi.
        if (this.expandReferences) {
            ctx.setValue("@affectedrows", StringUtils.valueOf(rows.length));
            ctx.emitRow();

            for (MetadataRow row : rows) {
                ctx.setValue("id", StringUtils.valueOf(recordId));
                ctx.setValue("id:multi", row.get("id:multi"));
                ctx.emitRow();
            }
            return;
        }
        // Single case: count of one, then a row carrying the id.
        ctx.setValue("@affectedrows", "1");
        ctx.emitRow();
        ctx.setValue("id", StringUtils.valueOf(recordId));
        ctx.emitRow();
    }
}
