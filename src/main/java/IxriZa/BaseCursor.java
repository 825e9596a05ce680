package IxriZa;

/**
 * Base of the cursors that read rows from an execution state: next fetches the state's next row
 * through fetchNext, after useVisited when the cursor removes repeated rows; reset rewinds the
 * state.
 */
abstract class BaseCursor {

    private final boolean distinct;

    BaseCursor(CursorSource source, CursorSpec spec, CursorSchema schema, CursorOptions options, CursorPlan plan,
            boolean distinct, CompileContext context) {
        this.distinct = distinct;
    }

    public ValueList next(ExecutionState state) throws Exception {
        if (distinct) {
            useVisited();
        }
        return fetchNext(state, null);
    }

    protected void useVisited() {
    }

    /**
     * The state's next row as a new list, or null after the last.
     */
    protected ValueList fetchNext(ExecutionState state, ValueList row) throws Exception {
        if (!state.next()) {
            return null;
        }
        ValueList next = new ValueList();
        for (int i = 0; i < state.getColumnCount(); i++) {
            next.add(state.getValue(i));
        }
        return next;
    }

    protected void resetState(ExecutionState state) throws Exception {
        state.moveTo(-1);
    }

    protected void reset(Object state) throws Exception {
        resetState((ExecutionState) state);
    }
}
