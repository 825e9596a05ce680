package IxriZa;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * Reads gzip data (RFC 1952).
 */
class GzipInputStream extends GZIPInputStream {
    GzipInputStream(InputStream in) throws IOException {
        super(in);
    }
}
