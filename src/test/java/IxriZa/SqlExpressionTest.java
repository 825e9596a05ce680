/*
 * Tests the SQL parser and its expression nodes by checking results and parse errors. Some tests
 * parse a condition, run its WHERE node against chosen column values and check the three-valued
 * results of AND, OR, NOT, IN, LIKE and IS NULL. Others build comparison and conditional nodes
 * directly and run them with an empty DataParams and a null state. The last test checks the trees
 * and messages for SELECT, INSERT, UPDATE and DELETE.
 */
package IxriZa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import org.junit.jupiter.api.Test;

class SqlExpressionTest {

    /**
     * The WHERE of "SELECT * FROM t WHERE condition", evaluated with the given column values.
     */
    static Object where(String condition, Object... columns) throws Exception {
        // The cast expects the parsed WHERE to be a QueryHandler; a condition that parses to
        // another node type fails here with ClassCastException.
        QueryHandler where = (QueryHandler) Query.parse("SELECT * FROM t WHERE " + condition).getStatement().getWhere();
        DataParams params = new DataParams(new Connection());
        // Arguments alternate name and value, so an odd count throws
        // ArrayIndexOutOfBoundsException; ("a", null, "b", 3) stores only b = 3.
        for (int i = 0; i < columns.length; i += 2) {
            // Skipping null values leaves the column unset, which is how these tests make a column
            // read as SQL NULL.
            if (columns[i + 1] != null) {
                params.put((String) columns[i], columns[i + 1]);
            }
        }
        // A null execution state is enough for evaluating a plain WHERE.
        return where.execute(params, null);
    }

    @Test
    void andOrFollowThreeValuedLogic() throws Exception {
        // With a absent, a = 1 is unknown and b = 2 is false when b is 3, so AND gives false; when
        // b is 2 the next case is unknown AND true, which gives null.
        assertEquals(false, where("a = 1 AND b = 2", "a", null, "b", 3));
        assertNull(where("a = 1 AND b = 2", "a", null, "b", 2));
        // Unknown OR false stays unknown, while unknown OR true becomes true.
        assertNull(where("a = 1 OR b = 2", "a", null, "b", 3));
        assertEquals(true, where("a = 1 OR b = 2", "a", null, "b", 2));
        // With c = 'y', NOT c = 'x' is true and a = 1 is true, so the whole condition holds even
        // though b is absent.
        assertEquals(true, where("(a = 1 OR b = 2) AND NOT c = 'x'", "a", 1, "c", "y"));
        // With no columns set, c = 'x' is unknown, and NOT keeps it unknown.
        assertNull(where("NOT c = 'x'"));
    }

    @Test
    void comparisonsTakeInListsLikeAndNullTests() throws Exception {
        assertEquals(true, where("a IN (3, 1)", "a", 1));
        // 1 matches nothing, but the list holds a NULL, so the answer is unknown rather than
        // false.
        assertNull(where("a IN (3, NULL)", "a", 1));
        assertEquals(true, where("a NOT IN (3, 4)", "a", 1));
        // An absent left side makes NOT IN unknown even though the list has no NULL.
        assertNull(where("a NOT IN (3, 4)"));
        assertEquals(true, where("name LIKE 'Ac%'", "name", "Acme"));
        assertEquals(true, where("name NOT LIKE 'B_'", "name", "Acme"));
        assertEquals(true, where("a IS NULL"));
        assertEquals(false, where("a IS NOT NULL"));
        // An integer column is compared with the decimal 2.5 and with 3, and both comparisons
        // succeed for 4.
        assertEquals(true, where("a >= 2.5 AND a <> 3", "a", 4));
    }

    @Test
    void rowFormsCompareWholeRows() throws Exception {
        QueryHandler one = new NumberConstant("1");
        QueryHandler two = new NumberConstant("2");
        QueryHandler none = new StringConstant(null);
        DataParams params = new DataParams(new Connection());
        // Rows match position by position: (1, 2) does not match (2, 1) but does match the second
        // row.
        assertEquals(true, new ComparisonExpression(List.of(one, two), Operator.IN, List.of(List.of(two, one), List.of(one, two))).execute(params, null));
        // The first column matches, and 2 against NULL is unknown, so the row test is unknown.
        assertNull(new ComparisonExpression(List.of(one, two), Operator.IN, List.of(List.of(one, none))).execute(params, null));
        // DISTINCT FROM counts two NULLs as alike, so (1, NULL) is not distinct from (1, NULL).
        assertEquals(false, new ComparisonExpression(List.of(one, none), Operator.DISTINCT_FROM, List.of(List.of(one, none))).execute(params, null));
        // an empty subquery: nothing is alike
        assertEquals(true, new ComparisonExpression(List.of(one), Operator.DISTINCT_FROM, List.of()).execute(params, null));
    }

    @Test
    void conditionalStepRunsTheActionOnlyWhenTheConditionHolds() throws Exception {
        DataParams params = new DataParams(new Connection());
        QueryHandler action = new StringConstant("done");
        // A non-empty string counts as a true condition, and the step returns the action's result.
        assertEquals("done", new ConditionalStep(new StringConstant("yes"), action).execute(params, null));
        // The number 0 counts as false, and the step returns the shared NO_RESULT object, checked
        // by identity.
        assertSame(ConditionalStep.NO_RESULT, new ConditionalStep(new NumberConstant("0"), action).execute(params, null));
        // Prepare reports VARCHAR, the type of the string action.
        assertEquals(java.sql.Types.VARCHAR, new ConditionalStep(new BooleanExpression(true), action).prepare(params).type);
        assertEquals(false, new ConditionalStep(null, action).hasNext());
    }

    @Test
    void parsesTheStatementsTheDriverRuns() throws Exception {
        // The query uses TOP, an AS alias and a bare alias, COUNT(*), IIF, DESC ordering and
        // OFFSET, all in one statement.
        QueryResult select = Query.parse("SELECT TOP 5 name AS n, COUNT(*), IIF(a > 1, 'x', 'y') z FROM res_partner p "
                + "WHERE p.active = TRUE GROUP BY name ORDER BY name DESC, id OFFSET 10").getResult();
        assertEquals("res_partner", select.getTable().getName());
        assertEquals("n", select.getSelectItems().get(0).getAlias());
        assertEquals("COUNT", select.getSelectItems().get(1).getName());
        // COUNT(*) is held as a SelectStatement whose single parameter is a WildcardItem.
        assertInstanceOf(WildcardItem.class, ((SelectStatement) select.getSelectItems().get(1)).getParameters().get(0));
        assertEquals("z", select.getSelectItems().get(2).getAlias());
        assertTrue(select.getOrderBy().get(0).isDescending());
        assertEquals(5, select.getTop().getValues().getInt(0));
        assertEquals(10, select.getOffset().getValues().getInt(0));

        // The doubled quote unescapes to one quote, and -4 parses as a negative literal.
        QueryNode insert = Query.parse("INSERT INTO res_partner (name, age) VALUES ('O''Brien', -4)").getStatement();
        assertEquals(QueryType.INSERT, insert.getQueryType());
        // Assignment keys keep the column order of the INSERT list.
        assertEquals(List.of("name", "age"), List.copyOf(insert.getAssignments().keySet()));
        assertEquals("O'Brien", ((QueryHandler) insert.getAssignments().get("name")).execute(null, null));
        QueryNode batch = Query.parse("INSERT INTO res_partner (name) SELECT name FROM #TEMP").getStatement();
        // In INSERT ... SELECT, the source subquery is reachable through the target table.
        assertEquals("#TEMP", batch.getTable().getSubquery().getName());
        // The table name is written in brackets.
        QueryNode update = Query.parse("UPDATE [res_partner] SET name = 'B' WHERE id = 42").getStatement();
        assertEquals(Operator.EQUAL, ((ComparisonExpression) update.getWhere()).getOperator());
        assertEquals("#TEMP", Query.parse("DELETE FROM res_partner WHERE id IN (SELECT id FROM #TEMP)").getTable().getSubquery().getName());

        ParseException2 e = assertThrows(ParseException2.class, () -> Query.parse("SELECT name res_partner"));
        assertEquals("Expected FROM but found end of statement.", e.getMessage());
        // Two columns but one value is rejected at parse time.
        assertThrows(ParseException2.class, () -> Query.parse("INSERT INTO t (a, b) VALUES (1)"));
        // Position 26 is the zero-based offset where the number starts: "SELECT a FROM t WHERE a =
        // " is 26 characters long.
        assertEquals("Malformed number '1.2.3' at position 26.", assertThrows(ParseException2.class, () -> Query.parse("SELECT a FROM t WHERE a = 1.2.3")).getMessage());
    }
}
