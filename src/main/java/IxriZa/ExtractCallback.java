package IxriZa;

import java.io.OutputStream;

/**
 * What Archive.extract calls for each entry, in archive order: openEntry, then writeChunk for each
 * decoded chunk (written first to the stream openEntry returned), then closeEntry with the CRC-32
 * of the data.
 */
interface ExtractCallback {

    boolean isSelected(int index);

    /** Returns the stream for the entry's data, or null to skip the data. */
    OutputStream openEntry(int index, boolean isDirectory);

    void writeChunk(int index, byte[] buf, int off, int len);

    void closeEntry(int index, int crc32);

    String getPassword(int index);

    void putData(String name, byte[] data);

    byte[] getData(String name);
}
