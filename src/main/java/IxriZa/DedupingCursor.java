package IxriZa;

class DedupingCursor extends BaseCursor {
    private RowQueue pending;
    private RowQueue visited;
    private RowQueue current;
    private boolean drained;
    
    DedupingCursor(final CursorSource cursorSource, final CursorSpec cursorSpec, final CursorSchema cursorSchema, final CursorOptions cursorOptions, final CursorPlan cursorPlan, final boolean distinct, final CompileContext compileContext) throws Exception {
        super(cursorSource, cursorSpec, cursorSchema, cursorOptions, cursorPlan, distinct, compileContext);
        this.pending = new RowQueue(compileContext);
        this.visited = new RowQueue(compileContext);
        this.current = this.pending;
        this.drained = false;
    }
    
    protected boolean isVisited(final ValueList row) {
        return this.visited.contains(row);
    }
    
    @Override
    protected void useVisited() {
        this.current = this.visited;
    }
    
    @Override
    protected void resetState(final ExecutionState executionState) throws Exception {
        super.resetState(executionState);
        this.pending.clear();
        this.visited.clear();
        this.current = this.pending;
        this.drained = false;
    }
    
    /**
     * Drains the source on the first call after each reset. Before useVisited, every row goes to
     * pending and is served. After it, a row goes to visited only when pending.addIfNew accepts
     * it, and rows are served from pending only if visited holds them.
     */
    @Override
    protected ValueList fetchNext(final ExecutionState executionState, final ValueList row) throws Exception {
        if (!this.drained) {
            // Pull every row from the source once, then serve them from the pending queue
            for (ValueList next = super.fetchNext(executionState, row); next != null; next = super.fetchNext(executionState, row)) {
                if (this.current != this.visited || this.pending.addIfNew(next)) {
                    this.current.add(next);
                }
            }
            this.drained = true;
        }
        while (this.pending.size() > 0) {
            final ValueList candidate = this.pending.poll();
            if (this.current == this.pending || this.isVisited(candidate)) {
                return candidate;
            }
        }
        return null;
    }
    
    @Override
    protected void reset(final Object state) throws Exception {
        this.resetState((ExecutionState)state);
    }
}
