package IxriZa;

import java.sql.Types;

public class NtileFunction extends WindowFunction {

    public NtileFunction(SessionContext sn, RangeVariable range, CompileContext cc) {
        super(sn, range, cc);
    }

    @Override
    protected WindowState getRow(ValueList vl, int idx, boolean isDef) {
        return vl.size() <= idx
                ? new NtileState(1L) : (WindowState) vl.getItem(idx);
    }

    @Override
    public void checkArguments(String name, Expression subQ, Expression func, Expression bc, boolean ob)
            throws Exception {
        if (bc == null) {
            reportMissingArgument(name);
        }
        if (ob) {
            reportOrderBy(name);
        }
        if (getSelect().isRestricted()) {
            reportRestricted(name);
        }
        // A constant, a parameter, a standalone sub-query or a column of an outer query.
        if (subQ != null && (subQ.isStandalone() || FunctionUtils.hasOuterReference(subQ))) {
            return;
        }
        throw ErrorMapper.toException(new ErrorBuilder(393217, "Only an outer scope or standalone expressions and sub-queries are allowed in the function 'NTILE'"));
    }

    @Override
    protected Operand visitRow(WindowState ws, Operand bc) throws Exception {
        int type = bc.getType();
        if ((type != Types.INTEGER
                && type != Types.BIGINT)) {
            throw ErrorMapper.toException(new ErrorBuilder(393217, "Only constant integer value is allowed in the 'NTILE' argument."));
        }
        // Both accepted types widen to long so one positive check covers them.
        long intValue = type == Types.INTEGER
                ? (long) ((Integer) bc.getValue())
                : (long) ((Long) bc.getValue());
        // Zero and negative bucket counts are rejected.
        if (intValue <= 0) {
            throw ErrorMapper.toException(new ErrorBuilder(393217, "Function 'NTILE' takes only positive integer values"));
        }
        // The owner is cast to Select so the count is stored with its partition and order keys.
        Select s = getSelect();
        ((NtileState) ws).configure(intValue, s.getPartitionBy(), s.getOrderBy());
        return ws;
    }
}
