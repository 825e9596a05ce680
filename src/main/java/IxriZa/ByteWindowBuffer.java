package IxriZa;

/**
 * Growable output store for copying earlier bytes forward. Writes stop at limit; reads consume
 * from readPos. Positions are long but are indexed as int.
 */
public class ByteWindowBuffer {
    static int minLength = 5;
    static int maxLength = 10;
    private long readPos = 0;
    private long windowStart;
    private long writePos;
    private long limit;
    ByteStore window;


    public ByteWindowBuffer() {
        window = new ByteStore();
        windowStart = 0;
        writePos = 0;
    }

    /**
     * Set how many bytes can be written past the current write position.
     * @param len - bytes count
     */
    public void setLimit(long len) {
        // The limit is absolute: with writePos 100 and len 50, writes may reach 150.
        limit = writePos + len;
    }

    /**
     * How many bytes can be read before the end of the stream.
     * @return bytes count
     */
    public int available() {
        return (int) (writePos - readPos);
    }
    /**
     * Read len bytes from the stream.
     * @param dst - byte array
     * @param dstBase - start from
     * @param len - bytes count
     * @return actual bytes count
     */
    public int read(byte[] dst, int dstBase, int len) {
        // Clipped to the written data, so fewer than len bytes, possibly 0, may be returned.
        int end = (int) (readPos + len);
        if (end > writePos) {
            end = (int) writePos;
        }
        byte[] subArray = window.slice((int) readPos, end);
        System.arraycopy(subArray, 0, dst, dstBase, subArray.length);
        readPos += subArray.length;
        return subArray.length;
    }

    /**
     * Write len byte to the buffer.
     * @param src byte array
     * @param srcBase - start from
     * @param len - byte count
     * @return true - success
     */
    public boolean write(byte[] src, int srcBase, int len) {
        int pos = (int) writePos;
        // All or nothing: if len would pass the limit, nothing is written.
        if (limit - pos < len) {
            return false;
        }
        writeBytesAt(pos, src, srcBase, len);
        writePos = pos + len;
        return true;
    }

    private static void copyForward(byte[] src, int srcBase, byte[] dst, int dstBase, int len) {
        for (int i = 0; i < len; ++i) {
            dst[dstBase + i] = src[srcBase + i];
        }
    }

    private void writeBytesAt(int pos, byte[] src, int srcBase, int count) {
        for (int i = 0; i < count; ++i) {
            byte value = src[srcBase + i];
            int index = pos + i;
            // Positions past the end of the store are appended, growing it; earlier positions are
            // overwritten.
            if (index >= window.size()) {
                window.write(value);
            } else {
                window.array()[index] = value;
            }
        }
    }

    /**
     * Try to repeat some data from the buffer.
     *
     * Repeating may be performed from one point to another in
     * the buffer. The destination may be overlapped or
     * not with the source.
     *
     * @param distance - data repeating distance in bytes.
     * @param length - data repeating length in bytes
     * @return true - success
     */
    public boolean tryCopyMatch(int distance, int length) {
        int pos = (int) (writePos);
        long avail = limit - pos;
        assert (pos >= windowStart);
        // The source may not start before windowStart. With windowStart 0 and pos 10, distance may
        // be at most 10.
        if (pos - windowStart <= distance - 1) {
            return false;
        } else if (length <= 16 && distance >= 8 && avail >= 16) {
            // faster way for short matches
            byte[] temp = new byte[8];
            // Always copies 16 bytes but advances writePos only by length, and avail of at least
            // 16 keeps this within the limit. Distance of at least 8 keeps each 8-byte read behind
            // what it writes.
            copy8(window.array(), pos - distance, temp, 0);
            writeBytesAt(pos, temp, 0, temp.length);
            copy8(window.array(), pos - distance + 8, temp, 0);
            writeBytesAt(pos + 8, temp, 0, temp.length);
        } else {
            byte[] array = window.array();
            // The store is grown first because the copy works on the raw array.
            int lengthDelta = pos + length - window.size();
            if (lengthDelta > 0) {
                window.writeBytes(new byte[lengthDelta]);
                array = window.array();
            }
            // Both branches copy forward byte by byte, so an overlapping source repeats a pattern:
            // distance 1 and length 4 repeat the last byte four times.
            if (avail >= length + maxLength) {
                copyForward(array, pos - distance, array, pos, length);
            } else if (avail >= length) {
                ByteWindowBuffer.copyRange(array, pos - distance, array, pos, length);
            } else {
                // Fails without moving writePos, though the store may already have grown.
                return false;
            }
        }
        writePos = pos + length;
        return true;
    }

    /**
     * @param src - source array
     * @param srcBase - offset in source
     * @param dst - destination array
     * @param dstBase - offset in destination
     * @param count - bytes count */
    static void copyRange(byte[] src, int srcBase, byte[] dst, int dstBase, int count) {
        // Count must be at least 1; the loop copies one byte even for 0.
        assert (count > 0);
        do {
            dst[dstBase++] = src[srcBase++];
        } while (--count > 0);
    }

    /**
     * Try to write info if it is possible.
     * @param src - byte array
     * @param srcBase - src offset
     * @param distance - must be at least 16 + minLength
     * @param length - bytes count
     * @return result
     */
    public boolean tryWrite(byte[] src, int srcBase, int distance, int length) {
        int pos = (int)(writePos);
        long avail = limit - pos;
        // The same 16-byte overrun as tryCopyMatch, so src needs 16 readable bytes from srcBase.
        // False lets the caller take a slower path.
        if (length <= 16 && distance >= 16 + minLength && avail >= 16) {
            byte[] temp = new byte[8];
            copy8(src, srcBase, temp, 0);
            writeBytesAt(pos, temp, 0, temp.length);
            copy8(src, srcBase + 8, temp, 0);
            writeBytesAt(pos + 8, temp, 0, temp.length);
            writePos = pos + length;
            return true;
        }
        return false;
    }

    private static void copy8(byte[] src, int srcBase, byte[] dst, int dstBase) {
        System.arraycopy(src, srcBase, dst, dstBase, 8);
    }
}
