/*
 * Compresses output as headerless deflate.
 */
package IxriZa;

import java.io.OutputStream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

/**
 * Writes raw deflate data (RFC 1951).
 */
class DeflateOutputStream extends DeflaterOutputStream {
    DeflateOutputStream(OutputStream out) {
        // The true flag omits the zlib header and checksum.
        super(out, new Deflater(Deflater.DEFAULT_COMPRESSION, true));
    }

    void setLevel(int level) {
        // Changes the level of the Deflater this stream writes through.
        def.setLevel(level);
    }
}
