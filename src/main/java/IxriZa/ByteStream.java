package IxriZa;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Objects;

/**
 * The project's growable byte buffer: big-endian shorts, ints, longs and int-length-prefixed UTF-8
 * strings are appended at the end and read from a cursor. DataBuffer and ByteStore are its other
 * names.
 */
public class ByteStream extends ByteArrayOutputStream {

    /** Absolute index in the array of the next byte to read. */
    private int pos;

    public ByteStream() {
    }

    public ByteStream(byte[] data) {
        this(data, 0, data.length);
    }

    /** Reads len bytes of data from off on; position() stays an index into data. */
    public ByteStream(byte[] data, int off, int len) {
        buf = data;
        pos = off;
        count = Objects.checkFromIndexSize(off, len, data.length) + len;
    }

    private int next() {
        return buf[Objects.checkIndex(pos++, count)] & 0xff;
    }

    /** Unsigned. */
    public int readShort() {
        return next() << 8 | next();
    }

    public int readInt() {
        return readShort() << 16 | readShort();
    }

    public long readLong() {
        return (long) readInt() << 32 | readInt() & 0xffffffffL;
    }

    public byte[] readBytes(int len) {
        Objects.checkFromIndexSize(pos, len, count);
        pos += len;
        return Arrays.copyOfRange(buf, pos - len, pos);
    }

    public String readString() {
        return new String(readBytes(readInt()), StandardCharsets.UTF_8);
    }

    public int position() {
        return pos;
    }

    public int available() {
        return count - pos;
    }

    public void writeShort(int v) {
        write(v >>> 8);
        write(v);
    }

    public void writeInt(int v) {
        writeShort(v >>> 16);
        writeShort(v);
    }

    public void writeLong(long v) {
        writeInt((int) (v >>> 32));
        writeInt((int) v);
    }

    public void writeString(String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        writeInt(b.length);
        writeBytes(b);
    }

    /** The live backing array, at least size() long; fetch it again after each write. */
    public byte[] array() {
        return buf;
    }

    /** A copy of bytes from (inclusive) to to (exclusive). */
    public byte[] slice(int from, int to) {
        return Arrays.copyOfRange(buf, from, to);
    }
}
