package IxriZa;

public class MinAggregate extends WindowFunction {

    public MinAggregate(SessionContext sessionContext, RangeVariable range, CompileContext context) {
        super(sessionContext, range, context);
    }

    @Override
    protected Operand visitRow(WindowState state, Operand evaluated) throws Exception {
        // The first value seeds the state. After that, evaluated replaces it only when smaller,
        // so ties leave it unchanged.
        evaluated = state.isEmpty() ? evaluated : (state.compareTo(evaluated, getContext()) > 0 ? evaluated : state);
        state.setValue(evaluated.getValue());
        return state;
    }

    @Override
    public boolean isCommutative() {
        return true;
    }
}
