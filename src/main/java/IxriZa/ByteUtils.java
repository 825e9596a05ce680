package IxriZa;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Static byte and text helpers; text is converted one byte per character (ISO-8859-1).
 */
class ByteUtils {

    static byte[] copy(byte[] data) {
        return data.clone();
    }

    /** length bytes of src from offset on. */
    static byte[] subArray(byte[] src, int offset, int length) {
        return Arrays.copyOfRange(src, offset, offset + length);
    }

    static byte[] concat(byte[] first, byte[] second) {
        byte[] joined = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, joined, first.length, second.length);
        return joined;
    }

    /** Writes value little-endian into len bytes of dst at offset; bytes past the eighth are 0. */
    static void putLong(long value, byte[] dst, int offset, int len) {
        for (int i = 0; i < len; i++) {
            dst[offset + i] = i < 8 ? (byte) (value >>> (8 * i)) : 0;
        }
    }

    /** The characters from start up to end (exclusive). */
    static String substring(String text, int start, int end) {
        return text.substring(start, end);
    }

    static String removeChars(String text, char[] chars) {
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            if (new String(chars).indexOf(c) < 0) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    static byte[] toBytes(String text) {
        return text.getBytes(StandardCharsets.ISO_8859_1);
    }

    static String fromBytes(byte[] data) {
        return new String(data, StandardCharsets.ISO_8859_1);
    }
}
