package IxriZa;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Writes gzip data (RFC 1952).
 */
class GzipOutputStream extends GZIPOutputStream {
    GzipOutputStream(OutputStream out) throws IOException {
        super(out);
    }

    void setLevel(int level) {
        def.setLevel(level);
    }
}
