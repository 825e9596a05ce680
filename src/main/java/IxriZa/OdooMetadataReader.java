package IxriZa;

/**
 * Lists models as tables or views, optionally filtered by the connected user's group access rules.
 */
public class OdooMetadataReader implements JsonRowHandler, MetadataProvider {
	private ReadPhase accessMode;
	private PermissionsCache permissions;
	private String catalogName;
	private String schemaName;
	private boolean showParameterizedTables = false;
	private NameConverter nameConverter;
	private String language;
	/**
	 * These names are hidden unless ShowParameterizedTables is set. They are matched ignoring
	 * case.
	 */
	private final String[] excludedTableNames = new String[]{
			"calendar_alarm__manager",
			"forum_post",
			"ir_actions_act__window",
			"website_seo_metadata",
			"publisher__warranty_contract",
			"board_board",
			"hr_leave_report_calendar",
			"report_stock_quantity",
			"res_users_apikeys_show",
			"account_aged_payable",
			"account_aged_receivable",
			"account_multicurrency_revaluation",
			"account_code_mapping",
			"bank_rec_widget",
			"bank_rec_widget_line"};

	public OdooMetadataReader() {
	}

	@Override
	public void load(Context context) throws ParseException2 {
		Connection connection = (new ConnectionResolver(context)).resolve();
		OdooUtils.initConnection(context, connection);
		this.catalogName = connection.getCatalog();
		this.schemaName = connection.getSchema();
		this.permissions = this.getPermissionsCache(connection);
		this.showParameterizedTables = connection.getBoolean("ShowParameterizedTables", false);
		this.nameConverter = (NameConverter) context.getAttribute("nameconvert");
		this.language = connection.getProperty("Language");
		// Models are fetched only for table or view requests. Otherwise only the connection
		// settings are read.
		if (ColumnInfoFactory.isTableRequest(context) || ColumnInfoFactory.isViewRequest(context)) {
			this.fetchTables(context, connection);
		}

	}

	private void fetchTables(Context context, Connection connection) throws ParseException2 {
		// Permission checking is on unless CheckPermissions says otherwise.
		if (StringUtil.toBoolean(connection.getProperty("CheckPermissions"), true)) {
			this.fetchWithPermissions(context, connection);
		} else {
			this.fetchWithoutPermissions(context, connection);
		}

	}

	private void fetchWithPermissions(Context context, Connection connection) throws ParseException2 {
		JsonWriter request;
		int i;
		// Groups and access rules are loaded only while the cache needs it. Groups must be read
		// before rules, because each rule row is matched against the known groups.
		if (this.permissions.needsLoad()) {
			// readRow interprets each row by accessMode, so the mode must be set before each
			// request is sent.
			this.accessMode = ReadPhase.READ_USER_GROUPS;
			request = new JsonWriter();
			OdooUtils.writeLoginDomain(request, connection.getProperty("User"));
			request.put("/json/fields[0]", "group_ids", ValueType.STRING);
			this.sendRequest(context, connection, request, "json/2/res.users/search_read");
			this.accessMode = ReadPhase.READ_ACLS;
			request = new JsonWriter();

			for(i = 0; i < OdooUtils.PERMISSION_FIELDS.length; ++i) {
				request.put("/json/fields[" + i + "]", OdooUtils.PERMISSION_FIELDS[i], ValueType.STRING);
			}

			this.sendRequest(context, connection, request, "json/2/ir.model.access/search_read");
		}

		this.accessMode = ReadPhase.READ_SYSTEM_MODELS;
		request = new JsonWriter();

		for(i = 0; i < OdooUtils.DEFAULT_FIELDS.length; ++i) {
			request.put("/json/fields[" + i + "]", OdooUtils.DEFAULT_FIELDS[i], ValueType.STRING);
		}

		this.sendRequest(context, connection, request, "json/2/ir.model/search_read");
	}

	private void fetchWithoutPermissions(Context context, Connection connection) throws ParseException2 {
		this.accessMode = ReadPhase.READ_MODELS_UNCHECKED;
		JsonWriter request = new JsonWriter();

		for(int i = 0; i < OdooUtils.DEFAULT_FIELDS.length; ++i) {
			request.put("/json/fields[" + i + "]", OdooUtils.DEFAULT_FIELDS[i], ValueType.STRING);
		}

		this.sendRequest(context, connection, request, "json/2/ir.model/search_read");
	}

	private void sendRequest(Context context, Connection connection, JsonWriter request, String path) throws ParseException2 {
		OdooUtils.writeLang(request, this.language);
		HttpRequest fetcher = new HttpRequest(OdooUtils.buildRequest(connection, path), OdooUtils.createQuery(context, this, "/json", null), false);
		fetcher.setResponseHandler(new JsonResponseHandler());
		fetcher.setBody(request.toString());

		try {
			fetcher.execute();
		} catch (ParseException2 e) {
			// Request failures surface as non-retryable metadata errors.
			throw ErrorFactory.wrap(e, ErrorCategory.METADATA).setRetryable(false);
		}
	}

	/**
	 * One permission cache is kept per connection and created on first use, so later loads on the
	 * same connection reuse it.
	 */
	private PermissionsCache getPermissionsCache(Connection connection) throws ParseException2 {
		if (connection.getMetadataCache().get("_permissions_cache") == null) {
			connection.getMetadataCache().put("_permissions_cache", new PermissionsCache());
		}

		return (PermissionsCache) connection.getMetadataCache().get("_permissions_cache");
	}

	@Override
	public void readRow(Context context) throws ParseException2 {
		Row current = context.currentRow();
		switch(this.accessMode) {
			case READ_USER_GROUPS:
				for (String group : StringUtil.split(current.get("group_ids"), ",")) {
					this.permissions.addGroup(group);
				}

				return;
			case READ_ACLS: {
				// Both fields arrive comma-separated, and only the first part is used as the id. A
				// missing group id becomes an empty string.
				String modelId = StringUtil.split(current.get("model_id"), ",")[0];
				String groupId = StringUtil.defaultIfEmpty(StringUtil.split(current.get("group_id"), ",")[0], "");
				boolean canRead = StringUtil.toBoolean(current.get("perm_read"), false);
				boolean canCreate = StringUtil.toBoolean(current.get("perm_create"), false);
				boolean canWrite = StringUtil.toBoolean(current.get("perm_write"), false);
				boolean canUnlink = StringUtil.toBoolean(current.get("perm_unlink"), false);
				boolean canAlter = canCreate || canWrite || canUnlink;
				boolean groupKnown = this.permissions.hasGroup(groupId);
				// Only rules for the user's groups count. Readable plus any of create, write or
				// delete gives full access; readable alone gives read-only; unreadable rules are
				// ignored.
				if (groupKnown && canRead && canAlter) {
					this.permissions.addModel(modelId, canCreate, canWrite, canUnlink);
				} else if (groupKnown && canRead && !canAlter) {
					this.permissions.addReadOnly(modelId);
				}

				return;
			}
			case READ_SYSTEM_MODELS: {
				String id = current.get("id");
				// Models with write access are listed as TABLE with their insert, update and
				// delete flags. Read-only ones are listed as VIEW, and all others are skipped.
				boolean known = this.permissions.hasWriteAccess(id);
				// Models named _unknown are never listed.
				if (StringUtil.equalsIgnoreCase(current.get("model"), "_unknown")) {
					return;
				}

				if (known || this.permissions.hasReadAccess(id)) {
					String table = this.nameConverter.toTableName(current.get("model"));
					if (this.showParameterizedTables || !StringUtil.contains(this.excludedTableNames, table, true)) {
						context.setValue("Id", current.get("id"));
						context.setValue("Description", current.get("name"));
						context.setValue("TableName", table);
						context.setValue("InternalTableName", current.get("model"));
						context.setValue("BaseCatalogName", this.catalogName);
						context.setValue("BaseSchemaName", this.schemaName);
						context.setValue("IsStandardTable", StringUtil.fromBoolean(StringUtil.equalsIgnoreCase(current.get("state"), "base")));
						if (known) {
							context.setValue("TableType", "TABLE");
							context.setValue("IsInsertable", StringUtil.fromBoolean(this.permissions.canInsert(id)));
							context.setValue("IsUpdateable", StringUtil.fromBoolean(this.permissions.canUpdate(id)));
							context.setValue("IsDeletable", StringUtil.fromBoolean(this.permissions.canDelete(id)));
						} else {
							context.setValue("TableType", "VIEW");
						}

						context.addRow();
					}
				}

				return;
			}
			case READ_MODELS_UNCHECKED: {
				// Without checks, every model except _unknown and excluded names is listed as a
				// TABLE with no insert, update or delete flags.
				if (StringUtil.equalsIgnoreCase(current.get("model"), "_unknown")) {
					return;
				}

				String table = this.nameConverter.toTableName(current.get("model"));
				if (this.showParameterizedTables || !StringUtil.contains(this.excludedTableNames, table, true)) {
					context.setValue("Id", current.get("id"));
					context.setValue("Description", current.get("name"));
					context.setValue("TableName", table);
					context.setValue("InternalTableName", current.get("model"));
					context.setValue("BaseCatalogName", this.catalogName);
					context.setValue("BaseSchemaName", this.schemaName);
					context.setValue("IsStandardTable", StringUtil.fromBoolean(StringUtil.equalsIgnoreCase(current.get("state"), "base")));
					context.setValue("TableType", "TABLE");
					context.addRow();
				}
				break;
			}
			default:
		}
	}

	@Override
	public String getName() {
		return "";
	}
}
