package IxriZa;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFileAttributeView;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Collections;
import java.util.Vector;
import java.util.zip.CRC32;

import org.apache.commons.compress.archivers.ArchiveInputStream;
import org.apache.commons.compress.archivers.ArchiveStreamFactory;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;

/**
 * An archive file (zip, jar, tar, ar, cpio, arj), decoded by commons-compress: its entries, the
 * options of an extraction, its progress, and extract, which drives an ExtractCallback over the
 * entries. The event methods do nothing, and reportError throws; a host overrides them.
 */
public class Archive {

    /** Options of an extraction, set by the host before it starts. */
    public String baseDirectory = "";
    public String password;
    public boolean usePaths = true;
    public boolean createDirectories = true;
    public boolean testOnly;
    public boolean preserveDates = true;

    protected long completedBytes;
    private long totalBytes;
    private boolean aborted;
    private final File file;
    private final Vector<ArchiveEntry> entries = new Vector<>();

    /** Lists the entries of the file. */
    public Archive(File file) throws IOException {
        this.file = file;
        forEachEntry((e, data) -> {
            ArchiveEntry entry = new ArchiveEntry();
            entry.setPath(e.getName());
            entry.setSize(Math.max(0, e.getSize()));
            entry.setModifyTime(e.getLastModifiedDate().getTime());
            entry.setFileType(e.isDirectory() ? 2 : 1);
            if (e instanceof ZipArchiveEntry) {
                entry.setChecksum(Math.max(0, ((ZipArchiveEntry) e).getCrc()));
                entry.setMode(((ZipArchiveEntry) e).getUnixMode() & 07777);
            } else if (e instanceof TarArchiveEntry) {
                entry.setMode(((TarArchiveEntry) e).getMode() & 07777);
            }
            entries.add(entry);
        });
    }

    private interface EntryVisitor {
        void visit(org.apache.commons.compress.archivers.ArchiveEntry entry, InputStream data) throws IOException;
    }

    /**
     * Visits the entries in archive order with a stream of each one's data: a zip through its
     * central directory, which holds the CRCs and modes, other formats as a stream.
     */
    private void forEachEntry(EntryVisitor visitor) throws IOException {
        String format;
        try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
            format = ArchiveStreamFactory.detect(in);
        }
        if (format.equals(ArchiveStreamFactory.ZIP)) {
            try (ZipFile zip = ZipFile.builder().setFile(file).get()) {
                for (ZipArchiveEntry e : Collections.list(zip.getEntriesInPhysicalOrder())) {
                    try (InputStream data = zip.getInputStream(e)) {
                        visitor.visit(e, data);
                    }
                }
            }
        } else {
            try (ArchiveInputStream<?> in = new ArchiveStreamFactory().createArchiveInputStream(format,
                    new BufferedInputStream(new FileInputStream(file)))) {
                for (var e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
                    visitor.visit(e, in);
                }
            }
        }
    }

    /**
     * Decodes the entries in order: each gets openEntry, its data (when openEntry gave a stream, or
     * when testing) through the stream and writeChunk, then closeEntry with the data's CRC-32.
     */
    public void extract(ExtractCallback callback) {
        byte[] buf = new byte[8192];
        int[] index = {0};
        try {
            forEachEntry((e, data) -> {
                int i = index[0]++;
                OutputStream out = callback.openEntry(i, e.isDirectory());
                CRC32 crc = new CRC32();
                if (out != null || testOnly) {
                    for (int n; (n = data.read(buf)) > 0;) {
                        crc.update(buf, 0, n);
                        if (out != null) {
                            out.write(buf, 0, n);
                        }
                        callback.writeChunk(i, buf, 0, n);
                    }
                }
                callback.closeEntry(i, (int) crc.getValue());
            });
        } catch (IOException e) {
            throw new SshException(e);
        }
    }

    public Vector<ArchiveEntry> getEntries() {
        return entries;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public long getCompletedBytes() {
        return completedBytes;
    }

    public boolean isUsePaths() {
        return usePaths;
    }

    /** The entry's path with its separators, '/' or '\', in the platform's form. */
    public String resolvePath(String name) {
        return name.replace('/', File.separatorChar).replace('\\', File.separatorChar);
    }

    public boolean isCreateDirectories() {
        return createDirectories;
    }

    public boolean isTestOnly() {
        return testOnly;
    }

    public boolean isPreserveDates() {
        return preserveDates;
    }

    public String getBaseDirectory() {
        return baseDirectory;
    }

    public String getPassword() {
        return password;
    }

    /** Asks the extraction to stop at the next chunk; the partial file is removed. */
    public void abort() {
        aborted = true;
    }

    public boolean isAborted() {
        return aborted;
    }

    public void reportError(int code, String message) {
        throw new SshException(code, message);
    }

    public void reportWarning(String message, int code, int index, String name) {
    }

    /** Event: a chunk of an entry's data, or (null, 0, 0) while it goes to a file. */
    public void writeData(int index, byte[] buf, int off, int len) {
    }

    public void setOutputPath(String path) {
    }

    /**
     * Confirms the output path of a file entry, which may be changed in path[0]; false skips the
     * entry. This one overwrites, and makes the missing parent directories when createDirectories is
     * set.
     */
    public boolean confirmPath(String[] path, int index, boolean isDirectory) throws IOException {
        File parent = new File(path[0]).getAbsoluteFile().getParentFile();
        if (createDirectories && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Cannot create " + parent);
        }
        return true;
    }

    public void setEntryProgress(int percent) {
    }

    /** Sets the entry's permission bits on the file, where it has them and the file system takes them. */
    public void applyAttributes(File target, ArchiveEntry entry) throws IOException {
        if (entry.getMode() != 0 && Files.getFileStore(target.toPath()).supportsFileAttributeView(PosixFileAttributeView.class)) {
            Files.setPosixFilePermissions(target.toPath(), PosixFilePermissions.fromString(entry.getPermissions().substring(1)));
        }
    }

    public void entryDone(int index) {
    }
}
