package IxriZa;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Base of the window functions; RowWalker and WindowFunctionBase are other names for it. walk
 * runs the function over rows: it splits them into partitions by the Select's PARTITION BY
 * columns and orders each by its ORDER BY columns. For each row it takes the partition's state
 * through getRow, which makes a new one past the end of the partition's states, gives it the
 * row's argument through visitRow, completes it through finishRow and reads its value.
 */
public class WindowFunction {

    private final SessionContext session;
    private final RangeVariable range;
    private final CompileContext context;
    private final boolean aggregate;

    public WindowFunction(SessionContext session, RangeVariable range, CompileContext context) {
        this(session, range, context, false);
    }

    public WindowFunction(SessionContext session, RangeVariable range, CompileContext context, boolean aggregate) {
        this.session = session;
        this.range = range;
        this.context = context;
        this.aggregate = aggregate;
    }

    protected Select getSelect() {
        return (Select) session;
    }

    protected CompileContext getContext() {
        return context;
    }

    protected RangeVariable getRange() {
        return range;
    }

    protected int getResultType() {
        return range.getType();
    }

    protected TypeConverter getConverter() {
        return context.getConverter();
    }

    /**
     * Checks a call of the function by name: its scope expression, option, argument, and whether
     * it has an ORDER BY of its own. The base takes every call.
     */
    public void checkArguments(String name, Expression scope, Expression option, Expression argument, boolean orderBy)
            throws Exception {
    }

    protected void reportMissingArgument(String name) throws Exception {
        throw error("The function '" + name + "' needs an argument.");
    }

    protected void reportOrderBy(String name) throws Exception {
        throw error("ORDER BY is not allowed in the function '" + name + "'.");
    }

    protected void reportRestricted(String name) throws Exception {
        throw error("A window frame is not allowed for the function '" + name + "'.");
    }

    private static Exception error(String message) {
        return ErrorFactory.toException(new ErrorBuilder(393217, message));
    }

    protected WindowState getRow(ValueList states, int index, boolean framed) {
        return states.size() <= index ? new EmptyWindowState() : (WindowState) states.getItem(index);
    }

    /**
     * Takes a row's argument into the state and gives the row's result; the base takes nothing.
     */
    protected Operand visitRow(WindowState state, Operand argument) throws Exception {
        return state;
    }

    protected Operand finishRow(WindowState state) throws Exception {
        return state;
    }

    public boolean isSliding() {
        return false;
    }

    public boolean isAggregate() {
        return aggregate;
    }

    public boolean isCommutative() {
        return false;
    }

    /**
     * The function's value for each row of the state, in the rows' order, over the given column.
     */
    public Object[] walk(ExecutionState rows, int column) throws Exception {
        Select select = getSelect();
        int type = rows.getColumns()[column].getType();
        List<Object[]> all = new ArrayList<>();
        while (rows.next()) {
            Object[] row = new Object[rows.getColumnCount()];
            for (int i = 0; i < row.length; i++) {
                row[i] = rows.getValue(i);
            }
            all.add(row);
        }
        Map<Object, List<Integer>> partitions = new TreeMap<>(context.getComparator());
        for (int i = 0; i < all.size(); i++) {
            partitions.computeIfAbsent(key(all.get(i), select.partitionColumns), k -> new ArrayList<>()).add(i);
        }
        Object[] values = new Object[all.size()];
        ValueList states = new ValueList();
        for (List<Integer> partition : partitions.values()) {
            partition.sort((a, b) -> context.compare(key(all.get(a), select.orderColumns), key(all.get(b), select.orderColumns)));
            select.partition = partition;
            int index = states.size();
            for (int i : partition) {
                select.resetOnPartition = i == partition.get(0);
                WindowState state = getRow(states, index, select.isFramed());
                if (index == states.size()) {
                    states.add(state);
                }
                Operand result = visitRow(state, new ValueOperand(all.get(i)[column], type));
                values[i] = finishRow((WindowState) result).getValue();
            }
        }
        return values;
    }

    private static List<Object> key(Object[] row, int[] columns) {
        List<Object> key = new ArrayList<>();
        for (int c : columns) {
            key.add(row[c]);
        }
        return key;
    }
}
