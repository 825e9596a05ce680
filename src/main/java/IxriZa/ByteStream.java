package IxriZa;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Objects;

/**
 * The project's growable byte buffer: big-endian shorts, ints, longs and int-length-prefixed UTF-8
 * strings, raw bytes, one-byte-per-character (ISO-8859-1) text and QUIC variable-length integers
 * are appended at the end and read from a cursor. DataBuffer, ByteStore and ByteBuilder (with its
 * own other names) are its other names.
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
        if (len < 0 || pos + len > count) {
            throw new SshException("Read past the end of the buffer.");
        }
        pos += len;
        return Arrays.copyOfRange(buf, pos - len, pos);
    }

    byte readByte() {
        return readBytes(1)[0];
    }

    /** Reads a QUIC variable-length integer (RFC 9000 16). */
    long readVarInt() {
        int first = readByte() & 0xFF;
        long value = first & 0x3F;
        for (int i = 1; i < 1 << (first >> 6); i++) {
            value = (value << 8) | (readByte() & 0xFF);
        }
        return value;
    }

    /** Appends value as a QUIC variable-length integer (RFC 9000 16): 1, 2, 4 or 8 octets. */
    void writeVarInt(long value) {
        int log = value < 0x40 ? 0 : value < 0x4000 ? 1 : value < 0x40000000 ? 2 : 3;
        for (int i = (1 << log) - 1; i >= 0; i--) {
            append((byte) ((value >>> (8 * i)) | (i == (1 << log) - 1 ? log << 6 : 0)));
        }
    }

    /** A copy of exactly the bytes held. */
    byte[] getBytes() {
        return toByteArray();
    }

    int length() {
        return count;
    }

    int getLength() {
        return count;
    }

    void clear() {
        count = 0;
        pos = 0;
    }

    void set(byte[] data, int len) {
        clear();
        append(data, len);
    }

    void set(byte[] data) {
        set(data, data.length);
    }

    /** A copy of the bytes from offset on. */
    byte[] bytesFrom(int offset) {
        return Arrays.copyOfRange(buf, offset, count);
    }

    void append(byte[] data, int len) {
        write(data, 0, len);
    }

    void append(byte[] data) {
        append(data, data.length);
    }

    void append(byte b) {
        write(b);
    }

    /** Appends one octet, the low 8 bits of c. */
    void append(char c) {
        append((byte) c);
    }

    void append(String text) {
        append(text.getBytes(StandardCharsets.ISO_8859_1));
    }

    /** Appends the decimal text of value. */
    void append(long value) {
        append(Long.toString(value));
    }

    /** The bytes held as one-byte-per-character text. */
    String asString() {
        return new String(buf, 0, count, StandardCharsets.ISO_8859_1);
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
