package IxriZa;

import java.util.ArrayList;

/**
 * Builds one column metadata row per model field, plus an id:multi key when references are
 * expanded and a _label column per many2one reference.
 */
public class MetadataTableReader extends UpdateCommandBase implements MetadataProcessor, Command {

	@Override
	public String getName() { return ""; }

	private boolean allowComputedFields;
	private String catalogName;
	private String schemaName;
	boolean isView;
	boolean checkPermissions;
	ColumnInfo tableInfo;

	@Override
	public void initialize(Context context) throws ParseException2 {

		Connection connection = (Connection)context.getAttribute("connection");
		// With JSON support the other reader handles everything and prepare is never called.
		if (MetadataUtils.checkJsonSupport(context, connection)) {
			OdooMetadataReader2 odooMetadataReader = new OdooMetadataReader2();
			context.delegate(odooMetadataReader, context.getOutput());
			return;
		}
		
		prepare(context);

		String requestedTableName = nameConverter.unquoteName(columns.getParameters().getValue("TableName"));

		allowComputedFields = StringUtil.parseBoolean(options.get("AllowComputedFields"), false);
		catalogName = connection.getCatalog();
		schemaName = connection.getSchema();
		checkPermissions = connection.getBoolean("CheckPermissions", true);
		
		ArrayList<String> tables = new ArrayList<String>();
		// A null or empty TableName lists every model listed as a table, then every one listed as
		// a view, under their model names.
		if (!StringUtil.isNullOrEmpty(requestedTableName)) {
			tables.add(nameConverter.convert(requestedTableName));
		}
		else {			
			ColumnInfo[] models = null;
			ColumnInfo[] transientModels = null;
			try {
				models = connection.getTables("CData", "Odoo", null);
				transientModels = connection.getViews("CData", "Odoo", null);
			}
			catch (Exception e) {
				throw new ParseException2("OdooListColumns", StringUtil.getMessage(e), e);				
			}

			for (ColumnInfo m : models) {
				String tableName = nameConverter.convert(m.getName()); 
				tables.add(tableName);
			}

			for (ColumnInfo m : transientModels) {
				String tableName = nameConverter.convert(m.getName()); 
				tables.add(tableName);
			}
		}

		for (String table : tables) {

			TableIdentifier tableIdentifier = new TableIdentifier(table);
			ModelDescriptor descriptor = new ModelDescriptor(table, expandReferences);
			// processRow reads tableInfo and isView, so both must be set for each table
			// before its fields are added.
			tableInfo = ColumnInfoFactory.getDefinition(connection, nameConverter.toTableName(table), true);
			isView = StringUtil.isEqual(tableInfo.getType(), "VIEW");

			options.set("expandreferences", "false");
			XmlRpcRequest request = new XmlRpcRequest(tableIdentifier, descriptor, "/xmlrpc/2/object");

			Row[] response;		
			try {
				response = context.execute(request, options);
			}
			catch (ParseException2 e) {
				throw ErrorFactory.wrap(e, ErrorCategory.METADATA).setLogged(false);
			}
			
			StringUtil.sort(response, "field");

			// Needs at least one field row; the model name comes from the first.
			if (expandReferences)
				addPrimaryKeyColumn(response[0]);

			for (Row fieldDescriptor : response) {
				processRow(fieldDescriptor);
			}
		}
	}

	/* adds the client-side primary key column used when references are expanded */
	private void addPrimaryKeyColumn(Row firstRow) throws ParseException2 {

		columns.setValue("BaseCatalogName", catalogName);
		columns.setValue("BaseSchemaName", schemaName);
		columns.setValue("TableName", nameConverter.toTableName(firstRow.get("model")));
		columns.setValue("InternalTableName", firstRow.get("model"));
		columns.setValue("Description", "Client-side primary key generated when ExpandReferences is enabled");
		columns.setValue("DataTypeName", "string"); 
		// The generated key is read-only, never insertable, updateable or required.
		columns.setValue("IsKey", "true");
		columns.setValue("IsReadOnly", "true");
		columns.setValue("IsInsertable", "false");
		columns.setValue("IsUpdateable", "false");
		columns.setValue("IsRequired", "false");
		
		columns.setValue("ColumnName", "id:multi");
		columns.setValue("internalcolumnname", "id:multi");
		
		columns.setValue("DataSourceDataType", "char");
		columns.setValue("IsStandardColumn", "true");
			
		columns.addRow();
	}
						

	@Override
	public void processRow(Row row) throws ParseException2 {

		boolean isMany2One = false;
		boolean isId = false;
		String store = row.get("store");
		String tableName = nameConverter.toTableName(row.get("model"));

		//don't return computed (non-stored) fields unless enabled
		String requiredValue = row.get("required");
		// A missing store value counts as stored; unstored fields are skipped unless
		// AllowComputedFields is true.
		if (!allowComputedFields && !StringUtil.parseBoolean(store, true))
			return;

		boolean isReadOnly = StringUtil.toBoolean(row.get("readonly"), false);
				
		/* required fields are not reported as read-only */
		if (isReadOnly && StringUtil.toBoolean(requiredValue, false))
			isReadOnly = false; 
		
		columns.setValue("BaseCatalogName", catalogName);
		columns.setValue("BaseSchemaName", schemaName);
		columns.setValue("TableName", tableName);
		columns.setValue("InternalTableName", row.get("model"));

		columns.setValue("Description", row.get("string"));
		columns.setValue("DataTypeName", row.get("provider_type"));
		// Every column of a view is read-only.
		columns.setValue("IsReadOnly", StringUtil.fromBoolean(isView || isReadOnly));
		
		// Writable only when the table is not a view, the field is not read-only and the table's
		// own flag allows it; without CheckPermissions neither value is written.
		if (checkPermissions) {
			columns.setValue("IsInsertable", StringUtil.fromBoolean(!isView && !isReadOnly && StringUtil.toBoolean(tableInfo.getAttribute("IsInsertable"), false)));
			columns.setValue("IsUpdateable", StringUtil.fromBoolean(!isView && !isReadOnly && StringUtil.toBoolean(tableInfo.getAttribute("IsUpdateable"), false)));
		}
		// A missing required value becomes "false"; any other value passes through unchanged.
		columns.setValue("IsRequired", StringUtil.isNullOrEmpty(requiredValue) ? "false" : requiredValue);

		// With expanded references id:multi is the key, so no field is marked and isId stays false
		// for supportsOrderBy.
		if (!expandReferences) {
			isId = StringUtil.isEqual(row.get("field"), "id");
			columns.setValue("IsKey", StringUtil.fromBoolean(isId));
		}

		String columnName = row.get("field");		
		if (StringUtil.isEqual(columnName, "write_date")) {
			columns.setValue("other:IsTimeCheckColumn", "true");
			columns.setValue("other:CanOrderTimeCheckColumn", "true");
		}
		
		columns.setValue("ColumnName", columnName);
		columns.setValue("internalcolumnname", columnName);
		columns.setValue("DataSourceDataType", row.get("odoo_type"));

		columns.setValue("other:relation", row.get("relation"));
		
		/* a many2one reference also gets a _label column */
		if (!expandReferences) {
			String type = row.get("odoo_type");
			String relation = row.get("relation");

			if (!StringUtil.isNullOrEmpty(relation) && type.equals("many2one")) {
				isMany2One = true;
				
				String reference = "[" + nameConverter.toTableName(relation) + "].id";
				columns.setValue("References", reference);  
			}
		}
		
		String type = row.get("odoo_type");
		
		/* json, many2many, binary, text and one2many fields and the active flags
		 * get no ordering or filtering support */
		if (StringUtil.isEqual(type, "json") || StringUtil.isEqual(type, "many2many") || StringUtil.isEqual(type, "binary") || StringUtil.isEqual(type, "text")
				|| StringUtil.isEqual(type, "one2many")
				|| StringUtil.isEqual(columnName, "active") || StringUtil.isEqual(columnName, "x_active")) {
			//DO NOTHING
		} else {
			// Only the order and filter name get the suffix, e.g. "partner_id" becomes
			// "partner_id.id"; ColumnName was already written bare.
			if (StringUtil.isEqual(type, "many2one")) {
				columnName = columnName + ".id";
			}
			
			columns.setValue("other:SupportsOrderBy", MetadataUtils.supportsOrderBy(isId, columnName));
			
			// A missing searchable value means not filterable.
			if (StringUtil.toBoolean(row.get("searchable"), false)) {
				columns.setValue("other:filterable", "true");
				columns.setValue("other:filtername", columnName);
				columns.setValue("other:supportedoperators", MetadataUtils.getOperatorsForType(type)); 
			}
		}

		String isStandardColumn = MetadataUtils.negateBoolean(row.get("manual"));
		columns.setValue("IsStandardColumn", isStandardColumn);
		// The field's row is committed first, so its _label column follows it.
		columns.addRow();

		//add the <field>_label column for a many2one reference
		if (isMany2One) {
			// E.g. field "partner_id" adds "partner_id_label", a read-only string whose internal
			// name is the field itself.
			addColumnDefinition(tableName, row.get("model"), row.get("string"), "string", true, row.get("field") + "_label", 
					row.get("field"), "string", isStandardColumn);
		}
	}

	/**
	 * Columns added here are never insertable, updateable or required.
	 */
	private void addColumnDefinition(String tableName, String internalTableName, String description, String dataTypeName,
			boolean isReadOnly, String columnName, String internalColumnName, String dataSourceDataType, String isStandardColumn) throws ParseException2 {
		columns.setValue("BaseCatalogName", catalogName);
		columns.setValue("BaseSchemaName", schemaName);
		columns.setValue("TableName", tableName);
		columns.setValue("InternalTableName", internalTableName);

		columns.setValue("Description", description);
		columns.setValue("DataTypeName", dataTypeName);
		columns.setValue("IsReadOnly", StringUtil.fromBoolean(isReadOnly));
		columns.setValue("IsInsertable", "false");
		columns.setValue("IsUpdateable", "false");
		columns.setValue("IsRequired", "false");

		columns.setValue("ColumnName", columnName);
		columns.setValue("internalcolumnname", internalColumnName);
		columns.setValue("DataSourceDataType", dataSourceDataType);
		
		columns.setValue("IsStandardColumn", isStandardColumn);

		columns.addRow();		
	}
		
}
