/*
 * Tests the rewrite steps applied to parsed queries: IIF to CASE, moving ORDER BY and TOP into a
 * wrapping query, pushing a paged query down, visiting criteria, and replacing ORDER BY aliases.
 * Most tests parse SQL, wrap the statement in a QueryContext with `context`, run one rule and
 * inspect the tree it returns or the tree it changed in place. RewriteRule.apply takes a
 * ParamCollector that can gain entries keyed by query identifier, and returns the outer
 * QueryBlock, or null for a DELETE.
 */
package IxriZa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class SqlRewriteTest {

    @Test
    void iifBecomesASearchedCase() throws Exception {
        // Only the three-argument IIF is rewritten; the two-argument call and the plain column are
        // left as they are.
        QueryResult query = Query.parse("SELECT IIF(a > 1, 'x', 'y') AS z, IIF(a, 'x'), name FROM t").getResult();
        new IifToCaseRewriter().applyTo(query);
        SelectStatement caseItem = (SelectStatement) query.getSelectItems().get(0);
        assertEquals("CASE", caseItem.getName());
        assertEquals("z", caseItem.getAlias());
        // A searched CASE has a null first parameter because it has no operand; the condition, 'x'
        // and 'y' follow, making four parameters.
        assertNull(caseItem.getParameters().get(0));
        assertInstanceOf(ComparisonExpression.class, caseItem.getParameters().get(1));
        assertEquals(4, caseItem.getParameters().size());
        assertEquals("IIF", query.getSelectItems().get(1).getName());
        assertEquals("name", query.getSelectItems().get(2).getName());
    }

    static QueryContext context(String sql) throws Exception {
        return new QueryContext(Query.parse(sql).getStatement());
    }

    @Test
    void orderByMovesToAWrappingQuery() throws Exception {
        QueryContext topOnly = context("SELECT TOP 10 name FROM t ORDER BY name");
        // After the rewrite the outer query holds ORDER BY without TOP, and the inner query holds
        // TOP without ORDER BY.
        QueryBlock outer = (QueryBlock) new RewriteRule(topOnly).apply(new ParamCollector());
        assertEquals("NESTED_QUERY_mq1234567890", outer.getTable().getName());
        assertEquals("name", outer.getOrderBy().get(0).getColumnName());
        assertNull(outer.getTop());
        QueryBlock inner = (QueryBlock) outer.getSource();
        assertNull(inner.getOrderBy());
        assertEquals(10, inner.getTop().getValues().getInt(0));
        // The context's own query keeps both TOP and ORDER BY, so the rewrite works on separate
        // nodes.
        assertEquals(10, ((QueryResult) topOnly.getQuery()).getTop().getValues().getInt(0));
        assertEquals("name", ((QueryResult) topOnly.getQuery()).getOrderBy().get(0).getColumnName());

        QueryContext offset = context("SELECT TOP 10 name FROM t ORDER BY name");
        // With an Offset of 20 set, TOP moves to the outer query and the inner query has none.
        offset.setProperty(QueryProperty.Offset, 20);
        outer = (QueryBlock) new RewriteRule(offset).apply(new ParamCollector());
        assertNull(((QueryBlock) outer.getSource()).getTop());
        assertEquals(10, outer.getTop().getValues().getInt(0));
    }

    @Test
    void aPagedSimpleQueryIsPushedDownWithItsOwnOrder() throws Exception {
        QueryContext paged = context("SELECT name FROM t ORDER BY name");
        // ResultState(true) marks the query as paged, which enables the push-down.
        paged.setState(paged.getQuery().getIdentifier(), new ResultState(true));
        ParamCollector collector = new ParamCollector();
        QueryBlock outer = (QueryBlock) new RewriteRule(paged).apply(collector);
        InlineQueryNode inner = assertInstanceOf(InlineQueryNode.class, outer.getSource());
        // The collector maps the inline query's identifier to its ORDER BY list, whose first item
        // is name.
        assertEquals("name", ((OrderItem) ((ExpressionList<?>) collector.get(inner.getIdentifier())).get(0)).getColumnName());

        QueryContext unordered = context("SELECT name FROM t");
        unordered.setState(unordered.getQuery().getIdentifier(), new ResultState(true));
        // Without an ORDER BY the outer query gets none either.
        assertNull(((QueryBlock) new RewriteRule(unordered).apply(new ParamCollector())).getOrderBy());

        QueryContext correlated = context("SELECT name, (SELECT MAX(u.x) FROM u WHERE u.id = t.id) FROM t ORDER BY name");
        correlated.setState(correlated.getQuery().getIdentifier(), new ResultState(true));
        // A correlated subquery in the select list keeps the source from becoming an
        // InlineQueryNode.
        assertTrue(!(((QueryBlock) new RewriteRule(correlated).apply(new ParamCollector())).getSource() instanceof InlineQueryNode));
        assertNull(new RewriteRule(context("DELETE FROM t WHERE id = 1")).apply(new ParamCollector()));
    }

    @Test
    void criteriaAreRewrittenOutsideWrappedItemsAndInSubqueries() throws Exception {
        List<Expression> rewritten = new ArrayList<>();
        // Records each expression passed to rewriteCriteria and returns it unchanged, so the test
        // sees which nodes were visited.
        AbstractCriteriaVisitor visitor = new AbstractCriteriaVisitor() {
            @Override
            protected Expression rewriteCriteria(Expression e) {
                rewritten.add(e);
                return e;
            }
        };
        QueryResult query = Query.parse("SELECT y, f((SELECT a FROM u WHERE z = 2)) FROM t WHERE x = 1 HAVING COUNT(*) > 3").getResult();
        visitor.visitQuery(query);
        Expression where = query.getWhere();
        Expression inner = ((SubqueryExpression) ((SelectStatement) query.getSelectItems().get(1)).getParameters().get(0)).getQuery().getWhere();
        // The WHERE, its left side, the WHERE of the subquery inside the function argument and the
        // HAVING are all visited, but the plain column y is not.
        assertTrue(rewritten.contains(where));
        assertTrue(rewritten.contains(((ComparisonExpression) where).getLeft()));
        assertTrue(rewritten.contains(inner));
        assertTrue(rewritten.contains(query.getHaving()));
        assertTrue(!rewritten.contains(query.getSelectItems().get(0)));
    }

    @Test
    void aliasesOfItemsOverNestedAggregatesAreReplaced() throws Exception {
        QueryContext context = context("SELECT ISNULL(MIN(x), 0) AS low, COUNT(*) AS n, name FROM t GROUP BY name ORDER BY low, n");
        // This setting turns alias replacement on; the last case shows the alias kept when it is
        // absent.
        context.setSetting("ReplaceAliasInOrderBy", "true");
        ExpressionList<SelectItem> collected = new AliasReplacementRule(context).apply();
        // Only MIN, an aggregate nested inside ISNULL, is collected; the top-level COUNT(*) is
        // not.
        assertEquals(1, collected.size());
        assertEquals("MIN", collected.get(0).getName());
        ExpressionList<OrderItem> order = ((QueryResult) context.getQuery()).getOrderBy();
        // The alias low is replaced by its ISNULL expression, while n stays a column name.
        assertEquals("ISNULL", ((SelectStatement) order.get(0).getExpression()).getName());
        assertEquals("n", order.get(1).getColumnName());

        QueryContext off = context("SELECT ISNULL(MIN(x), 0) AS low FROM t ORDER BY low");
        new AliasReplacementRule(off).apply();
        assertEquals("low", ((QueryResult) off.getQuery()).getOrderBy().get(0).getColumnName());
    }
}
