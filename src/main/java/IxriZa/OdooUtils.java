package IxriZa;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;

public class OdooUtils {

    public static final String[] DEFAULT_FIELDS = {"name", "model", "state"};
    public final static String[] PERMISSION_FIELDS = {"model_id", "group_id", "perm_read", "perm_write", "perm_unlink", "perm_create"};
    public final static String[] FIELD_ATTRIBUTES = {"help", "type", "string", "readonly", "required", "store", "relation", "manual", "searchable"};

    /**
     * Builds a visitor over the query's statement and parameters; the edition, the local-time flag
     * and the date formats are those its values are converted with.
     */
    public static OdooSearchVisitor newSearchVisitor(Query query, RowSet rowset, ColumnInfo table, String edition, boolean localTime, String dateFormats) throws ParseException2 {
        OdooSearchVisitor visitor = new OdooSearchVisitor(query.getStatement(), rowset);
        visitor.setColumnInfo(table);
        visitor.setParameters(query.getParameters());
        visitor.setEdition(edition);
        visitor.setLocalTime(localTime);
        visitor.setDateFormats(dateFormats);
        return visitor;
    }

    public static HttpRequest buildRequest(ConnectionInfo connectionInfo, String path) throws ParseException2 {
        return buildRequest(connectionInfo, path, false);
    }

    public static HttpRequest buildRequest(ConnectionInfo connectionInfo, String path, boolean ignoreDb) throws ParseException2 {
        HttpRequest request = ColumnInfoFactory.createRequest(connectionInfo);
        try {
            // The base URL and the path are joined by exactly one "/", whether or not the path
            // starts with one.
            request.setUrl(StringUtil.removeTrailing(connectionInfo.getProperty("_url"), "/") + (path.startsWith("/") ? "" : "/") + path);
        } catch (Exception e) {
            throw ErrorFactory.wrap(e, new ErrorBuilder(ErrorCategory.DATA_SOURCE, ErrorFactory.getMessage(e)));
        }
        // With ignoreDb set, no Authorization or X-Odoo-Database header is added. The content type
        // and error paths below are set either way.
        if (!ignoreDb) {
            applyAuthHeader(connectionInfo, request);
            request.addHeader("X-Odoo-Database", connectionInfo.getProperty("_database"));
            request.setAuthHeaderName("Authorization");
        }
        request.setContentType("application/json");
        request.setErrorPaths(getErrorPaths());
        return request;
    }

    public static void applyAuthHeader(ConnectionInfo connectionInfo, HttpRequest request) throws ParseException2 {
        String apiToken = connectionInfo.getProperty("APIToken");
        String password = connectionInfo.getProperty("Password");
        // A non-empty APIToken takes precedence. Otherwise the password is sent as the bearer
        // value, and having neither is an error.
        if (!StringUtil.isEmpty(apiToken)) {
            request.setAuthValue("Bearer " + apiToken);
        } else {
            if (StringUtil.isEmpty(password)) {
                throw ExceptionFactory.create(327683,
                        ErrorCategory.DATA_SOURCE, "The User, Password (or APIToken), Database and Url options are required", new Object[0]);
            }
            request.setAuthValue("Bearer " + password);
        }
    }

    public static JsonTransform createQuery(Context context, TransformCallback callback, String queryPath, Hashtable properties) throws ParseException2 {
        JsonTransform transform = new JsonTransform(context);
        transform.setCallback(callback);
        transform.setSeparator('_');
        transform.setMode(TransformMode.STANDARD);
        transform.setExpandArrays(false);
        // When a non-empty property table is given, those properties are used as they are and type
        // inference is turned off.
        if (properties != null && properties.size() > 0) {
            transform.setProperties(properties);
            transform.setInferTypes(false);
            transform.setUseProperties(true);
        }
        // Several result paths can be given in one string, separated by ";".
        transform.setPaths(StringUtil.toList(StringUtil.split(queryPath, ";")));
        return transform;
    }

    public static void initConnection(Context context, ConnectionInfo connectionInfo) throws ParseException2 {
        try {
            String url = connectionInfo.getProperty("Url");
            // User and Url are always required. Database may be left empty only for the "Odoo
            // Online" edition, matched case-insensitively, in which case it is taken from the
            // host.
            if (StringUtil.isEmpty(connectionInfo.getProperty("User")) || StringUtil.isEmpty(url)) {
                throw ExceptionFactory.create(327683,
                        ErrorCategory.DATA_SOURCE, "The User, Password (or APIToken), Database and Url options are required", new Object[0]);
            }
            String database = connectionInfo.getProperty("Database");
            if (StringUtil.isEmpty(database)) {
                if (!StringUtil.equalsIgnoreCase(connectionInfo.getProperty("OdooEdition"), "Odoo Online")) {
                    throw ExceptionFactory.create(327683,
                            ErrorCategory.DATA_SOURCE, "The Database option is required for Odoo OnPremise Edition", new Object[0]);
                }
                connectionInfo.setProperty("_database", extractDatabase(url));
            } else {
                connectionInfo.setProperty("_database", database);
            }
            // _localtime is the inverse of ConvertDateTimeToGMT, so the default (false) stores
            // "true".
            connectionInfo.setProperty("_localtime", StringUtil.fromBoolean(!connectionInfo.getBoolean("ConvertDateTimeToGMT", false)));
            boolean useDisplayNames = connectionInfo.getBoolean("UseDisplayNames", true);
            context.setAttribute("nameconvert", new NameConverter(connectionInfo, useDisplayNames));
            // _url is written last, so a failure in any earlier step leaves it unset.
            connectionInfo.setProperty("_url", buildUrl(url, connectionInfo.getProperty("OdooEdition")));
        } catch (Exception e) {
            throw ErrorFactory.toException(e);
        }
    }

    // The database name is the first label of the host
    private static String extractDatabase(String url) {
        // With the protocol removed, "mydb.odoo.com/web" gives "mydb".
        return StringUtil.split(StringUtil.removeProtocol(url), ".")[0];
    }

    private static String buildUrl(String url, String edition) throws ParseException2 {
        StringBuilder builder = new StringBuilder();
        if (StringUtil.equalsIgnoreCase(edition, "Odoo Online")) {
            UrlParts urlComponents = null;
            try {
                urlComponents = new UrlParts(url);
            } catch (Exception e) {
                throw ErrorFactory.toException(e);
            }
            builder.append(urlComponents.getScheme()).append("://").append(urlComponents.getHost());
            if (urlComponents.hasDefaultPort()) {
                return builder.toString();
            }
            builder.append(":").append(urlComponents.getPort());
            return builder.toString();
        }
        // Other editions keep the path and lose only one trailing "/".
        if (url.endsWith("/")) {
            return url.substring(0, url.length() - 1);
        }
        return url;
    }

    public static Object convertValue(String value, int type, boolean isLocaltime, String dateFormats, String edition)
            throws ParseException2 {
        // These type codes are parsed as dates. Local values are shifted to UTC, and every kind is
        // written with the full date-time pattern, so a date alone gains a time part.
        if (type == Types.TIMESTAMP || type == Types.DATE || type == Types.TIME) {
            DateValue parsed = DateValue.parse(value, dateFormats);
            if (isLocaltime) {
                parsed = parsed.toUtc();
            }
            return parsed.format("yyyy-MM-dd HH:mm:ss");
        }
        // An unparsable number becomes 0.0. Odoo Online gets it back as a formatted string, while
        // other editions get the parsed double.
        if (type == Types.FLOAT || type == Types.DOUBLE || type == Types.DECIMAL) {
            if (StringUtil.equalsIgnoreCase(edition, "Odoo Online")) {
                return StringUtil.formatDouble(StringUtil.parseDouble(value, 0.0));
            }
            return StringUtil.parseDouble(value, 0.0);
        }
        if (type == Types.BOOLEAN) {
            return StringUtil.parseBoolean(value, false);
        }
        return value;
    }

    public static String getDataType(String metadata, boolean largeText) {
        // Empty or missing metadata, and any type not listed below, map to "string".
        String fieldType = StringUtil.toLowerCase(StringUtil.defaultIfEmpty(metadata, "string"));
        if (fieldType.equals("selection")) {
            return "string";
        } else if (fieldType.equals("many2one")) {
            return "integer";
        } else if (fieldType.equals("one2many") || fieldType.equals("many2many")) {
            // Relation lists map to "integer" only when largeText is set.
            return largeText ? "integer" : "string";
        } else if (fieldType.equals("char")) {
            return "string";
        } else if (fieldType.equals("text")) {
            return "string";
        } else if (fieldType.equals("date")) {
            return "date";
        } else if (fieldType.equals("datetime")) {
            return "datetime";
        } else if (fieldType.equals("boolean")) {
            return "boolean";
        } else if (fieldType.equals("float")) {
            return "float";
        } else if (fieldType.equals("integer")) {
            return "integer";
        } else if (fieldType.equals("monetary")) {
            return "decimal";
        } else if (fieldType.equals("numeric") || fieldType.equals("decimal")) {
            return "decimal";
        }
        return "string";
    }

    public static void writeFieldValues(JsonWriter buffer, Hashtable entries, ConnectionInfo connectionInfo, boolean selectByName, String basePath)
            throws ParseException2 {
        // Each entry is converted separately, and any failure is rethrown with the offending
        // field's name.
        String[] keys = StringUtil.getKeys(entries);
        for (int i = 0; i < keys.length; i++) {
            FieldEntry rtr = (FieldEntry) entries.get(keys[i]);
            RangeVariable colVar = rtr.getColumn();
            String entryName = rtr.getName();
            String entryValue = rtr.getValue();
            int sqlType = colVar.getSqlType();
            // The internal name wins when set; otherwise the column name is the field name.
            String columnName = StringUtil.defaultIfEmpty(colVar.getAttribute("internalcolumnname"), colVar.getName());
            String dataType = colVar.getAttribute("DataSourceDataType");
            try {
                if (StringUtil.equalsIgnoreCase(dataType, "one2many")) {
                    throw ExceptionFactory.create(393220,
                            ErrorCategory.SQL, "Writing to one2many fields is not currently supported", new Object[0]);
                }
                // An empty value is written unchanged with the column's value type, even for
                // relation fields.
                if (StringUtil.isEmpty(entryValue)) {
                    buffer.put(basePath + "/" + columnName, entryValue, ColumnInfoFactory.valueTypeFor(sqlType, ValueType.STRING));
                } else if (StringUtil.equalsIgnoreCase(dataType, "many2many")) {
                    int counter = 0;
                    if (selectByName) {
                        String path = basePath + "/" + columnName + "[" + counter + "]";
                        buffer.put(path + "[0]", "5", ValueType.NUMBER);
                        buffer.put(path + "[1]", "0", ValueType.NUMBER);
                        buffer.put(path + "[2]", "0", ValueType.NUMBER);
                        counter++;
                    }
                    String[] idValues = StringUtil.splitOnChar(entryValue, ',');
                    for (int j = 0; j < idValues.length; j++) {
                        String path = basePath + "/" + columnName + "[" + counter + "]";
                        buffer.put(path + "[0]", "4", ValueType.NUMBER);
                        buffer.put(path + "[1]", idValues[j], ValueType.NUMBER);
                        buffer.put(path + "[2]", "0", ValueType.NUMBER);
                        counter++;
                    }
                } else {
                    Object converted = convertValue(entryValue, sqlType, connectionInfo.getBoolean("_localtime", true),
                            connectionInfo.getProperty("PreferredDateFormats"), connectionInfo.getProperty("OdooEdition"));
                    buffer.put(basePath + "/" + columnName, converted.toString(), ColumnInfoFactory.valueTypeFor(sqlType, ValueType.STRING));
                }
            } catch (Exception e) {
                throw ErrorFactory.wrap(e, new ErrorBuilder("Error with field " + entryName + ": " + StringUtil.getMessage(e)));
            }
        }
    }

    public static void writeDomainAndFields(JsonWriter buffer, ArrayList<String> terms, ArrayList<String> queryFields, Hashtable entries, boolean selectByName)
            throws ParseException2 {
        int termIndex = 0;
        for (int i = 0; i < terms.size(); i++) {
            String termValue = terms.get(i);
            // Logical operators are written in place as prefix entries of the domain list.
            if (termValue.equals("&") || termValue.equals("|") || termValue.equals("!")) {
                buffer.put("/json/domain[" + termIndex + "]", termValue, ValueType.STRING);
                termIndex++;
                continue;
            }
            // Terms with no matching entry are skipped. termIndex only advances on writes, so the
            // domain array has no gaps.
            FieldEntry rtr = (FieldEntry) entries.get(termValue);
            if (rtr != null) {
                termIndex = writeDomainTerm(buffer, rtr, termIndex);
            }
        }
        // With no terms under selectByName, the domain is empty and nothing else is written.
        if (terms.isEmpty() && selectByName) {
            buffer.putArray("/json/domain");
            return;
        }
        if (!selectByName) {
            for (int i = 0; i < queryFields.size(); i++) {
                buffer.put("/json/fields[" + i + "]", queryFields.get(i), ValueType.STRING);
            }
            if (entries.get("offset") != null) {
                buffer.put("/json/offset", ((FieldEntry) entries.get("offset")).getValue(), ValueType.NUMBER);
            }
            if (entries.get("limit") != null) {
                buffer.put("/json/limit", ((FieldEntry) entries.get("limit")).getValue(), ValueType.NUMBER);
            }
            if (entries.get("order") != null) {
                buffer.put("/json/order", ((FieldEntry) entries.get("order")).getValue(), ValueType.STRING);
            } else {
                buffer.put("/json/order", "id asc", ValueType.STRING);
            }
        }
    }

    public static void writeLang(JsonWriter buffer, String langCode) throws ParseException2 {
        if (!StringUtil.isEmpty(langCode)) {
            buffer.put("/json/context/lang", langCode, ValueType.STRING);
        }
    }

    public static int writeDomainTerm(JsonWriter buffer, FieldEntry rtr, int index) throws ParseException2 {
        // Each domain term is a triple [field, operator, value] of the entry's Odoo filter name
        // and operator.
        String basePath = "/json/domain[" + index + "]";
        buffer.put(basePath + "[0]", rtr.getFilterName(), ValueType.STRING);
        buffer.put(basePath + "[1]", rtr.getUnaryOrOperator(), ValueType.STRING);
        int type = rtr.getColumn().getSqlType();
        // A value list is written as a nested array (used for in / not in). Otherwise a single
        // value is written.
        if (rtr.getValues() != null) {
            List values = rtr.getValues();
            for (int i = 0; i < values.size(); i++) {
                buffer.put(basePath + "[2][" + i + "]", (String) values.get(i), ColumnInfoFactory.valueTypeFor(type, ValueType.STRING));
            }
        } else {
            buffer.put(basePath + "[2]", rtr.getValue(), ColumnInfoFactory.valueTypeFor(type, ValueType.STRING));
        }
        // Returns the next free domain index.
        return index + 1;
    }

    public static void writeLoginDomain(JsonWriter buffer, String loginValue) throws ParseException2 {
        buffer.put("/json/domain[0][0]", "login", ValueType.STRING);
        buffer.put("/json/domain[0][1]", "=", ValueType.STRING);
        buffer.put("/json/domain[0][2]", loginValue, ValueType.STRING);
    }

    public static DataSet fetchResult(ResultSource rs, String requestUrl) throws Exception {
        DataSet ds = null;
        try {
            ds = DataSetLoader.load(rs, requestUrl, null, null, false, true);
        } catch (Exception e) {
            throw ErrorFactory.toException(e);
        } finally {
            // The source is released whether loading succeeds or fails.
            DataSetLoader.release(rs, requestUrl);
        }
        return ds;
    }

    public static String negateBoolean(String value) {
        // Returns the negation of the value as a literal, e.g. "true" gives "false". An empty
        // value gives null.
        return StringUtil.isEmpty(value) ? null : StringUtil.fromBoolean(!StringUtil.toBoolean(value, false));
    }

    public static boolean isJsonSupported(ConnectionInfo connectionInfo) throws ParseException2 {
        return checkJsonSupport(null, connectionInfo);
    }

    // The result is cached per connection; servers from version 19 on are treated as JSON capable
    public static boolean checkJsonSupport(Context context, ConnectionInfo connectionInfo) throws ParseException2 {
        MetadataCache metadataProvider = connectionInfo.getMetadataCache();
        String isJSON = (String) ColumnInfoFactory.getCachedValue(metadataProvider, "isJSON");
        if (StringUtil.isEmpty(isJSON)) {
            // A context is created only when the caller did not pass one.
            if (context == null) {
                ContextFactory helper = new ContextFactory(connectionInfo, null);
                context = helper.createContext();
            }
            VersionPlugin versionCheck = new VersionPlugin();
            versionCheck.writeVersion(context, connectionInfo);
            String rawVersion = connectionInfo.getProperty("_version");
            // Keeps major.minor, dropping any prefix up to "~" and any "-"/"+" suffix:
            // "saas~17.4+e" gives "17.4" and "19.0-e" gives "19.0".
            String cleanVersion = StringUtil.replaceRegex(rawVersion, "(?:.*~)?([0-9]+(?:\\.[0-9]+)?)(?:[-+].*)?$", "$1");
            // An unparsable version falls back to 18.0 and therefore counts as not JSON capable.
            float time = StringUtil.parseFloat(cleanVersion, 18.0F, connectionInfo.getSettings().getLocale());
            isJSON = StringUtil.fromBoolean(time >= 19.0F);
            // The flag is cached as a string, so later calls skip the version request.
            ColumnInfoFactory.setCachedValue(metadataProvider, "isJSON", isJSON);
        }
        return StringUtil.parseBoolean(isJSON, false);
    }

    public static boolean isJsonField(String customType) {
        return StringUtil.equalsIgnoreCase(customType, "properties_definition") ||
               StringUtil.equalsIgnoreCase(customType, "properties") ||
               StringUtil.equalsIgnoreCase(customType, "json");
    }

    public static String toOperator(Operator op, int sqlType, boolean caseInsensitive) {
        if (op == Operator.EQUAL) {
            // For VARCHAR with caseInsensitive, equality uses "=ilike", which matches
            // case-insensitively without adding wildcards.
            return (sqlType == Types.VARCHAR && caseInsensitive) ? "=ilike" : "=";
        } else if (op == Operator.NOT_EQUAL) {
            return (sqlType == Types.VARCHAR && caseInsensitive) ? "=ilike" : "!=";
        } else if (op == Operator.SMALLER) {
            return "<";
        } else if (op == Operator.SMALLER_EQUAL) {
            return "<=";
        } else if (op == Operator.BIGGER) {
            return ">";
        } else if (op == Operator.BIGGER_EQUAL) {
            return ">=";
        } else if (op == Operator.LIKE) {
            // LIKE becomes "=ilike", so "%" patterns from the query pass through unchanged and the
            // match ignores case.
            return "=ilike";
        } else if (op == Operator.IN) {
            return "in";
        } else if (op == Operator.NOT_IN) {
            return "not in";
        }
        // Operators not listed return null.
        return null;
    }

    public static ArrayList<String> collectIdFields(Hashtable entries, List operators) {
        // Collects values of "=" entries whose column is named "id", in any case, that the domain
        // sends without a "!" before them. Entries without a column are skipped, and the order
        // follows Hashtable enumeration.
        ArrayList idValues = new ArrayList();
        Enumeration keys = entries.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            FieldEntry rtr = (FieldEntry) entries.get(key);
            RangeVariable colVar = rtr.getColumn();
            int at = operators.indexOf(key);
            if (colVar != null && StringUtil.equalsIgnoreCase(colVar.getName(), "id") && "=".equals(rtr.getOperator())
                    && at >= 0 && (at == 0 || !"!".equals(operators.get(at - 1)))) {
                idValues.add(rtr.getValue());
            }
        }
        return idValues;
    }

    /**
     * Keeps the first occurrence of each id in row order and drops empty ids.
     */
    public static ArrayList<String> uniqueIds(Row[] rows) throws ParseException2 {
        ArrayList result = new ArrayList();
        HashSet seen = new HashSet();
        for (int i = 0; i < rows.length; i++) {
            String idValue = rows[i].getValue("id");
            if (!StringUtil.isEmpty(idValue)) {
                if (seen.add(idValue)) {
                    result.add(idValue);
                }
            }
        }
        return result;
    }

    public static String getOperatorsForType(String dataType) {
        if (StringUtil.equalsIgnoreCase(dataType, "integer") || StringUtil.equalsIgnoreCase(dataType, "many2one") ||
            StringUtil.equalsIgnoreCase(dataType, "float") || StringUtil.equalsIgnoreCase(dataType, "monetary") ||
            StringUtil.equalsIgnoreCase(dataType, "datetime") || StringUtil.equalsIgnoreCase(dataType, "date")) {
            // Operators are returned as one comma-separated string. Types not listed, such as
            // "text", get an empty string.
            return "=,!=,>,>=,<,<=,IN,NOT_IN";
        }
        if (StringUtil.equalsIgnoreCase(dataType, "char") || StringUtil.equalsIgnoreCase(dataType, "selection") ||
            StringUtil.equalsIgnoreCase(dataType, "html")) {
            return "=,!=,LIKE";
        }
        if (StringUtil.equalsIgnoreCase(dataType, "boolean")) {
            return "=,!=,IN,NOT_IN";
        }
        return "";
    }

    public static String supportsOrderBy(boolean isKey, String name) {
        // write_date and create_date can always be ordered by, as can the key.
        boolean supported = isKey ||
                StringUtil.equalsIgnoreCase(name, "write_date") ||
                StringUtil.equalsIgnoreCase(name, "create_date");
        return StringUtil.fromBoolean(supported);
    }

    public static Hashtable<String, String[]> getErrorPaths() {
        // A new table is built on every call, so callers may change the one they get.
        Hashtable<String, String[]> errorPaths = new Hashtable<String, String[]>();
        errorPaths.put("errormessagepath", new String[]{"/json/message"});
        errorPaths.put("errorcodepath", new String[]{"/json/arguments[0]"});
        return errorPaths;
    }

    public static String findActiveField(RowSet tableInfo) {
        // "active" is preferred over "x_active". Null means the table has neither column.
        if (tableInfo.hasColumn(null, "active")) {
            return "active";
        }
        if (tableInfo.hasColumn(null, "x_active")) {
            return "x_active";
        }
        return null;
    }

    public static Row[] searchRecords(String targetTable, String condition, String extra, ConnectionInfo connectionInfo,
            boolean selectByName) throws ParseException2 {
        // With selectByName all columns are selected and the statement is translated before it
        // runs. Otherwise the raw id query runs as it is.
        String selected = selectByName ? "*" : "id";
        // extra is appended directly after the condition, so it has to bring its own leading
        // space.
        String test = "SELECT " + selected + " FROM " + targetTable
                + " WHERE " + condition + extra;
        if (selectByName) {
            Query query = Query.parse(test);
            try {
                test = QueryTranslator.create(query, connectionInfo).getResult().toString();
            } catch (Exception e) {
                throw ErrorFactory.toException(e);
            }
        }
        return QueryExecutor.execute(test, connectionInfo);
    }

    /**
     * Ids are joined unquoted: ["3","7"] gives "id IN (3,7)", and an empty list gives "id IN ()".
     */
    public static String buildIdInClause(ArrayList<String> idValues) {
        StringBuilder builder = new StringBuilder();
        builder.append("id IN (");
        for (int i = 0; i < idValues.size(); i++) {
            if (i > 0) {
                builder.append(",");
            }
            builder.append(idValues.get(i));
        }
        builder.append(")");
        return builder.toString();
    }

    public static RangeVariable[] getIdFields(boolean selectById, RowSet tableInfo) throws ParseException2 {
        // With selectById the "id:multi" column comes second, after "id".
        if (selectById) {
            RangeVariable id = tableInfo.getColumn("id");
            RangeVariable idMulti = tableInfo.getColumn("id:multi");
            return new RangeVariable[]{id, idMulti};
        }
        return new RangeVariable[]{tableInfo.getColumn("id")};
    }

}
