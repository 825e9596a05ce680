package IxriZa;

import java.util.HexFormat;

/**
 * Static helpers of the OpenPGP code.
 */
class CryptoUtils {

    /** Appends the first len bytes of data as upper-case hex. */
    static void appendHex(byte[] data, int len, ByteBuilder out) {
        out.append(HexFormat.of().withUpperCase().formatHex(data, 0, len));
    }
}
