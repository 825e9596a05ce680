package IxriZa;

import java.io.IOException;
import java.io.OutputStream;
import org.tukaani.xz.LZMA2Options;
import org.tukaani.xz.LZMAOutputStream;

/**
 * Writes .lzma data (XZ for Java) at a preset level 0 to 9, with an end marker; options, when
 * given, replace the preset.
 */
class LzmaOutputStream extends LZMAOutputStream {
    LzmaOutputStream(OutputStream out, int level, LzmaOptions options) throws IOException {
        super(out, options != null ? options.settings : new LZMA2Options(level), -1);
    }
}
