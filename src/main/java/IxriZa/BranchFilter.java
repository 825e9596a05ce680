package IxriZa;

/**
 * A BCJ branch filter: converts branch targets in place between relative and absolute form. The
 * caller keeps the bytes past the count returned and passes them again with the next block.
 */
interface BranchFilter {

    void reset();

    int filter(byte[] buf, int length, boolean encode);

    void flush(byte[] last);
}
