package IxriZa;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

/**
 * Runs a SELECT through the driver's own read command and returns its rows: the command runs on a
 * context of its own, page after page, for as long as a call leaves the token of a next page. A
 * SELECT of "*" is translated first, so that the command is given the table's columns. The
 * conditions the command leaves untranslated ("unhandledparts") are applied here to the rows; a
 * select item it leaves out, or a condition's column the table lacks, ends in the catalog's error.
 */
public class QueryExecutor {

    /**
     * Text is compared as the server's domains compare it: =, <> and LIKE without regard to case.
     */
    private static final SqlComparator DOMAIN_COMPARATOR = new SqlComparator(new TypeConverter()) {
        @Override
        public Boolean compare(Object a, Object b, Operator operator) {
            if (a instanceof String && b instanceof String && (operator == Operator.EQUAL || operator == Operator.NOT_EQUAL || operator == Operator.LIKE)) {
                return super.compare(((String) a).toLowerCase(Locale.ROOT), ((String) b).toLowerCase(Locale.ROOT), operator);
            }
            return super.compare(a, b, operator);
        }
    };

    public static Row[] execute(String sql, ConnectionInfo connectionInfo) throws ParseException2 {
        return execute(Query.parse(sql), connectionInfo);
    }

    public static Row[] execute(Query query, ConnectionInfo connectionInfo) throws ParseException2 {
        if (query.getResult().getSelectItems().stream().anyMatch(item -> item instanceof WildcardItem)) {
            query = Query.parse(QueryTranslator.create(query, connectionInfo).getResult().toString());
        }
        Context context = run(query, connectionInfo);
        RowSet catalog = new RowSet(connectionInfo.getColumns(null, null, query.getResult().getTable().getName()));
        List<QueryPart> parts = new ArrayList<>();
        for (QueryPart part : (List<QueryPart>) Objects.requireNonNullElse(context.getAttribute("unhandledparts"), List.of())) {
            if (part.getProperty() == QueryProperty.Where) {
                parts.add(part);
            } else if (part.getProperty() == QueryProperty.Select) {
                // The command leaves out a select item the table lacks: the catalog's error names it.
                catalog.getColumn(((SelectItem) part.getExpression()).getName());
            }
        }
        if (parts.isEmpty()) {
            return context.getOutput().toArray(new Row[0]);
        }
        // The rows are read again without COUNT, LIMIT and OFFSET, with the columns the conditions
        // read, and those are applied here.
        QueryResult select = (QueryResult) query.getResult().clone();
        SelectItem first = select.getSelectItems().get(0);
        boolean count = first instanceof SelectStatement && StringUtil.equalsIgnoreCase(first.getName(), "COUNT");
        if (count) {
            select.getSelectItems().set(0, new ColumnReference(null, "id"));
        }
        for (String name : columnsOf(parts)) {
            // A condition on a column the table lacks ends in the catalog's error, as the server refuses its leaf.
            catalog.getColumn(name);
            if (select.getSelectItems().stream().noneMatch(item -> name.equals(item.getName()))) {
                select.getSelectItems().add(new ColumnReference(null, name));
            }
        }
        select.setTop(null);
        select.setOffset(null);
        Set<String> multiValued = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        for (RangeVariable column : catalog.toArray()) {
            if (String.valueOf(column.getAttribute("DataSourceDataType")).endsWith("2many")) {
                multiValued.add(column.getColumnName());
            }
        }
        List<Row> rows = new ArrayList<>();
        for (Row row : run(new Query(select, query.getParameters()), connectionInfo).getOutput()) {
            if (matches(row, parts, multiValued)) {
                rows.add(row);
            }
        }
        QueryResult result = query.getResult();
        int from = Math.min(rows.size(), result.getOffset() == null ? 0 : new FieldValue(result.getOffset()).toInt(0));
        rows = rows.subList(from, result.getTop() == null ? rows.size() : Math.min(rows.size(), from + new FieldValue(result.getTop()).toInt(0)));
        if (count) {
            Row row = new Row();
            row.setValue(first.hasAlias() ? first.getAlias() : first.toString(), StringUtil.valueOf(rows.size()));
            return new Row[] {row};
        }
        // Each row keeps the columns the statement itself gave.
        Set<String> columns = context.getOutput().isEmpty() ? Set.of() : context.getOutput().get(0).getValues().keySet();
        for (Row row : rows) {
            row.getValues().keySet().retainAll(columns);
        }
        return rows.toArray(new Row[0]);
    }

    private static Context run(Query query, ConnectionInfo connectionInfo) throws ParseException2 {
        Context context = new Context();
        context.setAttribute("connection", connectionInfo);
        context.setAttribute("query", query);
        PageProvider pages = OdooUtils.checkJsonSupport(context, connectionInfo) ? new OffsetPageProvider() : new PageProvider();
        context.setAttribute("pageprovider", pages);
        do {
            pages.setNextToken(null);
            new ReadRecordsCommand().execute(context);
            context.getParameters().setValue("rows@next", pages.getNextToken());
        } while (pages.getNextToken() != null);
        return context;
    }

    private static Set<String> columnsOf(List<QueryPart> parts) throws ParseException2 {
        Set<String> names = new LinkedHashSet<>();
        AbstractQueryVisitor walker = new AbstractQueryVisitor() {
            @Override
            protected Expression visitExpression(Expression e) throws Exception {
                if (e instanceof ColumnReference) {
                    names.add(((ColumnReference) e).getName());
                }
                return super.visitExpression(e);
            }
        };
        try {
            for (QueryPart part : parts) {
                walker.visitExpression(part.getExpression());
            }
        } catch (Exception e) {
            throw ErrorFactory.wrap(e);
        }
        return names;
    }

    /**
     * True when the row meets every condition. A many2many or one2many column holds its ids as
     * "1,2": a condition on it holds when it holds for one of the ids, as in Odoo's domains.
     */
    private static boolean matches(Row row, List<QueryPart> parts, Set<String> multiValued) throws ParseException2 {
        DataParams params = new DataParams(null) {
            @Override
            public SqlComparator getComparator() {
                return DOMAIN_COMPARATOR;
            }
        };
        List<String> multi = new ArrayList<>();
        for (Map.Entry<String, String> value : row.getValues().entrySet()) {
            if (!StringUtil.isEmpty(value.getValue())) {
                params.put(value.getKey(), value.getValue());
                if (multiValued.contains(value.getKey())) {
                    multi.add(value.getKey());
                }
            }
        }
        try {
            for (QueryPart part : parts) {
                if (!meets((QueryHandler) part.getExpression(), row, params, multi, 0)) {
                    return false;
                }
            }
        } catch (Exception e) {
            throw ErrorFactory.wrap(e);
        }
        return true;
    }

    private static boolean meets(QueryHandler condition, Row row, DataParams params, List<String> multi, int index) throws Exception {
        if (index == multi.size()) {
            return Boolean.TRUE.equals(condition.execute(params, null));
        }
        for (String id : StringUtil.split(row.getValue(multi.get(index)), ',')) {
            params.put(multi.get(index), id);
            if (meets(condition, row, params, multi, index + 1)) {
                return true;
            }
        }
        return false;
    }
}
