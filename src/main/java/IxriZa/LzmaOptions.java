package IxriZa;

import org.tukaani.xz.LZMA2Options;

/**
 * LZMA settings: XZ for Java's LZMA2Options, at the default preset until changed.
 */
class LzmaOptions {
    final LZMA2Options settings = new LZMA2Options();
}
