package IxriZa;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Walks a statement for a search request: the subclass turns SELECT items, WHERE conditions,
 * ORDER BY, LIMIT and OFFSET into filterMap entries, and what it cannot turn goes to
 * unhandledParts. parse walks the statement and builds the request's URL (getRequestPath).
 */
public abstract class AbstractSearchVisitor {

    protected final QueryNode statement;
    protected final RowSet columnCatalog;
    protected final Table table;
    protected final QueryType queryType;
    protected Hashtable<String, FieldEntry> filterMap = new Hashtable<>();
    protected Hashtable<String, FieldEntry> fieldValues = new Hashtable<>();
    protected List<QueryPart> unhandledParts = new ArrayList<>();
    protected Hashtable<String, String> urlOptions = new Hashtable<>();
    protected String url;
    protected ColumnInfo columnInfo;
    protected Hashtable<String, Object> parameters;
    protected ConnectionInfo connection;

    protected AbstractSearchVisitor(QueryNode statement, RowSet columnCatalog) {
        this.statement = statement;
        this.columnCatalog = columnCatalog;
        this.table = statement.getTable();
        this.queryType = statement.getQueryType();
    }

    public void setColumnInfo(ColumnInfo columnInfo) {
        this.columnInfo = columnInfo;
    }

    public void setParameters(Hashtable<String, Object> parameters) {
        this.parameters = parameters;
    }

    public void setConnection(ConnectionInfo connection) {
        this.connection = connection;
    }

    public Hashtable<String, FieldEntry> getFilterMap() {
        return filterMap;
    }

    /**
     * The values an INSERT or UPDATE sets, by column: name, value and the catalog's column.
     */
    public Hashtable<String, FieldEntry> getFieldValues() {
        return fieldValues;
    }

    static Hashtable<String, FieldEntry> fieldValues(Map<String, Expression> values, RowSet columns) throws ParseException2 {
        Hashtable<String, FieldEntry> entries = new Hashtable<>();
        for (Map.Entry<String, Expression> value : values.entrySet()) {
            entries.put(value.getKey(), new FieldEntry(value.getKey(), new FieldValue(value.getValue()).toText(null), Operator.EQUAL,
                    columns.getColumn(value.getKey())));
        }
        return entries;
    }

    /**
     * The conditions (and an OFFSET) the request leaves out, to be applied to the rows it returns.
     */
    public List<QueryPart> getUnhandledParts() {
        return unhandledParts;
    }

    /**
     * The request's path, such as json/2/res.partner/search_read, once parsed.
     */
    public String getRequestPath() {
        return url;
    }

    /**
     * Visits a SELECT's items, ORDER BY, LIMIT (or TOP) and OFFSET, and a statement's WHERE, takes
     * the values it sets, then builds the URL. A select item or an OFFSET that is not handled goes to
     * unhandledParts.
     */
    public void parse() throws ParseException2 {
        try {
            walk();
        } catch (ProcessException e) {
            throw ErrorFactory.toException(e);
        }
    }

    private void walk() throws ProcessException {
        if (statement instanceof QueryResult) {
            QueryResult query = (QueryResult) statement;
            for (SelectItem item : query.getSelectItems()) {
                if (!visitSelect(item)) {
                    unhandledParts.add(new QueryPart(item, QueryProperty.Select));
                }
            }
            for (OrderItem item : query.getOrderBy() == null ? new ArrayList<OrderItem>() : query.getOrderBy()) {
                visitOrder(item);
            }
            if (query.getTop() != null) {
                visitLimit(query.getTop());
            }
            if (query.getOffset() != null && !visitOffset(query.getOffset())) {
                unhandledParts.add(new QueryPart(query.getOffset(), QueryProperty.Offset));
            }
        }
        if (statement.getWhere() != null) {
            visitDomain(statement.getWhere(), new ArrayList<>(), false);
        }
        fieldValues = fieldValues(statement.getAssignments(), columnCatalog);
        buildUrl();
    }

    public abstract boolean visitSelect(SelectItem item);

    public abstract boolean visitOrder(OrderItem item);

    public abstract boolean visitLimit(Expression node);

    public abstract boolean visitOffset(Expression node);

    public abstract boolean visitDomain(Expression node, ArrayList<FilterDefinition> filters, boolean not) throws ProcessException;

    protected abstract void buildUrl() throws ProcessException;

    /**
     * A condition that is always true needs no term; one that is always false cannot be sent and is
     * left for local evaluation.
     */
    protected boolean visitBooleanExpression(BooleanExpression node, boolean not) {
        if (node.getValue() != not) {
            return true;
        }
        unhandledParts.add(new QueryPart(not ? new NotExpression(node) : node, QueryProperty.Where));
        return false;
    }

    /**
     * Replaces each "{name}" in the first URL with the value of the entry of that name, encoded
     * when asked, and removes the entries used when asked; the options are added as the query
     * string.
     */
    protected String expandUrl(Hashtable<String, FieldEntry> values, String[] urls, boolean encode, boolean removeUsed,
            Hashtable<String, String> options) {
        String result = urls[0];
        for (String key : new ArrayList<>(values.keySet())) {
            if (result.contains("{" + key + "}")) {
                String value = values.get(key).getValue();
                result = result.replace("{" + key + "}", encode ? URLEncoder.encode(value, StandardCharsets.UTF_8) : value);
                if (removeUsed) {
                    values.remove(key);
                }
            }
        }
        StringBuilder query = new StringBuilder();
        options.forEach((k, v) -> query.append(query.length() == 0 ? "?" : "&").append(k).append('=')
                .append(URLEncoder.encode(v, StandardCharsets.UTF_8)));
        return result + query;
    }
}
