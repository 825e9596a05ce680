package IxriZa;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * Inserts into the query target. A subquery target sends source rows in batches to the create
 * endpoint; otherwise one record built from the query values is sent. writeRow turns each response
 * into output rows.
 */
public class OdooWriter implements Executable, Command {
	private Vector<Row> results;
	private boolean useTemplate;
	private String tableName;
	private ArrayList<String> pendingIds;
	private Connection options;
	private boolean expandReferences;

	@Override
	public void execute(Context context) throws ParseException2 {
		ConnectionResolver resolver = new ConnectionResolver(context);
		options = resolver.resolve();
		Query query = resolver.getQuery();
		OdooUtils.initConnection(context, options);
		tableName = query.getTable().getName(); 

		expandReferences = options.getBoolean("ExpandReferences", false);
		RowSet rowSet = ColumnInfoFactory.getColumns(context, tableName);
		NameConverter converter = (NameConverter) context.getAttribute("nameconvert");
		String urlPath = converter.convert(tableName);
		// writeRow checks the same flag to choose between result rows and emitted fields.
		useTemplate = query.getTable().getSubquery() != null;
		if (useTemplate) {
			writeFromTable(context, options, query, urlPath, rowSet);
		}
		else {			
			writeFromQuery(context, options, query, rowSet, converter);
		}
	}

	private void writeFromQuery(Context context, Connection options, Query query, RowSet rowSet, NameConverter converter)
			throws ParseException2 {
		OdooSearchVisitor visitor = OdooUtils.newSearchVisitor(
				query, rowSet, 
				ColumnInfoFactory.getDefinition(
						options, tableName, true), 
				options.getProperty("OdooEdition"),
				options.getBoolean("_localtime", true), 
				options.getProperty("PreferredDateFormats")
		);
		visitor.setModelResolver(converter);
		visitor.setLocalTime(true);
		visitor.setConnection(options);
		visitor.parse();
		String searchString = visitor.getRequestPath();  		

		// Generate JSON input.
		JsonBuilder json = new JsonBuilder();  		
		// Single-record mode always writes its values at index 0 of vals_list.
		OdooUtils.writeFieldValues(json, visitor.getFieldValues(), options, false, "/json/vals_list[0]");  		

		// Send the HTTP request.
		postJson(context, options, searchString, json);			
	}

	private void writeFromTable(Context context, Connection options, Query query, String urlPath, RowSet rowSet) throws ParseException2 {
		// Get source table.
		String source = query.getTable().getSubquery().getName();
		Database database = options.getDatabase();
		DataSet reader;
		try {
			// Names containing "#TEMP" in any case are read through fetchResult. Other names are
			// parsed as table references and queried.
			if (StringUtil.containsAny(source, "#TEMP", true)) {
				reader = OdooUtils.fetchResult(database, source);
			}
			else {
				reader = database.query(TableRef.parse(source).getName());
			}
		}
		catch (Exception e) {
			throw ErrorFactory.wrap(e);
		}
		// Read each row...
		String[] names = reader.getColumnNames();
		ArrayList<String[]> headers = new ArrayList<String[]>();
		ArrayList<String[]> rows = new ArrayList<String[]>();
		try {
			while (reader.next()) {
				String[] row = new String[names.length];
				for (int i = 0; i < names.length; ++i) {
					row[i] = reader.getString(i);
				}
				// One headers entry is added per row, all the same names array. Its size therefore
				// matches rows, and an empty list means the source had no rows.
				headers.add(names);
				rows.add(row);
			}
		}
		finally {
			// Runs even when reading fails, so the reader is always closed.
			reader.close();
		}

		// Write each batch...
		writeBatches(context, options, urlPath, rowSet, database, headers, rows);
	}

	private void writeRowValues(JsonBuilder json, String[] headers, String[] row, RowSet rowSet, int rowIndex, String edition, boolean localtime,
			String dtformats) throws ParseException2 {
		// rowIndex counts within the current batch, not overall. With BatchSize 2, the third
		// source row is written as vals_list[0].
		String baseKey = "/json/vals_list[" + rowIndex + "]";
		for (int col = 0; col < headers.length; ++col) {
			String columnName = headers[col]; 
			String val = row[col];
			RangeVariable colInfo = rowSet.getColumn(columnName);

			String fieldName = colInfo.getAttribute("internalcolumnname");
			// The internal column name wins when set; otherwise the column name is the field name.
			fieldName = StringUtil.defaultIfEmpty(fieldName, columnName);  
						
			String fieldType = colInfo.getAttribute("DataSourceDataType");    					    					    				    				
			int sqlType = colInfo.getType();
			String key = null;
			try {
				// A one2many column fails the whole write, reported with the column and row.
				if (StringUtil.equalsIgnoreCase(fieldType, "one2many")) {
					throw ExceptionFactory.create(393220, ErrorCategory.SQL, "Writing to one2many fields is not currently supported");
				} 
				// An empty value is written as is with the scalar type, skipping conversion and
				// the many2many split.
				if (StringUtil.isEmpty(val)) {
					key = baseKey + "/" + fieldName;
					json.put(key, val, ColumnInfoFactory.valueTypeFor(sqlType, ValueType.STRING));
				}
				else {
					if (StringUtil.equalsIgnoreCase(fieldType, "many2many")) {
						// Detect many2many.
						String[] ids = StringUtil.split(val, ',');
						for (int i = 0; i < ids.length; ++i) {
							String id = ids[i]; 
							key = baseKey + "/" + fieldName + "[" + i + "]";
							json.put(key + "[0]", "4", ValueType.NUMBER); 
							json.put(key + "[1]", id, ValueType.NUMBER); 
							json.put(key + "[2]", "0", ValueType.NUMBER); 
						}
					}
					else {
						key = baseKey + "/" + fieldName;
						json.put(key, OdooUtils.convertValue(val, sqlType, localtime, dtformats, edition).toString(), ColumnInfoFactory.valueTypeFor(sqlType, ValueType.STRING));
					}														
				}    						
			}
			catch (Exception e) {								
				// The row in this message is the batch-relative index, not the source row number.
				throw ErrorFactory.wrap(e, new ErrorBuilder("Error with field " + columnName + " at row " + rowIndex + ": " + StringUtil.getMessage(e)));
			}
		}    								    	
	}

	private void writeBatches(Context context, Connection conn,
			String urlPath, RowSet rowSet, Database database,
			ArrayList<String[]> headers,
			ArrayList<String[]> rows) throws ParseException2 {
		JsonBuilder json;
		// Endpoint that creates the records.
		String searchString = StringUtil.format("json/2/{0}/create", urlPath);

		int rowCount, batchSize;
		results = new Vector<Row>();  
		pendingIds = new ArrayList<String>();

		// Batch size.
		batchSize = conn.getInt("BatchSize", 0);
		if (batchSize <= 0 || batchSize > 10000) {
			batchSize = 10000;
		}		

		// Read each row...
		rowCount = 0;

		// No rows supplied.
		if (headers.isEmpty()) {
			RangeVariable idFields[] = OdooUtils.getIdFields(expandReferences, rowSet);  									
			ColumnInfoFactory.writeResults(idFields, database, results);
			return;
		}

		// Setup
		String edition = conn.getProperty("OdooEdition");
		boolean localtime = conn.getBoolean("_localtime", true);
		String dtformats = conn.getProperty("PreferredDateFormats");

		// Format each row as a json sub-object and construct into the final json string. 
		json = new JsonBuilder();
		for (int rowIndex = 0; rowIndex < headers.size(); ++rowIndex) {
			writeRowValues(json, headers.get(rowIndex), rows.get(rowIndex), rowSet, rowCount, 
					edition, localtime, dtformats);

			rowCount += 1;

			// Once a batch is full it is sent, and a fresh builder plus counter restart the index
			// at 0.
			if (rowCount == batchSize) {
				postJson(context, conn, searchString, json);
				json = new JsonBuilder();  
				rowCount = 0;
			} 

		} 

		// Sends the partial last batch. For example, 25 rows with BatchSize 10 give sends of 10,
		// 10 and 5.
		if (rowCount > 0) {
			postJson(context, conn, searchString, json);
		}    							

		// Expand the created records.
		if (expandReferences && !pendingIds.isEmpty()) {
			// Expand.
			Row[] rowss = OdooUtils.searchRecords(tableName, 
					OdooUtils.buildIdInClause(pendingIds), "", conn, true);

			// Map each id to its rows.
			HashMap<String, ArrayList<Row>> ref = new HashMap<String, ArrayList<Row>>();
			// Rows are grouped by id, since one id can come back as several rows.
			for (int i = 0; i < rowss.length; ++i) {
				String id = rowss[i].get("id");
				if (!ref.containsKey(id)) {
					ref.put(id, new ArrayList<Row>());
				}
				ArrayList<Row> list = ref.get(id);
				list.add(rowss[i]);
			}    				

			for (int i = 0; i < pendingIds.size(); ++i) {
				String id = pendingIds.get(i);

				// Add each ID.
				ArrayList<Row> list = ref.get(id);
				// Each pending id gets one result row per fetched row, carrying that row's
				// id:multi; an id with no fetched rows (created archived) is skipped.
				for (int j = 0; list != null && j < list.size(); ++j) {
					Row row = newRow(context, id);
					row.set("id:multi", list.get(j).get("id:multi"));
					results.add(row);
				}
			}
		}    		
		RangeVariable idFields[] = OdooUtils.getIdFields(expandReferences, rowSet);
		ColumnInfoFactory.writeResults(idFields, database, results);
	}

	private void postJson(Context context, Connection conn, String search, JsonBuilder json) throws ParseException2 {
		// The language is added to every request body just before it is sent.
		OdooUtils.writeLang(json, conn.getProperty("Language"));
		HttpRequest request = new HttpRequest(OdooUtils.buildRequest(conn, search), OdooUtils.createQuery(context, this, "/json", null), false);
		request.setResponseHandler(new JsonResponseHandler());
		request.setBody(json.toString());
		request.execute();			
	}

	@Override
	public void writeRow(Context context) throws ParseException2 {
		// The response's "json" field holds the created id. An empty value means the create
		// failed.
		String id = context.currentRow().get("json");   		
		boolean created = !StringUtil.isEmpty(id);
		if (useTemplate) {
			if (created) {
				if (expandReferences) {
					pendingIds.add(id);
				} 
				else {
					results.add(newRow(context, id));
				}
			}
			// Error:
			else {
				// In batch mode a failed create becomes a Success=false row rather than an
				// exception.
				Row row = new Row();
				row.set("Success", "false");
				row.set("ErrorMessage", "Failed to insert");
				results.add(row);
			}
		}
		else {   			
			if (created) {
				if (!expandReferences) {
					// A count row is emitted first, then one row carrying the id.
					context.setValue("@affectedrows", "1");
					context.emitRow();				
					context.setValue("id", id);
					context.emitRow();
				} else {
					// With expansion, the count is the number of rows found for the id, and each
					// found row is emitted with its id:multi; a record created archived is found by
					// no search, and counts once, without id:multi.
					Row[] rows = OdooUtils.searchRecords(tableName, "id = " + id, "", options, true);
					context.setValue("@affectedrows", StringUtil.valueOf(Math.max(rows.length, 1)));
					context.emitRow();
					for (Row row : rows.length > 0 ? rows : new Row[] {new Row()}) {
						context.setValue("id", id);
						context.setValue("id:multi", row.get("id:multi"));
						context.emitRow();						
					}
				} 
			} 
			else {
				context.setValue("@affectedrows", "0");
				context.emitRow();
			}
		}			
	}

	/**
	 * Batch-mode success rows always report one affected row.
	 */
	private static Row newRow(Context context, String id) throws ParseException2 {
		Row row = new Row();
		row.set("AffectedRows", "1");
		row.set("id", id);
		row.set("Success", "true");
		return row;
	}

	@Override
	public String getName() {
		return "";
	}

}
