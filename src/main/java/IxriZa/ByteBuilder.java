package IxriZa;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A growable byte array: packet bodies, keys and the packets' text. Text goes in one byte per
 * character (ISO-8859-1), so bytes and text convert without loss.
 */
class ByteBuilder {
    private byte[] buf = new byte[32];
    private int count;

    /** A copy of exactly the bytes held. */
    byte[] getBytes() {
        return Arrays.copyOf(buf, count);
    }

    int length() {
        return count;
    }

    int getLength() {
        return count;
    }

    void clear() {
        count = 0;
    }

    void set(byte[] data, int len) {
        clear();
        append(data, len);
    }

    void append(byte[] data, int len) {
        ensure(len);
        System.arraycopy(data, 0, buf, count, len);
        count += len;
    }

    void append(byte[] data) {
        append(data, data.length);
    }

    void append(byte b) {
        ensure(1);
        buf[count++] = b;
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

    String asString() {
        return new String(buf, 0, count, StandardCharsets.ISO_8859_1);
    }

    private void ensure(int n) {
        if (count + n > buf.length) {
            buf = Arrays.copyOf(buf, Math.max(buf.length * 2, count + n));
        }
    }
}
