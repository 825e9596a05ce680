package IxriZa;

public class UpdateRecordCommand extends MetadataTask implements MetadataEmitter {
    @Override
    public String getPrefix() {
        return "";
    }

    @Override
    public void execute(ExecutionContext ctx) throws ProcessException {
        ConnectionInfo connInfo = (ConnectionInfo) ctx.getAttribute("connection");

        // Replace this command with an empty one when the check applies
        if (UpdateHelper.checkJsonSupport(ctx, connInfo)) {
            ctx.submit(new EmptyCommand(), ctx.getTarget());
            return;
        }

        prepare(ctx);
        Query query = (Query) ctx.getAttribute("query");
        Table table = query.getTable();

        SearchQuery whereQuery = new SearchQuery();
        try {
            whereQuery.configureGrouped(query, connInfo, this.conditionArgs, this.conditionOptions);
        } catch (Exception e) {
            throw ErrorMapper.toException(e,
                    new ErrorBuilder.Builder()
                            .code(393220)
                            .category(ErrorCategory.DATA_SOURCE)
                            .message(OdooErrors.instance, "Error evaluating update condition: " + StringUtils.messageOf(e))
                            .build());
        }

        // With no domain nothing can match, so report zero affected rows and skip every request.
        if (whereQuery.getDomain() == null) {
            ctx.setValue("@affectedrows", "0");
            ctx.nextRow();
            return;
        }
        // Only the first "id" value is used; a non-numeric value becomes -1.
        int almIndex = StringUtils.toInt(whereQuery.getDomain().getValues("id")[0].toString(), -1);

        // Unless multiple is set, the check is limited to one row.
        MetadataRow[] rows = UpdateHelper.checkRequest(table.getName(),
                "id = " + almIndex,
                (this.multiple ? "" : " LIMIT 1"), connInfo, this.multiple);

        // With no matching ids, report zero and send no update request.
        if (UpdateHelper.uniqueIds(rows).isEmpty()) {
            ctx.setValue("@affectedrows", "0");
            ctx.nextRow();
            return;
        }

        RowSet updateRecord;
        try {
            updateRecord = new RowSet(connInfo.getColumns(null, null, table.getName()));
        } catch (Exception ce) {
            throw ErrorMapper.toException((Throwable) ce);
        }

        bindFields(table.getFields(), updateRecord, true);

        String modelName = modelMapper.toModelName(table.getName());
        RecordCall getRequest = new RecordCall(modelName, almIndex);

        MetadataRequest almRequest = new MetadataRequest(getRequest, null, "/xmlrpc/2/object");
        // The request is submitted before any result rows are emitted.
        ctx.submit(almRequest, target);

        // One count row, then one row per matched record, each with the same id and that record's
        // id:multi.
        if (this.multiple) {
            ctx.setValue("@affectedrows", StringUtils.valueOf(rows.length));
            ctx.nextRow();

            for (MetadataRow row2 : rows) {
                ctx.setValue("id", StringUtils.valueOf(almIndex));
                ctx.setValue("id:multi", row2.get("id:multi"));
                ctx.nextRow();
            }
            return;
        }
        // Single case: count of one, then a row carrying the id.
        ctx.setValue("@affectedrows", "1");
        ctx.nextRow();
        ctx.setValue("id", StringUtils.valueOf(almIndex));
        ctx.nextRow();
    }
}
