package IxriZa;

/**
 * A cursor that can be positioned: seek to a row, read or set its position, and tell its size.
 */
interface Cursor {

    boolean seek(int offset) throws Exception;

    int getPosition() throws Exception;

    void setPosition(int offset) throws Exception;

    int getSize() throws Exception;

    boolean isEmpty() throws Exception;

    boolean isOpen() throws Exception;

    boolean isReadOnly();
}
