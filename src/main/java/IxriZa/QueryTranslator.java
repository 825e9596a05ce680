/*
 * Builds one SQL string from a QueryResult and keeps it as the translator's result, worked out at
 * creation. select writes the clauses in a fixed order: SELECT, FROM, WHERE, GROUP BY, HAVING,
 * ORDER BY, LIMIT, OFFSET. Each clause is left out when its part is null or empty. sql turns one
 * expression into text and recurses through its operands, and list joins several expressions with
 * commas. Subqueries go back through select, so nested statements come out in the same form.
 */
package IxriZa;

import java.util.ArrayList;
import java.util.List;

/**
 * Translates a parsed SELECT into the SQL that the driver's read command runs: "*" becomes the
 * table's columns, each name in brackets, and the rest of the statement is written as parsed.
 */
public class QueryTranslator implements Translator {

    private final ConnectionInfo connection;
    private Object result;

    private QueryTranslator(ConnectionInfo connection) {
        this.connection = connection;
    }

    public static QueryTranslator create(Query query, ConnectionInfo connectionInfo) throws ParseException2 {
        // The result is worked out here, so a translation failure throws before any translator is
        // returned.
        QueryTranslator translator = new QueryTranslator(connectionInfo);
        translator.result = translator.select(query.getResult());
        return translator;
    }

    @Override
    public QueryTranslator translate(Query command) throws Exception {
        // Each call builds a new translator over the same connection and leaves this one's result
        // as it was.
        return create(command, connection);
    }

    public Object getResult() {
        return result;
    }

    private String select(QueryResult query) throws ParseException2 {
        List<String> items = new ArrayList<>();
        for (SelectItem item : query.getSelectItems()) {
            // Only a bare "*" item is widened: the connection is asked for the table's columns and
            // each is written by name with no alias, so columns id and total give [id], [total].
            if (item instanceof WildcardItem) {
                for (RangeVariable column : connection.getColumns(null, null, query.getTable().getName())) {
                    items.add(name(column.getColumnName()));
                }
            } else {
                items.add(sql(item) + (item.hasAlias() ? " AS " + name(item.getAlias()) : ""));
            }
        }
        StringBuilder sql = new StringBuilder("SELECT ");
        // DISTINCT is written only for a QueryBlock that reports it; a plain QueryResult never
        // gets it.
        sql.append(query instanceof QueryBlock && ((QueryBlock) query).isDistinct() ? "DISTINCT " : "").append(String.join(", ", items));
        sql.append(" FROM ").append(name(query.getTable().getName()));
        sql.append(query.getTable().getAlias() == null ? "" : " " + name(query.getTable().getAlias()));
        sql.append(query.getWhere() == null ? "" : " WHERE " + sql(query.getWhere()));
        sql.append(query.getGroupBy().isEmpty() ? "" : " GROUP BY " + list(query.getGroupBy()));
        sql.append(query.getHaving() == null ? "" : " HAVING " + sql(query.getHaving()));
        if (query.getOrderBy() != null) {
            List<String> order = new ArrayList<>();
            for (OrderItem item : query.getOrderBy()) {
                order.add(sql(item.getExpression()) + (item.isDescending() ? " DESC" : ""));
            }
            sql.append(" ORDER BY ").append(String.join(", ", order));
        }
        // TOP is written as LIMIT, so a row cap of 50 set as TOP ends the statement with LIMIT 50.
        sql.append(query.getTop() == null ? "" : " LIMIT " + sql(query.getTop()));
        sql.append(query.getOffset() == null ? "" : " OFFSET " + sql(query.getOffset()));
        return sql.toString();
    }

    private String sql(Expression e) throws ParseException2 {
        if (e instanceof ColumnReference) {
            String table = ((ColumnReference) e).getTableName();
            return (table == null ? "" : name(table) + ".") + name(((ColumnReference) e).getName());
        } else if (e instanceof WildcardItem) {
            return "*";
        } else if (e instanceof SubqueryExpression) {
            return "(" + select(((SubqueryExpression) e).getQuery()) + ")";
        } else if (e instanceof SelectStatement) {
            return ((SelectStatement) e).getName() + "(" + list(((SelectStatement) e).getParameters()) + ")";
        } else if (e instanceof LogicalExpression) {
            LogicalExpression logical = (LogicalExpression) e;
            // The operator's enum name is upper-cased and the whole is wrapped in parentheses so
            // nesting keeps its grouping, e.g. ([a] = 1 OR [b] = 2).
            return "(" + sql(logical.getLeft()) + " " + logical.getOperator().name().toUpperCase() + " " + sql(logical.getRight()) + ")";
        } else if (e instanceof NotExpression) {
            return "NOT " + sql(((NotExpression) e).getOperand());
        } else if (e instanceof ComparisonExpression) {
            ComparisonExpression c = (ComparisonExpression) e;
            Operator op = c.getOperator();
            if (op == Operator.IN || op == Operator.NOT_IN) {
                // The right side of IN and NOT IN must be an ExpressionList; it is written as a
                // comma list, e.g. [x] IN (1, 2).
                return sql(c.getLeft()) + (op == Operator.IN ? " IN (" : " NOT IN (") + list((ExpressionList<?>) c.getRight()) + ")";
            }
            if (op == Operator.NOT_DISTINCT_FROM || op == Operator.DISTINCT_FROM) {
                return sql(c.getLeft()) + (op == Operator.NOT_DISTINCT_FROM ? " IS NULL" : " IS NOT NULL");
            }
            return sql(c.getLeft()) + " " + op.getSymbol() + " " + sql(c.getRight());
        } else if (e instanceof BooleanExpression) {
            return ((BooleanExpression) e).getValue() ? "TRUE" : "FALSE";
        }
        // Any other node is taken as a value; strings are quoted with inner quotes doubled, so
        // O'Brien becomes 'O''Brien'.
        FieldValue value = new FieldValue(e);
        if (value.getType() == ValueType.STRING) {
            return "'" + value.toText("").replace("'", "''") + "'";
        }
        return value.toText("NULL");
    }

    private String list(List<?> expressions) throws ParseException2 {
        List<String> items = new ArrayList<>();
        for (Object e : expressions) {
            items.add(sql((Expression) e));
        }
        return String.join(", ", items);
    }

    private static String name(String name) {
        // Names are wrapped in brackets as they stand, with no other change.
        return "[" + name + "]";
    }
}
