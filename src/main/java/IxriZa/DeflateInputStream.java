/*
 * Decompresses headerless deflate input.
 */
package IxriZa;

import java.io.InputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 * Reads raw deflate data (RFC 1951).
 */
class DeflateInputStream extends InflaterInputStream {
    DeflateInputStream(InputStream in) {
        // The true flag means no zlib header or trailing checksum is expected.
        super(in, new Inflater(true));
    }
}
