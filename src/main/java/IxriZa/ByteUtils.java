package IxriZa;

import java.nio.charset.StandardCharsets;

/**
 * Byte helpers: text to UTF-8 bytes and back.
 */
public final class ByteUtils {

    private ByteUtils() {
    }

    public static byte[] toBytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    public static String fromBytes(byte[] b) {
        return new String(b, StandardCharsets.UTF_8);
    }
}
