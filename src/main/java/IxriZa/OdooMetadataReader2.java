package IxriZa;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * Emits one metadata row per column, for a single named table or for every table and then every
 * view.
 */
public class OdooMetadataReader2 implements ItemCallback, Command {

  private boolean allowComputed;

  private boolean expandReferences;

  private String catalogName;

  private String schemaName;

  private String tableName;

  private NameConverter nameConverter;

  private List<Row> fields;

  boolean isView;

  boolean checkPermissions;

  ColumnInfo table;


  @Override
  public void execute(Context context) throws ParseException2 {
    ConnectionResolver resolver = new ConnectionResolver(context);
    Connection conn = resolver.resolve();
    OdooUtils.initConnection(context, conn);

    // Defaults: computed fields are excluded, references are not expanded, and permissions are
    // checked unless turned off.
    catalogName = conn.getCatalog();
    schemaName = conn.getSchema();
    allowComputed = conn.getBoolean("AllowComputedFields", false);
    expandReferences = conn.getBoolean("ExpandReferences", false);
    checkPermissions = conn.getBoolean("CheckPermissions", true);

    // The nameconvert attribute must be set. Every display and source name conversion below
    // depends on it.
    nameConverter = (NameConverter) context.getAttribute("nameconvert");

    // Prepare the list of tables.
    String tableName = context.getParameters().getValue("TableName");
    ArrayList itables = new ArrayList();

    // A given TableName is converted from its display name. Otherwise, all tables are listed
    // first, then all views.
    if (!StringUtil.isNullOrEmpty(tableName)) {
      itables.add(nameConverter.convert(tableName));
    }
    else {
      ColumnInfo[] tables;
      ColumnInfo[] views;
      try {
        tables = conn.getTables("CData", "Odoo", null);
        views = conn.getViews("CData", "Odoo", null);
      }
      catch (Exception e) {
        throw ErrorFactory.wrap(e);
      }

      for (int i = 0; i < tables.length; i++) {
        itables.add(nameConverter.convert(tables[i].getName()));
      }

      for (int i = 0; i < views.length; i++) {
        itables.add(nameConverter.convert(views[i].getName()));
      }
    }

    // Get the fields of every table and write their column metadata.

    Iterator iter = itables.iterator();
    while (iter.hasNext()) {
      String itableName = (String) iter.next();

      // tableName, table, isView and fields are per-table state read by collectField and addField.
      // They must be set before addColumns runs.
      this.tableName = itableName;
      table = ColumnInfoFactory.getDefinition(conn, nameConverter.toTableName(itableName), true);
      isView = StringUtil.equalsIgnoreCase(table.getType(), "VIEW");
      // A fresh list per table. collectField appends one row per returned item into it.
      fields = new ArrayList();

      addColumns(context, conn, itableName);

      // Fields are copied to an array so they can be sorted. Output follows the sorted order.
      Row[] fields0 = new Row[fields.size()];
      for (int i = 0; i < fields.size(); i++)
        fields0[i] = fields.get(i);

      StringUtil.sort(fields0, "field");

      // With ExpandReferences, the synthetic key row is written before all sorted fields, and
      // addField then writes no IsKey.
      if (expandReferences)
        addPrimaryKey(itableName, context);

      for (Row field : fields0) {
        addField(field, context);
      }
    }
  }


  private void addColumns(Context context, Connection conn, String tableName) throws ParseException2 {
    JsonWriter attributes = new JsonWriter();
    for (int i = 0; i < OdooUtils.FIELD_ATTRIBUTES.length; i++) {
      // Attribute names form a 0-based JSON string array under /json/attributes.
      attributes.put("/json/attributes[" + i + "]", OdooUtils.FIELD_ATTRIBUTES[i], ValueType.STRING);
    }
    
    OdooUtils.writeLang(attributes, conn.getProperty("Language"));

    Hashtable xsd = new Hashtable();
    // Each top-level JSON child is mapped to an element named field.
    xsd.put("/json/*", "field");
    
    JsonTransform transform = OdooUtils.createQuery(context, this, "/json/*", null);
    transform.setElementMap(xsd);

    // For table T, the request path is json/2/T/fields_get.
    HttpRequest request = OdooUtils.buildRequest(conn, StringUtil.format("json/2/{0}/fields_get", tableName));

    HttpRequest metadataRequest = new HttpRequest(request, transform, false);
    metadataRequest.setResponseHandler(new JsonResponseHandler());
    metadataRequest.setBody(attributes.toString());

    try {
      metadataRequest.execute();
    }
    catch (ParseException2 e) {
      // Metadata failures are marked not retryable.
      throw ErrorFactory.wrap(e, ErrorCategory.METADATA).setRetryable(false);
    }
  }


  @Override
  public void collectField(Context context) throws ParseException2 {
    Row v = context.currentRow();
    Row r = new Row();
    // The copy ignores case, so later lookups such as field.get("type") match keys in any case.
    r.setIgnoreCase(true);

    StringUtil.copyRow(v, r, false);
    fields.add(r);
  }


  private void addPrimaryKey(String itableName, Context context) throws ParseException2 {
    context.setValue("BaseCatalogName", catalogName);
    context.setValue("BaseSchemaName", schemaName);
    context.setValue("TableName", nameConverter.toTableName(itableName));
    context.setValue("InternalTableName", itableName);

    // The synthetic column id:multi maps to internal id. It is read-only and filterable only with
    // = and IN.
    context.setValue("Description", "Client-side primary key generated when ExpandReferences is enabled");
    context.setValue("DataTypeName", "string");
    context.setValue("IsKey", "true");
    context.setValue("IsReadOnly", "true");
    context.setValue("IsInsertable", "false");
    context.setValue("IsUpdateable", "false");
    context.setValue("IsRequired", "false");
    context.setValue("ColumnName", "id:multi");
    context.setValue("internalcolumnname", "id");
    context.setValue("DataSourceDataType", "char");
    context.setValue("other:filterable", "true");
    context.setValue("other:filtername", "id");
    context.setValue("other:supportedoperators", "=,IN");
    context.setValue("other:isCaseInsensitiveEligible", "false");
    context.setValue("IsStandardColumn", "true");
    context.emitRow();
  }


  private void addField(Row field, Context context) throws ParseException2 {
    String name = field.get("field");
    // Rows without a field name produce no output.
    if (StringUtil.isNullOrEmpty(name))
      return;

    String type = field.get("type");
    String datatype = OdooUtils.getDataType(type, expandReferences);

    String desc = field.get("string");
    String required = field.get("required");
    String readonly = field.get("readonly");

    boolean isReadOnly = StringUtil.toBoolean(readonly, false);

    // a required field is not reported as read-only
    if (isReadOnly && StringUtil.toBoolean(required, false))
      isReadOnly = false;

    String store = field.get("store");
    String ref = field.get("relation");

    boolean isFK = false;
    boolean isKey = false;

    String tableName0 = nameConverter.toTableName(tableName);

    // A missing store counts as true. With computed fields disallowed, a field whose store is
    // false gets neither its row nor a label row.
    if (!allowComputed && !StringUtil.parseBoolean(store, true))
      return;

    context.setValue("BaseCatalogName", catalogName);
    context.setValue("BaseSchemaName", schemaName);
    context.setValue("TableName", tableName0);
    context.setValue("InternalTableName", tableName);

    context.setValue("Description", desc);
    context.setValue("DataTypeName", datatype);
    // Every column of a view is read-only.
    context.setValue("IsReadOnly", StringUtil.fromBoolean(isView || isReadOnly));

    // The permission columns are omitted entirely when checkPermissions is off. When on, both need
    // a non-view table, a writable field and the table's own flag.
    if (checkPermissions) {
      context.setValue("IsInsertable", StringUtil.fromBoolean(!isView && !isReadOnly && StringUtil.toBoolean(table.getAttribute("IsInsertable"), false)));
      context.setValue("IsUpdateable", StringUtil.fromBoolean(!isView && !isReadOnly && StringUtil.toBoolean(table.getAttribute("IsUpdateable"), false)));
    }

    // An empty required becomes false. Any other value passes through unchanged.
    context.setValue("IsRequired", StringUtil.isNullOrEmpty(required) ? "false" : required);
    if (!expandReferences) {
      // Only a field named id, in any case, becomes the key. Under ExpandReferences the synthetic
      // row carries the key instead.
      isKey = StringUtil.equalsIgnoreCase(name, "id");
      context.setValue("IsKey", StringUtil.fromBoolean(isKey));
    }

    String column0 = name;
    if (StringUtil.equalsIgnoreCase(column0, "write_date")) {
      context.setValue("other:IsTimeCheckColumn", "true");
      context.setValue("other:CanOrderTimeCheckColumn", "true");
    }
    // ColumnName is set before the many2one suffix is added. For partner_id, ColumnName stays
    // partner_id, while filtername becomes partner_id.id.
    context.setValue("ColumnName", column0);
    context.setValue("internalcolumnname", column0);
    context.setValue("DataSourceDataType", type);
    context.setValue("other:relation", ref);

    boolean isAggregate = OdooUtils.isJsonField(type);
    if (isAggregate){
      context.setValue("other:aggregate", "/json/" + column0);
    }

    if (StringUtil.equalsIgnoreCase(type, "many2one")){
      if(!StringUtil.isNullOrEmpty(ref)){
        // A relation R becomes References [display name of R].id. An empty relation writes no
        // References.
        context.setValue("References", "[" + nameConverter.toTableName(ref) + "].id");
      }

      isFK = true;
      column0 += ".id";
    }

    // Ordering and filter metadata are skipped for JSON aggregate, many2many, binary, text and
    // one2many types, and for columns named active or x_active.
    if (!isAggregate && !StringUtil.equalsIgnoreCase(type, "many2many") && !StringUtil.equalsIgnoreCase(type, "binary") && !StringUtil.equalsIgnoreCase(type, "text") && !StringUtil.equalsIgnoreCase(type, "one2many") && !StringUtil.equalsIgnoreCase(column0, "active") && !StringUtil.equalsIgnoreCase(column0, "x_active")) {

      context.setValue("other:SupportsOrderBy", OdooUtils.supportsOrderBy(isKey, column0));

      String searchable = field.get("searchable");
      // Filter metadata is written only when searchable is true.
      if (StringUtil.toBoolean(searchable, false)) {
        context.setValue("other:filterable", "true");
        context.setValue("other:filtername", column0);
        context.setValue("other:supportedoperators", OdooUtils.getOperatorsForType(type));
      }
    }

    String isCustom = field.get("manual");
    String isStandardColumn = OdooUtils.negateBoolean(isCustom);
    context.setValue("IsStandardColumn", isStandardColumn);

    context.emitRow();

    // A many2one field also gets a read-only string column named field name plus _label, written
    // right after its own row. For partner_id this is partner_id_label, with internal name
    // partner_id.
    if (isFK) {
      writeColumn(tableName0, tableName, desc, "string", true, name + "_label", name, "string", isStandardColumn, context);
    }
  }



  private void writeColumn(
      String tableName,
      String internalTableName,
      String desc,
      String datatype,
      boolean isReadOnly,
      String columnName,
      String internalColumnName,
      String dataSourceDataType,
      String isStandardColumn,
      Context context
      ) throws ParseException2 {

    // Helper columns are never insertable, updateable or required, and carry no filter or ordering
    // metadata.
    context.setValue("BaseCatalogName", catalogName);
    context.setValue("BaseSchemaName", schemaName);
    context.setValue("TableName", tableName);
    context.setValue("InternalTableName", internalTableName);

    context.setValue("Description", desc);
    context.setValue("DataTypeName", datatype);
    context.setValue("IsReadOnly", StringUtil.fromBoolean(isReadOnly));
    context.setValue("IsInsertable", "false");
    context.setValue("IsUpdateable", "false");
    context.setValue("IsRequired", "false");
    context.setValue("ColumnName", columnName);
    context.setValue("internalcolumnname", internalColumnName);
    context.setValue("DataSourceDataType", dataSourceDataType);
    context.setValue("IsStandardColumn", isStandardColumn);
    context.emitRow();
  }


  @Override
  public String getName() {
    return "";
  }

}
