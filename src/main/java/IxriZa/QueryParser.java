/*
 * Turns one SQL string into a QueryNode tree by recursive descent over a single token cursor.
 * parseStatement picks the statement kind from the first keyword, and each clause method reads
 * tokens through accept and expect, which move the cursor only on a match. Conditions go down
 * through condition, conjunction, negation, predicate and primary, so OR binds loosest and NOT
 * tightest. Each @parameter becomes a ParameterExpression that holds this parser's parameters
 * table, the same table Query.parse passes to its Query. After a SELECT, markOuterReferences flags
 * the columns that point at an enclosing query's table.
 */
package IxriZa;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * A recursive-descent parser for the statements the driver runs:
 * SELECT [DISTINCT] [TOP n] items FROM table [WHERE c] [GROUP BY e, ...] [HAVING c]
 * [ORDER BY e [ASC|DESC], ...] [LIMIT n] [OFFSET n];
 * INSERT INTO table [(columns)] VALUES (values) | SELECT ... FROM source;
 * UPDATE table SET column = value, ... [WHERE c]; DELETE FROM table [WHERE c], where the batch
 * form WHERE id IN (SELECT id FROM source) reads its ids from the source table.
 * Conditions take AND, OR, NOT, parentheses, comparisons, [NOT] IN lists, [NOT] LIKE and
 * IS [NOT] NULL; values are literals, columns, function calls, subqueries and @parameters.
 */
class QueryParser {

    /**
     * The one cursor that all methods share: each method expects currentToken to be the first
     * token of the construct it reads, and leaves the cursor on the token after it.
     */
    private final Tokenizer tokens;
    /**
     * The values of the statement's @parameters, by name, as the host binds them.
     */
    final Hashtable<String, Object> parameters = new Hashtable<>();

    QueryParser(String sql) throws ParseException2 {
        tokens = new Tokenizer(sql);
    }

    /**
     * Only a SELECT gets outer-reference marking. Its enclosing list starts empty because the top
     * query has no outer query.
     */
    QueryNode parseStatement() throws ParseException2 {
        Token t = tokens.currentToken();
        QueryNode node;
        if (t.isKeyword("SELECT")) {
            node = select();
            markOuterReferences((QueryResult) node, new ArrayList<>());
        } else if (t.isKeyword("INSERT")) {
            node = insert();
        } else if (t.isKeyword("UPDATE")) {
            node = update();
        } else if (t.isKeyword("DELETE")) {
            node = delete();
        } else {
            throw error("SELECT, INSERT, UPDATE or DELETE");
        }
        // The semicolon is optional, but any token after it fails: "SELECT a FROM t; x" raises
        // "Expected end of statement".
        accept(";");
        if (tokens.currentToken().getKind() != Token.Kind.END) {
            throw error("end of statement");
        }
        return node;
    }

    /**
     * Clauses are read in one fixed order, so a clause out of order stops the parse and then fails
     * the end check in parseStatement. The items are collected before FROM because the QueryBlock
     * can only be built once its table is known.
     */
    private QueryBlock select() throws ParseException2 {
        expectKeyword("SELECT");
        boolean distinct = acceptKeyword("DISTINCT");
        Expression top = acceptKeyword("TOP") ? primary() : null;
        List<SelectItem> items = new ArrayList<>();
        do {
            items.add(selectItem());
        } while (accept(","));
        expectKeyword("FROM");
        QueryBlock query = new QueryBlock(table());
        query.setDistinct(distinct);
        query.setTop(top);
        query.getSelectItems().addAll(items);
        if (acceptKeyword("WHERE")) {
            query.setWhere(condition());
        }
        if (acceptKeyword("GROUP")) {
            expectKeyword("BY");
            do {
                query.getGroupBy().add(expression());
            } while (accept(","));
        }
        if (acceptKeyword("HAVING")) {
            query.setHaving(condition());
        }
        if (acceptKeyword("ORDER")) {
            expectKeyword("BY");
            ExpressionList<OrderItem> order = new ExpressionList<>();
            do {
                Expression e = expression();
                // DESC is tested first and ASC is only consumed, so an item with no direction
                // sorts ascending.
                boolean descending = acceptKeyword("DESC");
                if (!descending) {
                    acceptKeyword("ASC");
                }
                order.add(new OrderItem(e, descending));
            } while (accept(","));
            query.setOrderBy(order);
        }
        // LIMIT writes the same field as TOP, so the later one wins: "SELECT TOP 5 a FROM t LIMIT
        // 10" keeps 10.
        if (acceptKeyword("LIMIT")) {
            query.setTop(primary());
        }
        if (acceptKeyword("OFFSET")) {
            query.setOffset(primary());
        }
        return query;
    }

    /**
     * "*" is only accepted as a whole item. Anything else is parsed as a full condition and must
     * come out as a SelectItem, so an item like "a = 1" is refused. An alias follows AS or any
     * name that is not a clause keyword: "SELECT a b FROM t" aliases a as b.
     */
    private SelectItem selectItem() throws ParseException2 {
        if (accept("*")) {
            return new WildcardItem();
        }
        Expression e = condition();
        if (!(e instanceof SelectItem)) {
            throw ErrorFactory.create(ErrorCategory.SQL, "Only columns and functions can be selected.");
        }
        if (acceptKeyword("AS") || tokens.currentToken().isName() && !isClauseKeyword(tokens.currentToken())) {
            String alias = name();
            // A SelectItem that is not a ColumnReference is cast to SelectStatement, the type
            // primary builds for a function call.
            if (e instanceof ColumnReference) {
                ((ColumnReference) e).setAlias(alias);
            } else {
                ((SelectStatement) e).setAlias(alias);
            }
        }
        return (SelectItem) e;
    }

    /**
     * The column list is optional. Without it the VALUES form fails on its first value, because
     * there are no columns to pair it with.
     */
    private QueryNode insert() throws ParseException2 {
        expectKeyword("INSERT");
        expectKeyword("INTO");
        QueryNode node = new QueryNode(QueryType.INSERT, table());
        List<String> columns = new ArrayList<>();
        if (accept("(")) {
            do {
                columns.add(name());
            } while (accept(","));
            expect(")");
        }
        if (tokens.currentToken().isKeyword("SELECT")) {
            QueryBlock source = select();
            // In the INSERT ... SELECT form, only the source query's table is attached, as the
            // target table's subquery.
            node.getTable().setSubquery(source.getTable());
            // Columns and select items are paired by position up to the shorter list. For example,
            // (a, b, c) with two items assigns only a and b.
            for (int i = 0; i < columns.size() && i < source.getSelectItems().size(); i++) {
                node.getAssignments().put(columns.get(i), source.getSelectItems().get(i));
            }
            return node;
        }
        expectKeyword("VALUES");
        expect("(");
        int i = 0;
        do {
            Expression value = expression();
            // The count is checked before the put, so columns.get never goes out of range. (a, b)
            // VALUES (1, 2, 3) fails at the third value, and (a, b, c) VALUES (1, 2) fails at the
            // check after ")".
            if (i >= columns.size()) {
                throw ErrorFactory.create(ErrorCategory.SQL, "More values than columns in INSERT.");
            }
            // A repeated column name replaces its earlier value in the LinkedHashMap but keeps its
            // first position.
            node.getAssignments().put(columns.get(i++), value);
        } while (accept(","));
        expect(")");
        if (i < columns.size()) {
            throw ErrorFactory.create(ErrorCategory.SQL, "More columns than values in INSERT.");
        }
        return node;
    }

    /**
     * SET and at least one assignment are required. With "SET a = 1, a = 2" the map keeps a = 2.
     */
    private QueryNode update() throws ParseException2 {
        expectKeyword("UPDATE");
        QueryNode node = new QueryNode(QueryType.UPDATE, table());
        expectKeyword("SET");
        do {
            String column = name();
            expect("=");
            node.getAssignments().put(column, expression());
        } while (accept(","));
        if (acceptKeyword("WHERE")) {
            node.setWhere(condition());
        }
        return node;
    }

    private QueryNode delete() throws ParseException2 {
        expectKeyword("DELETE");
        expectKeyword("FROM");
        QueryNode node = new QueryNode(QueryType.DELETE, table());
        if (acceptKeyword("WHERE")) {
            // The batch form is recognised by looking four tokens ahead without consuming them.
            // "WHERE id IN (1, 2)" fails the SELECT test and is parsed as a plain condition.
            if (tokens.currentToken().isKeyword("ID") && tokens.peek(1).isKeyword("IN") && tokens.peek(2).isSymbol("(")
                    && tokens.peek(3).isKeyword("SELECT")) {
                // These three advances skip ID, IN and "(", which leaves SELECT as the current
                // token for select().
                tokens.advance();
                tokens.advance();
                tokens.advance();
                // Only the inner query's table is kept, as the target table's subquery.
                node.getTable().setSubquery(select().getTable());
                expect(")");
            } else {
                node.setWhere(condition());
            }
        }
        return node;
    }

    /**
     * In a dotted name each part replaces the one before, so "db.schema.t" gives the name "t". The
     * alias is read the same way as in selectItem.
     */
    private Table table() throws ParseException2 {
        String name = name();
        while (accept(".")) {
            name = name();
        }
        String alias = null;
        if (acceptKeyword("AS") || tokens.currentToken().isName() && !isClauseKeyword(tokens.currentToken())) {
            alias = name();
        }
        return new Table(name, alias);
    }

    /**
     * Marks the columns of the query's subqueries that are qualified by the table of a query
     * around them.
     */
    private static void markOuterReferences(QueryResult query, List<Table> enclosing) throws ParseException2 {
        // The scope is the enclosing tables plus this query's own table. Each nested query is
        // marked against it, so every level sees all the tables around it.
        List<Table> scope = new ArrayList<>(enclosing);
        scope.add(query.getTable());
        try {
            new QueryVisitor() {
                @Override
                protected Expression visitExpression(Expression e) throws Exception {
                    // A column counts as outer only when its qualifier does not name this query's
                    // own table but does name an enclosing table. For example, with an outer "FROM
                    // orders o", "o.id" inside a subquery on lines is marked, while "lines.id" is
                    // not. An unqualified column is never marked.
                    if (e instanceof ColumnReference) {
                        String qualifier = ((ColumnReference) e).getTableName();
                        ((ColumnReference) e).setOuterReference(qualifier != null && !names(query.getTable(), qualifier)
                                && enclosing.stream().anyMatch(table -> names(table, qualifier)));
                    }
                    return super.visitExpression(e);
                }

                @Override
                protected boolean visitQuery(QueryNode node) throws Exception {
                    // A nested query is handled by its own recursive call with the wider scope.
                    // Only the starting query is walked by the default visit here.
                    if (node != query) {
                        markOuterReferences((QueryResult) node, scope);
                        return true;
                    }
                    return super.visitQuery(node);
                }
            }.visitQuery(query);
        } catch (ParseException2 e) {
            // Parse errors pass through unchanged, and any other exception from the visitor is
            // converted by ErrorFactory.toException.
            throw e;
        } catch (Exception e) {
            throw ErrorFactory.toException(e);
        }
    }

    /**
     * The match ignores case. A null alias never matches, because equalsIgnoreCase(null) is false.
     */
    private static boolean names(Table table, String name) {
        return name.equalsIgnoreCase(table.getName()) || name.equalsIgnoreCase(table.getAlias());
    }

    /**
     * A name token that is one of these words ends a table or select item instead of becoming its
     * alias.
     */
    private static boolean isClauseKeyword(Token t) {
        for (String k : new String[]{"FROM", "WHERE", "GROUP", "HAVING", "ORDER", "LIMIT", "OFFSET", "SET", "VALUES", "SELECT"}) {
            if (t.isKeyword(k)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The loop builds a left-nested tree: "a OR b OR c" becomes ((a OR b) OR c). Both operands are
     * cast to QueryHandler.
     */
    Expression condition() throws ParseException2 {
        Expression left = conjunction();
        while (acceptKeyword("OR")) {
            left = new LogicalExpression((QueryHandler) left, LogicalOperator.Or, (QueryHandler) conjunction());
        }
        return left;
    }

    private Expression conjunction() throws ParseException2 {
        Expression left = negation();
        while (acceptKeyword("AND")) {
            left = new LogicalExpression((QueryHandler) left, LogicalOperator.And, (QueryHandler) negation());
        }
        return left;
    }

    /**
     * NOT recurses into itself, so it applies only to the next predicate: "NOT a AND b" is (NOT a)
     * AND b, and "NOT NOT a" nests twice.
     */
    private Expression negation() throws ParseException2 {
        if (acceptKeyword("NOT")) {
            return new NotExpression((QueryHandler) negation());
        }
        return predicate();
    }

    private Expression predicate() throws ParseException2 {
        // A "(" not followed by SELECT groups a condition. "(SELECT" is left to primary, which
        // reads it as a subquery value.
        if (tokens.currentToken().isSymbol("(") && !tokens.peek(1).isKeyword("SELECT")) {
            tokens.advance();
            Expression inner = condition();
            expect(")");
            return inner;
        }
        Expression left = expression();
        Token t = tokens.currentToken();
        // comparison returns null for symbols such as "," or ")", so those end the predicate and
        // leave the left value on its own.
        if (t.getKind() == Token.Kind.SYMBOL && comparison(t.getText()) != null) {
            tokens.advance();
            return compare(left, comparison(t.getText()), expression());
        }
        if (acceptKeyword("IS")) {
            boolean not = acceptKeyword("NOT");
            expectKeyword("NULL");
            // IS NULL becomes NOT_DISTINCT_FROM a null constant, and IS NOT NULL becomes
            // DISTINCT_FROM.
            return compare(left, not ? Operator.DISTINCT_FROM : Operator.NOT_DISTINCT_FROM, new StringConstant(null));
        }
        // This NOT is the infix form, as in "a NOT LIKE" or "a NOT IN". A NOT followed by neither
        // raises the "Expected LIKE or IN" error.
        boolean not = acceptKeyword("NOT");
        if (acceptKeyword("LIKE")) {
            Expression like = compare(left, Operator.LIKE, expression());
            return not ? new NotExpression((QueryHandler) like) : like;
        }
        if (acceptKeyword("IN")) {
            expect("(");
            List<List<QueryHandler>> rows = new ArrayList<>();
            do {
                // Each list value is wrapped as a one-value row, and the left side as a one-value
                // list: "x IN (1, 2)" gives the rows [[1], [2]].
                rows.add(List.of((QueryHandler) expression()));
            } while (accept(","));
            expect(")");
            return new ComparisonExpression(List.of((QueryHandler) left), not ? Operator.NOT_IN : Operator.IN, rows);
        }
        if (not) {
            throw error("LIKE or IN");
        }
        return left;
    }

    /**
     * Both sides must be QueryHandler values, so a comparison involving a non-value expression is
     * refused with the SQL error.
     */
    private static Expression compare(Expression left, Operator operator, Expression right) throws ParseException2 {
        if (!(left instanceof QueryHandler) || !(right instanceof QueryHandler)) {
            throw ErrorFactory.create(ErrorCategory.SQL, "Only values can be compared.");
        }
        return new ComparisonExpression((QueryHandler) left, operator, (QueryHandler) right);
    }

    private static Operator comparison(String symbol) {
        switch (symbol) {
            case "=":
                return Operator.EQUAL;
            case "<>":
            case "!=":
                return Operator.NOT_EQUAL;
            case "<":
                return Operator.SMALLER;
            case "<=":
                return Operator.SMALLER_EQUAL;
            case ">":
                return Operator.BIGGER;
            case ">=":
                return Operator.BIGGER_EQUAL;
            default:
                return null;
        }
    }

    private Expression expression() throws ParseException2 {
        return primary();
    }

    /**
     * Literals and parameters are tried first. Then NULL, TRUE and FALSE are tried, and only then
     * is a name read as a function or column.
     */
    private Expression primary() throws ParseException2 {
        Token t = tokens.currentToken();
        switch (t.getKind()) {
            case NUMBER:
                tokens.advance();
                return new NumberConstant(t.getText());
            case STRING:
                tokens.advance();
                return new StringConstant(t.getText());
            case PARAMETER:
                tokens.advance();
                // The expression is given the parser's parameters table rather than a value.
                return new ParameterExpression(t.getText(), parameters);
            case SYMBOL:
                // A "-" directly followed by a number becomes one negative literal: "-5" gives
                // NumberConstant "-5". Any other "-" falls through to the name check and fails.
                if (t.isSymbol("-") && tokens.peek(1).getKind() == Token.Kind.NUMBER) {
                    tokens.advance();
                    Token number = tokens.currentToken();
                    tokens.advance();
                    return new NumberConstant("-" + number.getText());
                }
                // Here a "(" always starts a subquery, because grouped conditions are taken in
                // predicate.
                if (accept("(")) {
                    QueryBlock query = select();
                    expect(")");
                    return new SubqueryExpression(query);
                }
                break;
            default:
                break;
        }
        if (!t.isName()) {
            throw error("a value");
        }
        if (acceptKeyword("NULL")) {
            return new StringConstant(null);
        }
        if (acceptKeyword("TRUE") || acceptKeyword("FALSE")) {
            // t is still the token read before acceptKeyword, so its text tells whether TRUE or
            // FALSE matched.
            return new BooleanExpression(t.isKeyword("TRUE"));
        }
        String name = name();
        if (accept("(")) {
            ExpressionList<Expression> parameters = new ExpressionList<>();
            // "COUNT(*)" gets a WildcardItem argument. A DISTINCT in the arguments is consumed but
            // not recorded.
            if (accept("*")) {
                parameters.add(new WildcardItem());
            } else if (!tokens.currentToken().isSymbol(")")) {
                acceptKeyword("DISTINCT");
                do {
                    parameters.add(condition());
                } while (accept(","));
            }
            expect(")");
            return new SelectStatement(name, parameters);
        }
        // Only one dot is read: "t.a" gives a column qualified by t.
        if (accept(".")) {
            return new ColumnReference(name, name());
        }
        return new ColumnReference(null, name);
    }

    private String name() throws ParseException2 {
        Token t = tokens.currentToken();
        if (!t.isName()) {
            throw error("a name");
        }
        tokens.advance();
        return t.getText();
    }

    /**
     * The cursor moves only on a match, so a failed optional check consumes nothing. expect and
     * expectKeyword turn a miss into an error.
     */
    private boolean accept(String symbol) {
        if (tokens.currentToken().isSymbol(symbol)) {
            tokens.advance();
            return true;
        }
        return false;
    }

    private boolean acceptKeyword(String keyword) {
        if (tokens.currentToken().isKeyword(keyword)) {
            tokens.advance();
            return true;
        }
        return false;
    }

    private void expect(String symbol) throws ParseException2 {
        if (!accept(symbol)) {
            throw error("'" + symbol + "'");
        }
    }

    private void expectKeyword(String keyword) throws ParseException2 {
        if (!acceptKeyword(keyword)) {
            throw error(keyword);
        }
    }

    /**
     * The message names what was expected and the current token's text.
     */
    private ParseException2 error(String expected) {
        return ErrorFactory.create(393217, ErrorCategory.SQL, "Expected {0} but found {1}.", expected, tokens.currentToken().toString());
    }
}
