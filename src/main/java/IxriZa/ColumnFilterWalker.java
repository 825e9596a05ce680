package IxriZa;

/**
 * Collects row values only when the first non-null value is an array, object, text or structured
 * type.
 */
public class ColumnFilterWalker extends RowWalker {
    private boolean matching = false;
    private boolean firstRow = true;

    public ColumnFilterWalker(SessionContext session, RangeVariable r, CompileContext context) {
        super(session, r, context);
    }

    @Override
    protected WindowState getRow(ValueList rows, int i, boolean framed) {
        // An index past the end yields an empty state rather than an exception.
        if (rows.size() <= i) {
            return new EmptyWindowState();
        } else {
            return (WindowState) rows.getItem(i);
        }
    }

    @Override
    protected Operand visitRow(WindowState state, Operand arg) throws Exception {
        // the type of the first non-null value decides whether values are collected
        if (firstRow && !arg.isNull()) {
            // Decided once. Nulls seen before the first non-null value are not collected, and
            // later values of other types follow this first decision.
            int type = arg.getType();
            matching = type == OperandKinds.Kind.ARRAY.code()
                    || type == OperandKinds.Kind.OBJECT.code()
                    || type == OperandKinds.Kind.TEXT.code()
                    || OperandKinds.Kind.isStructured(type);
            firstRow = false;
        }

        if (matching) {
            state.add(arg);
        }

        return state;
    }

    @Override
    protected Operand finishRow(WindowState state) throws Exception {
        // A non-null state must be an EmptyWindowState. The cast below throws ClassCastException
        // for any other WindowState type.
        if (state == null || state.isNull()) {
            return state;
        }

        ((EmptyWindowState) state).complete(getContext(), getRange());

        return state;
    }

}
