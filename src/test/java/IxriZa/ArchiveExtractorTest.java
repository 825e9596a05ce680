/*
 * Runs ArchiveExtractor end to end. Each test builds a small zip with commons-compress and wraps
 * it in a ProgressArchive, whose public fields set the output directory and options. It then
 * selects entries, calls extractSelected and checks the written files and the archive's byte
 * counters. The steps keep one order: configure the archive, build the extractor over it, select,
 * extract. Entry indexes follow the write order in zip, so index 0 is a/, 1 is a/x.txt and 2
 * onward are the extra names. The failure cases check both the exception and that no file reached
 * disk.
 */
package IxriZa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** ArchiveExtractor driven by a ProgressArchive over zip files. */
class ArchiveExtractorTest {

    /**
     * Modification time in epoch milliseconds. It is a whole, even number of seconds, so it can
     * come back exactly from the zip's two-second DOS time field and the millisecond comparison
     * can hold.
     */
    static final long TIME = 1577934246000L;

    /**
     * JUnit gives each test a fresh temporary directory, so the fixed name t.zip cannot clash
     * between tests.
     */
    @TempDir
    Path dir;

    /** A zip of a/ and a/x.txt ("abc", mode 0640), then one file entry per name, holding the name. */
    File zip(String... names) throws IOException {
        File file = dir.resolve("t.zip").toFile();
        try (ZipArchiveOutputStream out = new ZipArchiveOutputStream(file)) {
            out.putArchiveEntry(new ZipArchiveEntry("a/"));
            out.closeArchiveEntry();
            ZipArchiveEntry x = new ZipArchiveEntry("a/x.txt");
            // 0100640 is octal: 0100000 marks a regular file and 0640 gives owner read/write and
            // group read, which the first test expects back as rw-r-----.
            x.setUnixMode(0100640);
            x.setTime(TIME);
            out.putArchiveEntry(x);
            out.write("abc".getBytes(StandardCharsets.US_ASCII));
            out.closeArchiveEntry();
            // Each extra entry holds its own name in ASCII, so its size equals the name length;
            // b.txt holds 5 bytes.
            for (String name : names) {
                out.putArchiveEntry(new ZipArchiveEntry(name));
                out.write(name.getBytes(StandardCharsets.US_ASCII));
                out.closeArchiveEntry();
            }
        }
        return file;
    }

    @Test
    void extractsTheSelectedEntriesInsideTheBaseDirectory() throws Exception {
        // With no names the zip holds only the directory and the 3-byte file.
        ProgressArchive archive = new ProgressArchive(zip());
        Path base = dir.resolve("out");
        archive.baseDirectory = base.toString();
        ArchiveExtractor extractor = new ArchiveExtractor(archive);
        extractor.selectAll();
        extractor.extractSelected();
        Path file = base.resolve("a/x.txt");
        assertEquals("abc", Files.readString(file));
        assertEquals(TIME, Files.getLastModifiedTime(file).toMillis());
        assertEquals("rw-r-----", PosixFilePermissions.toString(Files.getPosixFilePermissions(file)));
        // Only a/x.txt carries data, so the total and completed bytes are both 3; the directory
        // entry adds nothing.
        assertEquals(3, archive.getTotalBytes());
        assertEquals(3, archive.getCompletedBytes());
    }

    @Test
    void withoutDirectoryCreationFilesStillGoIntoTheBaseDirectory() throws Exception {
        ProgressArchive archive = new ProgressArchive(zip("b.txt"));
        // The a subdirectory is made up front because directory creation is turned off below;
        // getParent then yields out as the base.
        Path base = Files.createDirectories(dir.resolve("out/a")).getParent();
        archive.baseDirectory = base.toString();
        archive.createDirectories = false;
        ArchiveExtractor extractor = new ArchiveExtractor(archive);
        extractor.selectAll();
        extractor.extractSelected();
        assertEquals("abc", Files.readString(base.resolve("a/x.txt")));
        assertEquals("b.txt", Files.readString(base.resolve("b.txt")));
    }

    @Test
    void anEntryTheSkipEventTakesInCountsInTheTotal() throws Exception {
        // The override clears the skip flag for indexes 1 (a/x.txt) and 2 (b.txt) and leaves index
        // 0 as the extractor set it, so b.txt is written even though it is never selected.
        ProgressArchive archive = new ProgressArchive(zip("b.txt")) {
            @Override
            public void skipEntry(int index, boolean[] skip) {
                skip[0] = index == 1 || index == 2 ? false : skip[0];
            }
        };
        archive.baseDirectory = dir.toString();
        ArchiveExtractor extractor = new ArchiveExtractor(archive);
        // Only a/x.txt is selected; b.txt comes in solely through the skip event.
        extractor.setSelected(1, true);
        extractor.extractSelected();
        assertEquals("b.txt", Files.readString(dir.resolve("b.txt")));
        // The 3 bytes of abc plus the 5 bytes of b.txt give 8, so an entry pulled in by the event
        // counts in the total as well as in the completed bytes.
        assertEquals(8, archive.getTotalBytes());
        assertEquals(8, archive.getCompletedBytes());
    }

    @Test
    void failuresStopTheExtraction() throws Exception {
        // The entry name climbs out of the out directory, so extraction must fail before anything
        // is written to dir/evil.txt.
        ProgressArchive archive = new ProgressArchive(zip("../evil.txt"));
        archive.baseDirectory = dir.resolve("out").toString();
        ArchiveExtractor extractor = new ArchiveExtractor(archive);
        extractor.selectAll();
        assertEquals("The entry path is outside of the base directory: ../evil.txt",
                assertThrows(SshException.class, extractor::extractSelected).getMessage());
        assertFalse(Files.exists(dir.resolve("evil.txt")));

        archive = new ProgressArchive(zip());
        archive.baseDirectory = dir.toString();
        // Entry 1 is a/x.txt; replacing its stored checksum makes the CRC computed over the real
        // bytes abc disagree.
        archive.getEntries().get(1).setChecksum(0x12345678);
        extractor = new ArchiveExtractor(archive);
        extractor.selectAll();
        assertEquals("The CRC check is incorrect.", assertThrows(SshException.class, extractor::extractSelected).getMessage());

        // Aborting on the first writeData call must raise AbortException and leave no partial
        // a/x.txt under the aborted base.
        archive = new ProgressArchive(zip()) {
            @Override
            public void writeData(int index, byte[] buf, int off, int len) {
                abort();
            }
        };
        archive.baseDirectory = dir.resolve("aborted").toString();
        extractor = new ArchiveExtractor(archive);
        extractor.selectAll();
        assertThrows(AbortException.class, extractor::extractSelected);
        assertFalse(Files.exists(dir.resolve("aborted/a/x.txt")));
    }
}
