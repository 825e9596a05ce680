package IxriZa;

import java.io.IOException;
import java.io.InputStream;
import org.tukaani.xz.LZMAInputStream;

/**
 * Reads .lzma data (XZ for Java): its header carries the settings, so options, bufferSize, flags
 * and strict are not needed to read it.
 */
class LzmaInputStream extends LZMAInputStream {
    LzmaInputStream(InputStream in, LzmaOptions options, int bufferSize, int flags, boolean strict) throws IOException {
        super(in);
    }
}
