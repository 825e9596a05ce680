/*
 * Tests window functions, cursors, condition maps, LIKE parsing and a null-first map of the SQL
 * engine over hand-built rows. Rows serves fixed arrays as an ExecutionState, and window builds a
 * Select from partition and order column indices, options and arguments. Each function's walk
 * takes the rows and a value column and returns one result per input row, in input order, even
 * when partitioning and ordering rearrange the evaluation. The static CONTEXT is shared by every
 * test.
 */
package IxriZa;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

/**
 * The window functions, cursors, condition maps and utilities of the SQL engine, over rows built
 * by hand.
 */
class SqlEngineTest {

    /**
     * Rows in memory as an execution state, counting the calls of next.
     */
    static class Rows implements ExecutionState {
        /**
         * Each column gets the name c plus its index and the given SQL type.
         */
        final RangeVariable[] columns;
        final Object[][] rows;
        /**
         * −1 means before the first row.
         */
        int row = -1;
        /**
         * Counts next calls so a test can prove a wrapper stopped calling through.
         */
        int nexts;

        Rows(int[] types, Object[]... rows) {
            columns = new RangeVariable[types.length];
            for (int i = 0; i < types.length; i++) {
                columns[i] = new RangeVariable(null, "c" + i, types[i]);
            }
            this.rows = rows;
        }

        public boolean next() {
            nexts++;
            // The row index stops at rows.length, so calls past the end keep returning false.
            row = Math.min(row + 1, rows.length);
            return row < rows.length;
        }

        /**
         * Clamps at −1 but not above. The return value reports whether index is below the row
         * count.
         */
        public boolean moveTo(int index) {
            row = Math.max(-1, index);
            return index < rows.length;
        }

        public RangeVariable[] getColumns() {
            return columns;
        }

        /**
         * Reads the current row, while getValueAt reads any row regardless of position.
         */
        public Object getValue(int column) {
            return rows[row][column];
        }

        public Object getValueAt(int index, int column) {
            return rows[index][column];
        }

        public int getColumnCount() {
            return columns.length;
        }

        public int getRowCount() {
            return rows.length;
        }

        public void close() {
        }
    }

    /**
     * Varargs returns the array as given. A lone null must be cast to Object to be one element.
     */
    static Object[] row(Object... values) {
        return values;
    }

    /**
     * One compile context is shared by every test and every helper here.
     */
    static final CompileContext CONTEXT = new CompileContext();

    static Select window(int[] partition, int[] order, Map<String, Object> options, Operand... args) {
        Select select = new Select();
        select.partitionColumns = partition;
        select.orderColumns = order;
        select.options = options;
        select.windowArgs = List.of(args);
        return select;
    }

    @Test
    void notConditionNegatesUnderThreeValuedLogic() throws Exception {
        // The reference name "a" comes from the column reference, and the final true makes the
        // condition nullable.
        NotCondition not = new NotCondition(null, null, new ColumnReference("t", "a"), true);
        not.bind(new Evaluator());
        // assertSame shows evaluate returns the shared TRUE, FALSE and NULL constants, not new
        // operands.
        assertSame(AbstractBooleanOperand.FALSE, not.evaluate(new ValueOperand(true, Types.BOOLEAN)));
        assertSame(AbstractBooleanOperand.TRUE, not.evaluate(AbstractBooleanOperand.FALSE));
        assertSame(AbstractBooleanOperand.NULL, not.evaluate(new ValueOperand(null, Types.BOOLEAN)));
        assertEquals("a", not.getReferenceName());
        assertTrue(not.isNullable());
        assertFalse(new NotCondition(null, null, null, false).isNullable());
    }

    // (partition, order, value) rows out of order: a 10, null, 7 and b null, 5
    static final Object[][] LAG_ROWS = {row("a", 3, 7), row("b", 2, 5), row("a", 1, 10), row("b", 1, null), row("a", 2, null)};

    static Object[] lag(Map<String, Object> options, Operand... args) throws Exception {
        Select select = window(new int[] {0}, new int[] {1}, options, args);
        LagFunction lag = new LagFunction(select, new RangeVariable(null, "lag", Types.INTEGER), CONTEXT);
        // Column 0 partitions, column 1 orders, and column 2 is the value read back by lag.
        return lag.walk(new Rows(new int[] {Types.VARCHAR, Types.INTEGER, Types.INTEGER}, LAG_ROWS), 2);
    }

    @Test
    void lagReadsThePreviousRowOfItsPartition() throws Exception {
        // The default "0" is text, yet the results below are the integer 0 for the INTEGER result
        // column.
        Operand one = new ValueOperand(1, Types.INTEGER);
        Operand zero = new ValueOperand("0", Types.VARCHAR);
        // IGNORE NULLS takes the last value before the null, and forgets it at a new partition
        assertArrayEquals(new Object[] {10, null, 0, 0, 10}, lag(Map.of("ignore_nulls", true), one, zero));
        // options without "ignore_nulls"
        assertArrayEquals(new Object[] {null, null, 0, 0, 10}, lag(new HashMap<>(), one, zero));
        // Offset 0 returns each row's own value, in input order.
        assertArrayEquals(new Object[] {7, 5, 10, null, null}, lag(null, new ValueOperand(0, Types.INTEGER)));
        // With no arguments, the offset acts as 1 and the default as null. Only input row 4, (a,
        // 2), has a prior row with a value, 10.
        assertArrayEquals(new Object[] {null, null, null, null, 10}, lag(null));
        // A negative offset is rejected with this code, in the SQL category.
        ProcessException e = assertThrows(ProcessException.class, () -> lag(null, new ValueOperand(-1, Types.INTEGER)));
        assertEquals(393217, e.getCode());
        assertEquals(ErrorCategory.SQL, e.getCategory());
        // the default keeps the scale of a DECIMAL(10,2) result
        RangeVariable price = new RangeVariable(null, "lag", Types.DECIMAL);
        price.scale = 2;
        Select select = window(new int[0], new int[] {0}, null, one, new ValueOperand(new BigDecimal("2.75"), Types.DECIMAL));
        // A single row has no previous row, so the default is returned with its scale of 2 intact.
        assertEquals(new BigDecimal("2.75"), new LagFunction(select, price, CONTEXT).walk(new Rows(new int[] {Types.DECIMAL}, row(1)), 0)[0]);
    }

    @Test
    void lagAndNtileRejectCallsTheyCannotRun() throws Exception {
        Select select = window(new int[0], new int[0], null);
        LagFunction lag = new LagFunction(select, null, CONTEXT);
        Expression column = new ColumnReference(null, "a");
        // This call passes. A null fourth argument, a true last flag, or a restricted select each
        // make the same call throw.
        lag.checkArguments("LAG", null, null, column, false);
        assertThrows(ProcessException.class, () -> lag.checkArguments("LAG", null, null, null, false));
        assertThrows(ProcessException.class, () -> lag.checkArguments("LAG", null, null, column, true));
        select.restricted = true;
        assertThrows(ProcessException.class, () -> lag.checkArguments("LAG", null, null, column, false));
        NtileFunction ntile = new NtileFunction(window(new int[0], new int[0], null), null, CONTEXT);
        // For NTILE, a subquery, a number constant, a parameter and an outer reference are
        // accepted, but a plain column is not.
        ntile.checkArguments("NTILE", new SubqueryExpression(new QueryResult(new Table("t"))), null, column, false);
        ProcessException e = assertThrows(ProcessException.class, () -> ntile.checkArguments("NTILE", column, null, column, false));
        assertTrue(e.getMessage().startsWith("Only an outer scope"));
        ntile.checkArguments("NTILE", new NumberConstant("4"), null, new NumberConstant("4"), false);
        ntile.checkArguments("NTILE", new ParameterExpression("n"), null, column, false);
        ColumnReference outer = new ColumnReference("o", "n");
        outer.setOuterReference(true);
        ntile.checkArguments("NTILE", outer, null, column, false);
    }

    static Object[] ntile(int type, Object buckets, int rows) throws Exception {
        Object[][] data = new Object[rows][];
        for (int i = 0; i < rows; i++) {
            // The order column runs rows..1, descending, while every row repeats the bucket count
            // in column 1.
            data[i] = row(rows - i, buckets);
        }
        NtileFunction ntile = new NtileFunction(window(new int[0], new int[] {0}, null), null, CONTEXT);
        return ntile.walk(new Rows(new int[] {Types.INTEGER, type}, data), 1);
    }

    @Test
    void ntileNumbersRowsIntoBuckets() throws Exception {
        // rows come in descending order of the ORDER BY column
        assertArrayEquals(new Object[] {4L, 4L, 3L, 3L, 2L, 2L, 2L, 1L, 1L, 1L}, ntile(Types.INTEGER, 4, 10));
        // Ten rows in four buckets give sizes 3, 3, 2, 2. Order values 1–3 get 1, 4–6 get 2, 7–8
        // get 3 and 9–10 get 4, reported in input order 10..1. Results are Long.
        assertArrayEquals(new Object[] {3L, 2L, 1L}, ntile(Types.BIGINT, 5L, 3));
        // With 3 rows and 5 buckets, each row gets its own bucket.
        assertEquals("Function 'NTILE' takes only positive integer values",
                assertThrows(ProcessException.class, () -> ntile(Types.INTEGER, 0, 2)).getMessage());
        // A VARCHAR bucket argument is rejected even though its text "2" is numeric.
        assertTrue(assertThrows(ProcessException.class, () -> ntile(Types.VARCHAR, "2", 2)).getMessage().startsWith("Only constant integer"));
    }

    @Test
    void minAggregateKeepsTheRunningMinimum() throws Exception {
        MinAggregate min = new MinAggregate(window(new int[0], new int[0], null), null, CONTEXT);
        Rows rows = new Rows(new int[] {Types.INTEGER}, row(5), row(3), row((Object) null), row(7), row(1));
        // The null row keeps the previous minimum, 3, rather than producing null.
        assertArrayEquals(new Object[] {5, 3, 3, 3, 1}, min.walk(rows, 0));
    }

    static Object[] collect(int type) throws Exception {
        ColumnFilterWalker walker = new ColumnFilterWalker(window(new int[0], new int[0], null),
                new RangeVariable(null, "all", Types.ARRAY), CONTEXT);
        // One output per row: null, a, b, null.
        return walker.walk(new Rows(new int[] {type}, row((Object) null), row("a"), row("b"), row((Object) null)), 0);
    }

    @Test
    void columnFilterWalkerCollectsStructuredValues() throws Exception {
        List<Object> withNull = new ArrayList<>(List.of("a", "b"));
        withNull.add(null);
        // The leading null gives null, then lists grow row by row. The later null is added as an
        // element.
        assertArrayEquals(new Object[] {null, List.of("a"), List.of("a", "b"), withNull}, collect(Types.LONGVARCHAR));
        // VARCHAR columns produce no lists at all.
        assertArrayEquals(new Object[4], collect(Types.VARCHAR));
    }

    @Test
    void indexedWindowOperatorGivesAnEmptyStatePastTheEnd() {
        IndexedWindowOperator operator = new IndexedWindowOperator(null, null, CONTEXT);
        ValueList states = new ValueList();
        states.add(new NtileState(1));
        states.add(new NullWindowState(null));
        assertSame(states.get(1), operator.getRow(states, 1, false));
        // Index 2 equals the list size, so it is past the end and gets an empty state instead of
        // an exception.
        assertInstanceOf(EmptyWindowState.class, operator.getRow(states, 2, false));
    }

    @Test
    void boundedCursorStopsAtTheLimit() throws Exception {
        Rows rows = new Rows(new int[] {Types.INTEGER}, row(1), row(2), row(3), row(4), row(5));
        // Limit 3 over five rows.
        BoundedCursor cursor = new BoundedCursor(rows, 3);
        assertTrue(cursor.next() && cursor.next() && cursor.next());
        assertFalse(cursor.next());
        // The fourth next returned false without calling the underlying rows.
        assertEquals(3, rows.nexts);
        // The row count is the limit of 3, not the 5 rows underneath.
        assertEquals(3, cursor.getRowCount());
        assertTrue(cursor.moveTo(2));
        assertEquals(3, cursor.getValue(0));
        // moveTo(2) reaches the third row, value 3, but index 3 is at the limit.
        assertFalse(cursor.moveTo(3));
        // A negative limit gives no rows.
        assertFalse(new BoundedCursor(rows, -1).next());
    }

    /**
     * Adds Cursor positioning on top of Rows. seek reuses moveTo, and the position is the current
     * row index.
     */
    static class PositionedRows extends Rows implements Cursor {
        PositionedRows(Object[]... rows) {
            super(new int[] {Types.INTEGER}, rows);
        }

        public boolean seek(int offset) {
            return moveTo(offset);
        }

        public int getPosition() {
            return row;
        }

        public void setPosition(int offset) {
            row = offset;
        }

        public int getSize() {
            return rows.length;
        }

        public boolean isEmpty() {
            return rows.length == 0;
        }

        public boolean isOpen() {
            return true;
        }

        public boolean isReadOnly() {
            return false;
        }
    }

    @Test
    void delegatingCursorSizesAndSeeksWithinTheLimit() throws Exception {
        DelegatingCursor cursor = new DelegatingCursor(new PositionedRows(row(1), row(2), row(3), row(4), row(5), row(6)), 2);
        assertEquals(2, cursor.getSize());
        assertTrue(cursor.seek(1));
        // Offset 1 is inside the limit of 2 and offset 4 is not, though the six underlying rows
        // contain both.
        assertFalse(cursor.seek(4));
    }

    static List<Object> drain(DedupingCursor cursor, Rows rows) throws Exception {
        List<Object> values = new ArrayList<>();
        // Pulls rows until next returns null and keeps column 0 of each.
        for (ValueList row = cursor.next(rows); row != null; row = cursor.next(rows)) {
            values.add(row.get(0));
        }
        return values;
    }

    @Test
    void dedupingCursorServesEachRowOnce() throws Exception {
        Rows rows = new Rows(new int[] {Types.INTEGER}, row(1), row(2), row(1L), row(3));
        DedupingCursor cursor = new DedupingCursor(null, null, null, null, null, true, CONTEXT);
        // Integer 1 and Long 1L count as the same value, so the third row is dropped.
        assertEquals(List.of(1, 2, 3), drain(cursor, rows));
        // The second drain again gives 1, 2, 3, so reset must both rewind the rows and forget the
        // values seen.
        cursor.reset(rows);
        assertEquals(List.of(1, 2, 3), drain(cursor, rows));
        // With the flag false, all four rows come back. A new Rows is needed because the shared
        // one is already exhausted.
        assertEquals(List.of(1, 2, 1L, 3), drain(new DedupingCursor(null, null, null, null, null, false, CONTEXT), new Rows(new int[] {Types.INTEGER}, rows.rows)));
    }

    @Test
    void singleRowStatePresentsTheBoundRowOnce() throws Exception {
        RangeVariable[] columns = {new RangeVariable(null, "x", Types.INTEGER), new RangeVariable(null, "y", Types.INTEGER)};
        OperandMap map = new OperandMap();
        Operand one = new ValueOperand(1, Types.INTEGER);
        KeyColumn value = new KeyColumn();
        value.setOperand(one);
        // Only column x gets a value; y is absent from the map.
        map.put(SingleRowState.newKey(new NamedOperand("x", Types.VARCHAR, false)), value);
        SingleRowState state = new SingleRowState(columns, List.of("x", "y"), false);
        state.bindRow(new ValueOperand(map, Types.JAVA_OBJECT));
        // The bound operand itself is returned.
        assertSame(one, state.getValue(0));
        // A column missing from the map reads as Operands.MIN, or as MAX when the state is built
        // reversed.
        assertSame(Operands.MIN, state.getValueAt(0, 1));
        // A column index past the two columns gives null.
        assertNull(state.getValue(5));
        assertTrue(state.isBeforeFirst());
        // The bound row is offered exactly once: the first next succeeds and the second fails.
        assertTrue(state.next());
        assertFalse(state.isBeforeFirst() || state.next());
        // Index 0 does not reopen the row, but −1 goes back before it so next succeeds again.
        assertFalse(state.moveTo(0));
        assertTrue(state.moveTo(-1) && state.next());
        SingleRowState reversed = new SingleRowState(columns, List.of("x", "y"), true);
        reversed.bindRow(new ValueOperand(map, Types.JAVA_OBJECT));
        assertSame(Operands.MAX, reversed.getValue(1));
    }

    @Test
    void conditionMapsPropagateAndOr() throws Exception {
        ColumnRef a = new ColumnRef("a"), b = new ColumnRef("b");
        OptimizationLevel level = OptimizationLevel.ValuePropagation;
        ConditionMap ab = new ConditionMap(a, new ConditionValue(a, 1, 2), CONTEXT);
        // OR over different columns gives MIXED, with keys in the order a then b.
        ConditionMap either = ab.propagateOr(new ConditionMap(b, new ConditionValue(b, 2), CONTEXT), level, null);
        assertEquals(ConditionMap.Combinator.MIXED, either.getCombinator());
        assertEquals(List.of(a, b), new ArrayList<>(either.keySet()));
        ConditionMap or = new ConditionMap(a, new ConditionValue(a, 3), CONTEXT, ConditionMap.Combinator.OR);
        // Even OR-ing a map with itself gives MIXED.
        assertEquals(ConditionMap.Combinator.MIXED, or.propagateOr(or, level, null).getCombinator());
        // (a = 1 OR a = 2) AND a = 2.0 leaves a = 2; a = 3 AND a = 1 leaves nothing
        ConditionMap both = ab.propagateAnd(new ConditionMap(a, new ConditionValue(a, 2.0), CONTEXT), level, null);
        assertEquals(ConditionMap.Combinator.AND, both.getCombinator());
        // 2 and 2.0 compare equal, so of a's values only 2 survives.
        assertEquals(1, both.get(a).size());
        // a = 3 AND a = 1 leaves no value, so the result is null.
        assertNull(or.propagateAnd(new ConditionMap(a, new ConditionValue(a, 1), CONTEXT), level, null));
        // OptimizationLevel.None cannot propagate and raises IllegalStateException.
        assertThrows(IllegalStateException.class, () -> ab.propagateAnd(null, OptimizationLevel.None, null));
        // a = b cannot give a a constant value
        assertNull(new ConditionMap(a, new ConditionValue(a, b), CONTEXT).removeEmpty(level));
        // Nothing is empty in ab, so the same instance comes back.
        assertSame(ab, ab.removeEmpty(level));
    }

    static void like(String input, String escape, int kind, String pattern) {
        // The true flag turns on wildcard classification; with false the pattern is kept as exact
        // text.
        SqlLikePattern like = SqlLikePattern.parse(input, escape, true);
        assertEquals(kind, like.kind, input);
        assertEquals(pattern, like.pattern, input);
    }

    @Test
    void likePatternsAreClassified() {
        // Kinds as shown here: 1 is exact, 2 is a trailing %, 3 a leading %, 4 both, 5 an inner
        // wildcard with the full pattern kept, and 0 matches all with no pattern.
        like("abc%", null, 2, "abc");
        like("%abc", null, 3, "abc");
        like("%abc%", null, 4, "abc");
        like("a%c", null, 5, "a%c");
        like("a_c", null, 5, "a_c");
        like("abc", null, 1, "abc");
        like("%", null, 0, null);
        like(null, null, 0, null);
        // an escaped wildcard is text
        like("a!%", "!", 1, "a!%");
        // The escaped % is not a wildcard, so only the outer ones are removed and the escape stays
        // in the pattern.
        like("%100!%%", "!", 4, "100!%");
        SqlLikePattern plain = SqlLikePattern.parse("a%", null, false);
        assertEquals(1, plain.kind);
        assertEquals("a%", plain.pattern);
    }

    record Key(int value) implements SortKey {
        public int compareTo(SortKey other, CompileContext context) {
            // A null other key compares as smaller, so every real key sorts after null.
            return other == null ? 1 : context.compare(value, ((Key) other).value);
        }
    }

    @Test
    void comparatorTreeMapOrdersKeysNullFirst() {
        ComparatorTreeMap<Key, String> map = new ComparatorTreeMap<>(CONTEXT);
        map.put(new Key(2), "two");
        map.put(null, "none");
        map.put(new Key(1), "one");
        // The null key comes first, ahead of the keys compared through CONTEXT.
        assertEquals(List.of("none", "one", "two"), new ArrayList<>(map.values()));
        // Records compare by component, so a new Key(1) equals the stored one.
        assertEquals(new Key(1), new ArrayList<>(map.keys()).get(1));
    }
}
