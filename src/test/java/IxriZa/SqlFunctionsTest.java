/*
 * Tests the typed SQL functions and aggregate entries. Most tests build functions on `lit` values,
 * each of which returns a fixed value and prepares a fixed type, precision and scale, so a test
 * sets both the runtime value and the declared type. `expr` wraps its arguments in an
 * ExpressionNode whose SelectStatement is named EXPR and carries the given alias. `params` is an
 * instance field, and JUnit creates a new instance for each test method by default. The OPTS and
 * year registrations go into FunctionCall.FUNCTIONS and FunctionContext.current().functions, and
 * these maps are not reset between tests.
 */
package IxriZa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.List;
import org.junit.jupiter.api.Test;

class SqlFunctionsTest {

    /**
     * This DataParams wraps a ConnectionInfo; some tests use their own DataParams with a null
     * connection instead, to see the sizes a result gets without connection limits.
     */
    final DataParams params = new DataParams(new ConnectionInfo());

    /**
     * Builds an argument whose value and declared type are fixed, and whose hasNext is always
     * true.
     */
    static QueryHandler lit(Object value, int type, int precision, int scale) {
        return new BaseExpression() {
            public Object evaluate(DataParams p, ExecutionState s) {
                return value;
            }

            public Result prepare(DataParams p) {
                return new Result(type, precision, scale);
            }

            public boolean hasNext() {
                return true;
            }
        };
    }

    static QueryHandler lit(Object value, int type) {
        return lit(value, type, 0, 0);
    }

    /**
     * By convention the first argument is the operator, given as a StringConstant.
     */
    static ExpressionNode expr(String alias, QueryHandler... args) {
        return new ExpressionNode(new SelectStatement("EXPR", alias, new ExpressionList<>()), List.of(args));
    }

    @Test
    void greatestTakesTheLargestValueAsTheHighestRankedType() throws Exception {
        // The NULL is skipped and 3 is the largest value; it comes back as 3.0 because DOUBLE
        // outranks INTEGER.
        GreatestFunction f = new GreatestFunction(null, List.of(lit(3, Types.INTEGER), lit(null, Types.INTEGER), lit(2.5, Types.DOUBLE)));
        assertEquals(3.0, f.evaluate(params, null));
        // The text "2.5" is the larger value and comes back as the integer 2, so INTEGER wins over
        // VARCHAR.
        assertEquals(2, new GreatestFunction(null, List.of(lit(1, Types.INTEGER), lit("2.5", Types.VARCHAR))).evaluate(params, null));
        // An empty argument list is rejected when the function is prepared.
        ParseException2 e = assertThrows(ParseException2.class, () -> new GreatestFunction(null, List.of()).prepare(params));
        assertEquals("Invalid GREATEST expression.", e.getMessage());
    }

    @Test
    void modTakesItsTypeFromTheArguments() throws Exception {
        // INTEGER MOD BIGINT yields a long: 7 mod 3 = 1L.
        assertEquals(1L, new ModFunction(null, List.of(lit(7, Types.INTEGER), lit(3L, Types.BIGINT))).evaluate(params, null));
        ModFunction decimal = new ModFunction(null, List.of(lit(new BigDecimal("7.5"), Types.DECIMAL), lit(2, Types.INTEGER)));
        // 7.5 mod 2 = 1.5, returned with scale 10.
        assertEquals(new BigDecimal("1.5000000000"), decimal.evaluate(params, null));
        assertNull(new ModFunction(null, List.of(lit(null, Types.INTEGER), lit(2, Types.INTEGER))).evaluate(params, null));
        ModFunction text = new ModFunction(null, List.of(lit(7, Types.INTEGER), lit("3", Types.VARCHAR)));
        // A text argument makes evaluation fail, and it fails the same way on the second call.
        for (int i = 0; i < 2; i++) {
            assertEquals("Invalid MOD expression.", assertThrows(ParseException2.class, () -> text.evaluate(params, null)).getMessage());
        }
    }

    @Test
    void isNullGivesTheFirstNonNullAsTheFirstArgumentsType() throws Exception {
        // The result takes the first argument's type, so the text "5" comes back as integer 5; in
        // the next case 5 comes back as the text "4"'s type, the string.
        assertEquals(5, new IsNullFunction(null, List.of(lit(null, Types.INTEGER), new StringConstant("5"))).evaluate(params, null));
        assertEquals("4", new IsNullFunction(null, List.of(new StringConstant("4"), lit(5, Types.INTEGER))).evaluate(params, null));
        assertNull(new IsNullFunction(null, List.of(lit(null, Types.INTEGER), lit(null, Types.INTEGER))).evaluate(params, null));
    }

    @Test
    void exprAppliesTheOperatorAndSizesTheResult() throws Exception {
        // || concatenates and turns the integer 1 into text, so the result is "1a" and the
        // prepared type is VARCHAR.
        ExpressionNode concat = expr(null, new StringConstant("||"), lit(1, Types.INTEGER), new StringConstant("a"));
        assertEquals("1a", concat.evaluate(params, null));
        assertEquals(Types.VARCHAR, concat.prepare(params).type);

        // The larger precision and scale of the operands, capped by the connection's limits.
        ExpressionNode sum = expr(null, new StringConstant("+"),
                lit(new BigDecimal("1.25"), Types.DECIMAL, 10, 2), lit(new BigDecimal("1.0001"), Types.DECIMAL, 8, 4));
        // 1.25 + 1.0001 = 2.2501; precision becomes max(10, 8) = 10 and scale becomes max(2, 4) =
        // 4.
        assertEquals(new BigDecimal("2.2501"), sum.evaluate(params, null));
        assertEquals(10, sum.prepare(new DataParams(null)).precision);
        assertEquals(4, sum.prepare(params).scale);
        // When the operand values are Integers rather than BigDecimals, prepare reports precision
        // 38 and scale 10 instead of the declared sizes.
        Result unsized = expr(null, new StringConstant("+"), lit(1, Types.DECIMAL, 10, 2), lit(1, Types.DECIMAL, 8, 4)).prepare(new DataParams(null));
        assertEquals(38, unsized.precision);
        assertEquals(10, unsized.scale);

        // Dividing 7 by 2 with integer operands truncates to 3.
        assertEquals(3, expr(null, new StringConstant("/"), lit(7, Types.INTEGER), lit(2, Types.SMALLINT)).evaluate(params, null));
        // A single argument with no operator keeps its own type, DATE.
        assertEquals(Types.DATE, expr(null, lit(java.sql.Date.valueOf("2024-05-01"), Types.DATE)).prepare(params).type);
        // An unknown operator is only found when the node is evaluated, not when it is built.
        assertEquals("Unknown operator: ^", assertThrows(ParseException2.class,
                () -> expr(null, new StringConstant("^"), lit(1, Types.INTEGER), lit(1, Types.INTEGER)).evaluate(params, null)).getMessage());
    }

    @Test
    void decimalLiteralsAndParametersKeepTheirScale() throws Exception {
        // Decimal literals evaluate to BigDecimal and keep their scale, so the result is 2.75
        // rather than a double.
        assertEquals(new BigDecimal("2.75"), new GreatestFunction(null, List.of(new NumberConstant("2.75"), new NumberConstant("1"))).evaluate(params, null));
        // This parameter lives in the per-test params instance.
        params.setParameter("x", new BigDecimal("4.5"));
        assertEquals(new BigDecimal("4.5"), new IsNullFunction(null, List.of(new ParameterExpression("x"), new NumberConstant("0"))).evaluate(params, null));
        assertEquals(new BigDecimal("2.75"), expr(null, new StringConstant("+"), new NumberConstant("1.25"), new NumberConstant("1.5")).evaluate(params, null));
    }

    /**
     * Parses the first select item and executes it with a fresh DataParams.
     */
    static Object select(String item) throws Exception {
        return ((QueryHandler) Query.parse("SELECT " + item + " FROM t").getResult().getSelectItems().get(0)).execute(new DataParams(new ConnectionInfo()), null);
    }

    @Test
    void parsedCallsRunTheTypedFunctions() throws Exception {
        assertEquals("Invalid MOD expression.", assertThrows(ParseException2.class, () -> select("mod(7, 'x')")).getMessage());
        assertEquals("Invalid GREATEST expression.", assertThrows(ParseException2.class, () -> select("GREATEST()")).getMessage());
        // The result is the text "2.5", not a BigDecimal.
        assertEquals("2.5", select("IsNull(NULL, 2.5)"));
        assertEquals(3, select("expr('+', 1, 2)"));
        assertEquals(new BigDecimal("2.25"), select("GREATEST(1.5, 2.25)"));
    }

    @Test
    void exprTakesItsTypeFromTheColumnNamedByItsAlias() throws Exception {
        DataParams withColumn = new DataParams(new ConnectionInfo());
        // The alias "total" picks the BIGINT column "Total" despite the case difference, so 1 + 2
        // comes back as 3L.
        withColumn.columns = new RangeVariable[]{new RangeVariable("t", "other", Types.VARCHAR), new RangeVariable("t", "Total", Types.BIGINT)};
        assertEquals(3L, expr("total", new StringConstant("+"), lit(1, Types.INTEGER), lit(2, Types.INTEGER)).evaluate(withColumn, null));
    }

    @Test
    void connectionFunctionPassesTheCachedOptionSet() throws Exception {
        // Registers OPTS, taking two arguments and returning VARCHAR, in the function map the
        // ConnectionFunction looks up.
        FunctionCall.FUNCTIONS.put("OPTS", new ExpressionFunction("OPTS", 2, Types.VARCHAR, 0) {
            @Override
            public Object evaluate(DataParams p, Object[] args) {
                // The first argument arrives as an OptionSet built from the parameter's text.
                OptionSet options = (OptionSet) args[0];
                return options.getProperty("CacheContent") + options.getProperty("Timeout") + args[1];
            }
        });
        ConnectionFunction f = new ConnectionFunction(null, "opts", List.of(new ParameterExpression("o"), new StringConstant("x")));
        params.setParameter("o", "Timeout=5; Retries=2");
        // CacheContent is unset and reads as "False", and Timeout is 5, giving "False5x".
        assertEquals("False5x", f.evaluate(params, null));
        params.setParameter("o", "Timeout=9");
        // The changed parameter is ignored because the option set from the first call is reused.
        assertEquals("False5x", f.evaluate(params, null));

        DataParams empty = new DataParams(null);
        empty.setParameter("o", "");
        // An empty option string gives null, and afterwards the parameter itself reads as null.
        assertNull(f.evaluate(empty, null));
        assertNull(empty.get("o"));
        OptionSet own = new OptionSet(null);
        own.load("CacheContent=True");
        // An OptionSet passed in directly is used as is: CacheContent is "True" and the missing
        // Timeout prints as "null".
        assertEquals("Truenullx", new ConnectionFunction(null, "OPTS", List.of(lit(own, Types.OTHER), new StringConstant("x"))).evaluate(params, null));
    }

    @Test
    void yearRunsTheDataSourcesFunctionAsText() throws Exception {
        // Registers a year source that returns a Table holding the first four characters of its
        // argument.
        FunctionContext.current().functions.put("year", arg -> () -> new Table(arg.substring(0, 4)));
        assertEquals("2024", new YearFunction().evaluate(new String[]{"2024-05-01"}));
        assertEquals("You must set one parameter.", assertThrows(ParseException2.class,
                () -> new YearFunction().evaluate(new String[0])).getMessage());
        assertEquals("Unknown function: NOPE", assertThrows(ParseException2.class,
                () -> new FunctionEvaluator().evaluate("NOPE", null)).getMessage());
    }

    @Test
    void aggregateEntriesGiveTheirRowValues() throws Exception {
        CountAggregate count = new CountAggregate(true);
        assertEquals(List.of("COUNT", Types.INTEGER, true, true), List.of(count.getName(), count.getType(), count.isNullable(), count.isActive()));
        // COUNT over a single null entry gives 1.
        assertEquals(1, count.evaluate(params, new Object[]{null}));
        // MIN returns the first entry, 5, and returns null for an empty array.
        assertEquals(5, new MinFunction(false).evaluate(params, new Object[]{5, 3}));
        assertNull(new MinFunction(false).evaluate(params, new Object[0]));
        // AVG turns the text "2.5" into the double 2.5, and a null array gives 0.
        assertEquals(2.5, new AverageFunction(false).evaluate(params, new Object[]{"2.5"}));
        assertEquals(0, new AverageFunction(false).evaluate(params, null));
        StringAggFunction agg = new StringAggFunction(false);
        assertEquals(Types.VARCHAR, agg.getType());
        // STRING_AGG returns null for these entries.
        assertNull(agg.evaluate(params, new Object[]{"a", ","}));
    }

    @Test
    void functionEntriesTellTheirArgumentCountsAndKind() throws Exception {
        // With the extra true flag the entry is windowed; with one argument the count, minimum and
        // maximum are all 1.
        ExpressionFunction f = new ExpressionFunction("F", 1, Types.VARCHAR, 0, true);
        assertEquals(List.of(1, 1, 1), List.of(f.getArgCount(null), f.getMinArgs(), f.getMaxArgs()));
        assertTrue(f.isAggregate() && f.isWindowed() && f.isDeterministic() && f.isActive());
        assertFalse(new ExpressionFunction("G", 2, Types.INTEGER, 10).isWindowed());
        assertNull(f.evaluate(params, new Object[]{1}));
        // The lowercase name greatest is not a key in the map.
        assertFalse(FunctionCall.FUNCTIONS.containsKey("greatest"));
        assertEquals("Unknown function: NOPE", assertThrows(ParseException2.class,
                () -> new FunctionCall(null, "NOPE", List.of()).evaluate(params, null)).getMessage());
    }

    @Test
    void sqlValueConstantsKeepTheirValue() {
        // setValue on the shared ONE constant leaves it at 1, while setValueDirect changes a
        // separate instance.
        SqlValue.ONE.setValue(5);
        assertEquals(1, SqlValue.ONE.getValue());
        SqlValue own = new SqlValue(1, null);
        own.setValueDirect(5);
        assertEquals(5, own.getValue());
        // toString gives "<null>" even though the value is 5.
        assertEquals("<null>", own.toString());
        assertEquals(Types.INTEGER, SqlValue.INT_ZERO.getType());
        assertEquals(0L, SqlValue.BIGINT_ZERO.getValue());
    }
}
