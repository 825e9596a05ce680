package IxriZa;

import java.sql.Types;

public class NtileFunction extends WindowFunction {

    public NtileFunction(SessionContext session, RangeVariable range, CompileContext context) {
        super(session, range, context);
    }

    @Override
    protected WindowState getRow(ValueList states, int index, boolean framed) {
        return states.size() <= index
                ? new NtileState(1L) : (WindowState) states.getItem(index);
    }

    @Override
    public void checkArguments(String name, Expression scope, Expression option, Expression argument, boolean orderBy)
            throws Exception {
        if (argument == null) {
            reportMissingArgument(name);
        }
        if (orderBy) {
            reportOrderBy(name);
        }
        if (getSelect().isRestricted()) {
            reportRestricted(name);
        }
        // A constant, a parameter, a standalone sub-query or a column of an outer query.
        if (scope != null && (scope.isStandalone() || FunctionUtils.hasOuterReference(scope))) {
            return;
        }
        throw ErrorMapper.toException(new ErrorBuilder(393217, "Only an outer scope or standalone expressions and sub-queries are allowed in the function 'NTILE'"));
    }

    @Override
    protected Operand visitRow(WindowState state, Operand argument) throws Exception {
        int type = argument.getType();
        if ((type != Types.INTEGER
                && type != Types.BIGINT)) {
            throw ErrorMapper.toException(new ErrorBuilder(393217, "Only constant integer value is allowed in the 'NTILE' argument."));
        }
        // Both accepted types widen to long so one positive check covers them.
        long intValue = type == Types.INTEGER
                ? (long) ((Integer) argument.getValue())
                : (long) ((Long) argument.getValue());
        // Zero and negative bucket counts are rejected.
        if (intValue <= 0) {
            throw ErrorMapper.toException(new ErrorBuilder(393217, "Function 'NTILE' takes only positive integer values"));
        }
        // The owner is cast to Select so the count is stored with its partition and order keys.
        Select s = getSelect();
        ((NtileState) state).configure(intValue, s.getPartitionBy(), s.getOrderBy());
        return state;
    }
}
