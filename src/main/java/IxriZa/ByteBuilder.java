package IxriZa;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A growable byte array with a read position: packet bodies, keys, QUIC frames and the packets'
 * text. Text goes in one byte per character (ISO-8859-1), so bytes and text convert without loss.
 */
class ByteBuilder {
    private byte[] buf = new byte[32];
    private int count;
    private int readPos;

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
        readPos = 0;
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

    /** Appends value as a QUIC variable-length integer (RFC 9000 16): 1, 2, 4 or 8 octets. */
    void writeVarInt(long value) {
        int log = value < 0x40 ? 0 : value < 0x4000 ? 1 : value < 0x40000000 ? 2 : 3;
        for (int i = (1 << log) - 1; i >= 0; i--) {
            append((byte) ((value >>> (8 * i)) | (i == (1 << log) - 1 ? log << 6 : 0)));
        }
    }

    byte readByte() {
        if (readPos >= count) {
            throw new SshException("Read past the end of the buffer.");
        }
        return buf[readPos++];
    }

    byte[] readBytes(int len) {
        if (len < 0 || readPos + len > count) {
            throw new SshException("Read past the end of the buffer.");
        }
        readPos += len;
        return Arrays.copyOfRange(buf, readPos - len, readPos);
    }

    long readVarInt() {
        int first = readByte() & 0xFF;
        long value = first & 0x3F;
        for (int i = 1; i < 1 << (first >> 6); i++) {
            value = (value << 8) | (readByte() & 0xFF);
        }
        return value;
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
