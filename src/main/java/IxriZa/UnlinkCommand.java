package IxriZa;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * Deletes either the single record found by the query's search, or every id read from the table
 * named by the model reference.
 */
public class UnlinkCommand implements Command {
    @Override
    public void execute(final Context context) throws ParseException2 {
        final ConnectionResolver resolver = new ConnectionResolver(context);
        final Connection connection = resolver.resolve();
        final Query query = resolver.getQuery();
        OdooUtils.initConnection(context, connection);
        final Table modelRef = query.getTable();
        final String name = modelRef.getName();
        final NameConverter nameConverter = (NameConverter)context.getAttribute("nameconvert");
        final String convertedName = nameConverter.convert(name);
        final RowSet rowSet = ColumnInfoFactory.getColumns(context, name);
        final boolean expandReferences = connection.getBoolean("ExpandReferences", false);
        if (modelRef.getSubquery() != null) {
            this.unlinkFromTable(connection, query, convertedName, rowSet, expandReferences);
        }
        else {
            this.unlinkSingle(context, connection, query, name, nameConverter, rowSet, expandReferences);
        }
    }
    
    /**
     * Ids are written as JSON strings in list order. An empty list adds no ids.
     */
    private JsonWriter buildIdsJson(final ArrayList<String> list) throws ParseException2 {
        final JsonWriter jsonWriter = new JsonWriter();
        for (int i = 0; i < list.size(); ++i) {
            jsonWriter.put("/json/ids[" + i + "]", list.get(i), ValueType.STRING);
        }
        return jsonWriter;
    }
    
    private String sendRequest(final Connection connection, final String path, final JsonWriter jsonWriter) throws ParseException2 {
        // The language must be added before the writer is serialized into the body below. The raw
        // response text is returned.
        OdooUtils.writeLang(jsonWriter, connection.getProperty("Language"));
        final HttpRequest call = new HttpRequest(OdooUtils.buildRequest(connection, path), null, true);
        call.setResponseHandler(new JsonResponseHandler());
        call.setBody(jsonWriter.toString());
        call.execute();
        return call.getResult();
    }
    
    /**
     * Deletes only when the search yields exactly one id. Zero or several ids report 0 affected
     * rows and send no request. The id is searched again so expanded references give one output
     * row per matching record.
     */
    private void unlinkSingle(final Context context, final Connection connection, final Query query, final String model, final NameConverter modelResolver, final RowSet rowSet, final boolean expandReferences) throws ParseException2 {
        final ColumnInfo columnSpec = ColumnInfoFactory.getDefinition(connection, model, true);
        final OdooSearchVisitor visitor = OdooUtils.newSearchVisitor(query, rowSet, columnSpec, connection.getProperty("OdooEdition"), connection.getBoolean("_localtime", true), connection.getProperty("PreferredDateFormats"));
        visitor.setModelResolver(modelResolver);
        visitor.setConnection(connection);
        visitor.parse();
        final ArrayList<String> idValues = OdooUtils.collectIdFields(visitor.getFilterMap(), visitor.getOperators());
        if (idValues.size() != 1) {
            context.setValue("@affectedrows", "0");
            context.emitRow();
            return;
        }
        final Row[] searchRecords = OdooUtils.searchRecords(model, "id = " + idValues.get(0), "", connection, expandReferences);
        final ArrayList<String> uniqueIds = OdooUtils.uniqueIds(searchRecords);
        if (uniqueIds.isEmpty()) {
            context.setValue("@affectedrows", "0");
            context.emitRow();
            return;
        }
        final JsonWriter idsJson = this.buildIdsJson(uniqueIds);
        final String response = this.sendRequest(connection, visitor.getRequestPath(), idsJson);
        final String id = uniqueIds.get(0);
        // A response that is not a recognizable boolean counts as failure through the default
        // false.
        if (StringUtil.toBoolean(response, false)) {
            if (expandReferences) {
                context.setValue("@affectedrows", StringUtil.valueOf(searchRecords.length));
                context.emitRow();
                for (final Row row : searchRecords) {
                    context.setValue("id", id);
                    context.setValue("id:multi", row.getValue("id:multi"));
                    context.emitRow();
                }
            }
            else {
                context.setValue("@affectedrows", "1");
                context.emitRow();
                context.setValue("id", id);
                context.emitRow();
            }
        }
        else {
            context.setValue("@affectedrows", "0");
            context.emitRow();
        }
    }
    
    private void unlinkFromTable(final Connection connection, final Query query, final String modelName, final RowSet rowSet, final boolean expandReferences) throws ParseException2 {
        final String name = query.getTable().getSubquery().getName();
        final Database database = connection.getDatabase();
        final ArrayList<String> list = new ArrayList<>();
        DataSet tablePage;
        try {
            // Names starting with "#TEMP" are read as stored results. Other names open a cursor on
            // the parsed table name. Column 0 holds the id, and empty ids are skipped.
            if (StringUtil.startsWith(name, "#TEMP", true)) {
                tablePage = OdooUtils.fetchResult(database, name);
            }
            else {
                tablePage = database.query(TableRef.parse(name).getName());
            }
        }
        catch (Exception ex) {
            throw ErrorFactory.wrap(ex);
        }
        try {
            while (tablePage.next()) {
                final String id = tablePage.getString(0);
                if (!StringUtil.isEmpty(id)) {
                    list.add(id);
                }
            }
        }
        finally {
            // Closes the cursor even when reading throws.
            if (tablePage != null) {
                tablePage.close();
            }
        }
        this.unlinkIds(connection, query, modelName, list, database, rowSet, expandReferences);
    }
    
    private void unlinkIds(final Connection connection, final Query query, final String modelName, final ArrayList<String> list, final Database database, final RowSet rowSet, final boolean expandReferences) throws ParseException2 {
        final Vector<Row> vector = new Vector<>();
        final String name = query.getTable().getName();
        // A missing, zero, negative or oversized BatchSize falls back to 10000. Example: 25000 ids
        // go out as batches of 10000, 10000 and 5000.
        int batchSize = connection.getInt("BatchSize", 0);
        if (batchSize <= 0 || batchSize > 10000) {
            batchSize = 10000;
        }
        // With nothing to delete, an empty result set is still written.
        if (list.isEmpty()) {
            ColumnInfoFactory.writeResults(OdooUtils.getIdFields(expandReferences, rowSet), database, vector);
            return;
        }
        // The search uses the query's model name, while the unlink path below uses the converted
        // name.
        final Row[] searchRecords = OdooUtils.searchRecords(name, OdooUtils.buildIdInClause(list), "", connection, expandReferences);
        final ArrayList<String> uniqueIds = OdooUtils.uniqueIds(searchRecords);
        if (uniqueIds.isEmpty()) {
            ColumnInfoFactory.writeResults(OdooUtils.getIdFields(expandReferences, rowSet), database, vector);
            return;
        }
        final String unlinkPath = StringUtil.format("json/2/{0}/unlink", modelName);
        final HashMap<String, ArrayList<Row>> rowsById = new HashMap<>();
        // Groups records by id so that, with expanded references, each deleted id reports one row
        // per record.
        if (expandReferences) {
            for (int i = 0; i < searchRecords.length; ++i) {
                final String value = searchRecords[i].getValue("id");
                if (!rowsById.containsKey(value)) {
                    rowsById.put(value, new ArrayList<>());
                }
                rowsById.get(value).add(searchRecords[i]);
            }
        }
        for (int j = 0; j < uniqueIds.size(); j += batchSize) {
            final int min = Math.min(j + batchSize, uniqueIds.size());
            final ArrayList<String> batch = new ArrayList<>();
            for (int k = j; k < min; ++k) {
                batch.add(uniqueIds.get(k));
            }
            boolean success = false;
            String errorMessage = null;
            // A failing batch does not stop later batches. Every id in it is reported as failed
            // with the exception message.
            try {
                final String response = this.sendRequest(connection, unlinkPath, this.buildIdsJson(batch));
                success = StringUtil.toBoolean(response, false);
            }
            catch (ParseException2 ex) {
                errorMessage = StringUtil.getMessage(ex);
            }
            for (int l = 0; l < batch.size(); ++l) {
                final String id = batch.get(l);
                if (expandReferences) {
                    final ArrayList<Row> rows = rowsById.get(id);
                    for (int n = 0; n < rows.size(); ++n) {
                        this.addResult(vector, id, rows.get(n).getValue("id:multi"), success, errorMessage);
                    }
                }
                else {
                    this.addResult(vector, id, null, success, errorMessage);
                }
            }
        }
        ColumnInfoFactory.writeResults(OdooUtils.getIdFields(expandReferences, rowSet), database, vector);
    }
    
    /**
     * Failure rows carry only Success and ErrorMessage, not the id. A false response without an
     * exception gives the plain "Failed to delete".
     */
    private void addResult(final Vector<Row> vector, final String id, final String multiId, final boolean success, final String errorMessage) throws ParseException2 {
        final Row row = new Row();
        if (success) {
            row.setValue("AffectedRows", "1");
            row.setValue("id", id);
            if (!StringUtil.isEmpty(multiId)) {
                row.setValue("id:multi", multiId);
            }
            row.setValue("Success", "true");
        }
        else {
            row.setValue("Success", "false");
            row.setValue("ErrorMessage", StringUtil.isEmpty(errorMessage) ? "Failed to delete" : ("Failed to delete: " + errorMessage));
        }
        vector.add(row);
    }
    
    @Override
    public String getName() {
        return "";
    }
}
