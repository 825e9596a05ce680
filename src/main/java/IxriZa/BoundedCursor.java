package IxriZa;

// Cursor class that applies limit to another cursor

class BoundedCursor implements ExecutionState {
    private ExecutionState delegate;
    private int position;
    protected int limit;

    public BoundedCursor(ExecutionState delegate, int limit) {
        // A negative limit becomes 0, after which next and moveTo always return false.
        if (limit < 0) limit = 0;
        this.delegate = delegate;
        this.limit = limit;
        position = 0;
    }

    private boolean moveBack() {
        position--;
        if (position < 0) position = 0;
        return true;
    }

    private boolean moveForward() {
        // position counts rows passed. With limit 3, next succeeds three times, and the fourth
        // call returns false without touching the delegate.
        if (position >= limit) return false;

        position++;
        return true;
    }

    private boolean seek(int index) {
        if (index < 0) index = -1;
        if (index >= limit) return false;

        // Index i leaves position at i + 1, the same count next would reach. Negative indexes give
        // position 0, and indexes at or past limit are rejected.
        position = index + 1;
        return true;
    }

    @Override
    public boolean previous() throws Exception {
        // The delegate moves first. The local count drops only if it succeeded, and never below 0.
        return (delegate.previous() && moveBack());
    }

    @Override
    public boolean next() throws Exception {
        return (moveForward() && delegate.next());
    }

    @Override
    public boolean moveTo(int index) throws Exception {
        // The delegate receives the caller's index, not the clamped one.
        return (seek(index) && delegate.moveTo(index));
    }

    @Override
    public void close() throws Exception {
        delegate.close();
    }

    @Override
    public RangeVariable[] getColumns() throws Exception {
        return delegate.getColumns();
    }

    @Override
    public Object getValue(int column) throws Exception {
        return delegate.getValue(column);
    }

    @Override
    public Object getValueAt(int index, int column) throws Exception {
        return delegate.getValueAt(index, column);
    }

    @Override
    public int getColumnCount() {
        return delegate.getColumnCount();
    }

    @Override
    public int getRowCount() throws Exception {
        return Math.min(limit, delegate.getRowCount());
    }

    @Override
    public void setContext(Context ctx) {
        delegate.setContext(ctx);
    }
}
