/*
 * Wraps another cursor so that it reads only, within a limit. seek refuses offsets at or past the
 * limit without consulting the inner cursor, and getSize caps the inner size; for example, a limit
 * of 10 over 25 rows reports 10. The other calls pass straight through.
 */
package IxriZa;

/**
 * A cursor implementation that delegates operations to a nested cursor.
 */
class DelegatingCursor extends BoundedCursor implements Cursor {

    private Cursor cursor;

    public DelegatingCursor(Cursor cursor, int limit) {
        // The constructor casts the cursor to ExecutionState, so the cursor must also be one.
        super((ExecutionState) cursor, limit);
        this.cursor = cursor;
    }

    // Navigation methods
    @Override
    public boolean seek(int offset) throws Exception {
        return offset < limit && cursor.seek(offset);
    }

    @Override
    public int getPosition() throws Exception {
        return cursor.getPosition();
    }

    @Override
    public void setPosition(int offset) throws Exception {
        cursor.setPosition(offset);
    }

    @Override
    public int getSize() throws Exception {
        return Math.min(limit, cursor.getSize());
    }

    @Override
    public boolean isEmpty() throws Exception {
        return cursor.isEmpty();
    }

    @Override
    public boolean isOpen() throws Exception {
        return cursor.isOpen();
    }

    @Override
    public boolean isReadOnly() {
        return true;
    }
}
