/*
 * Tests the compression and archive helpers against independent references. ArchiveEntry records
 * are compared with hand-built bytes across format versions, DeflateBlockWriter output is fed to
 * the JDK's raw Inflater, and LZW decoding is checked against a file made by the compress tool.
 * Where a class must keep state between calls, input arrives in split or randomly sized pieces,
 * and fixed random seeds keep those runs repeatable. Each test builds its own objects, so no state
 * is shared between tests.
 */
package IxriZa;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.Random;
import java.util.zip.Inflater;
import org.junit.jupiter.api.Test;

/** The compression jobs, each through its own first-commit class. */
class CompressTest {

    /**
     * Spaces only group fields in the fixtures.
     */
    static byte[] hex(String s) {
        return HexFormat.of().parseHex(s.replace(" ", ""));
    }

    /**
     * Fills a fresh DataBuffer so a constructor can read the record from its start.
     */
    static DataBuffer buffer(byte[] bytes) {
        DataBuffer in = new DataBuffer();
        in.writeBytes(bytes);
        return in;
    }

    @Test
    void archiveEntryRecordFollowsFlagsAndVersion() {
        ArchiveEntry e = new ArchiveEntry();
        e.setFlags(0x5);
        e.setSize(10);
        e.setMode(0644);
        DataBuffer out = new DataBuffer();
        e.write(out, 4);
        // As written for version 4: flags 0x5, a two-byte file type 1, the eight-byte size 10
        // because of flag bit 0x1, then mode 0x1a4 (octal 0644) because of bit 0x4.
        byte[] v4 = hex("00000005 0001 000000000000000a 000001a4");
        assertArrayEquals(v4, out.toByteArray());
        ArchiveEntry back = new ArchiveEntry(buffer(v4), 4);
        assertEquals(10, back.getSize());
        assertEquals("-rw-r--r--", back.getPermissions());

        // Version 6 keeps every field but the checksum; the flags are masked to 0x7bfd.
        e.setFlags(0xffffffff);
        e.setFileType(3);
        e.setOwner("ann");
        e.setGroup("staff");
        e.setAccessTime(1000);
        e.setAccessTimeExtra(1);
        e.setCreateTime(2000);
        e.setCreateTimeExtra(2);
        e.setModifyTime(3000);
        e.setModifyTimeExtra(3);
        e.setUid(7);
        e.setGid(8);
        e.setDiskNumber(9);
        e.setComment("c");
        e.setInternalAttr(11);
        e.setExtra("x");
        e.setChecksum(99);
        e.linkTarget = "target";
        out = new DataBuffer();
        e.write(out, 6);
        back = new ArchiveEntry(out, 6);
        assertEquals(0x7bfd, back.flags);
        // File type 3 gives the leading l and mode 0644 the rest; every other field returns as it
        // was set.
        assertEquals("lrw-r--r-- ann staff 1000 1 2000 2 3000 3 7 8 9 c 11 x target 0",
                String.join(" ", back.getPermissions(), back.getOwner(), back.getGroup(), "" + back.getAccessTime(),
                        "" + back.getAccessTimeExtra(), "" + back.getCreateTime(), "" + back.getCreateTimeExtra(),
                        "" + back.getModifyTime(), "" + back.getModifyTimeExtra(), "" + back.getUid(), "" + back.getGid(),
                        "" + back.getDiskNumber(), back.getComment(), "" + back.getInternalAttr(), back.getExtra(),
                        back.linkTarget, "" + back.getChecksum()));
    }

    @Test
    void versionThreeDirectoryStaysOneInLaterVersions() throws Exception {
        // Before version 4 the type is in the mode; owner and group are ids.
        ArchiveEntry v3 = new ArchiveEntry(buffer(hex("00000006 00000001 00000002 000041ed")), 3);
        // Mode 0x41ed is octal 040755: the 040000 directory bits give d and 0755 gives rwxr-xr-x;
        // flag bits 0x2 put uid 1 and gid 2 before it.
        assertEquals("drwxr-xr-x", v3.getPermissions());
        assertEquals("1/2", v3.getOwner() + "/" + v3.getGroup());
        DataBuffer out = new DataBuffer();
        // Writing as version 4 must move the directory bits into a file type so the entry stays a
        // directory; clone must keep it too.
        v3.write(out, 4);
        assertEquals("drwxr-xr-x", new ArchiveEntry(out, 4).getPermissions());
        assertEquals("drwxr-xr-x", ((ArchiveEntry) v3.clone()).getPermissions());
    }

    @Test
    void laterTypeGoesIntoTheModeBelowVersionFour() {
        // Read as version 5: flags 0x4, file type 3 (link) and mode 0x1ff, octal 0777.
        ArchiveEntry link = new ArchiveEntry(buffer(hex("00000004 0003 000001ff")), 5);
        DataBuffer out = new DataBuffer();
        // Below version 4 the type must be folded into the mode bits, giving lrwxrwxrwx; after
        // setFileType(2) the same write yields a directory.
        link.write(out, 3);
        assertEquals("lrwxrwxrwx", new ArchiveEntry(out, 3).getPermissions());
        link.setFileType(2);
        out = new DataBuffer();
        link.write(out, 3);
        assertEquals("drwxrwxrwx", new ArchiveEntry(out, 3).getPermissions());
    }

    @Test
    void extraFieldListParsesAndSerialises() {
        ExtraFieldList list = new ExtraFieldList(false);
        list.fields.add(hex("0102"));
        list.fields.add(hex("03"));
        // A two-byte total of 7 (four bytes for 0002 0102, three for 0001 03), then each field as
        // a two-byte length and its bytes.
        byte[] bytes = hex("0007 0002 0102 0001 03");
        assertArrayEquals(bytes, list.toBytes());

        ExtraFieldList parsed = new ExtraFieldList(false);
        int[] offset = {2};
        // Parsing starts at offset 2, past aabb, and stops at 2 + 2 + 7 = 11, before the trailing
        // ff; the one-element array carries the position back.
        parsed.parse(hex("aabb 0007 0002 0102 0001 03 ff"), offset);
        assertEquals(11, offset[0]);
        assertArrayEquals(hex("03"), (byte[]) parsed.fields.get(1));

        // With a header each field carries a record; an empty list still moves the offset.
        ExtraFieldList headed = new ExtraFieldList(true);
        headed.header = hex("cafe");
        headed.fields.add(hex("05"));
        byte[] withHeader = headed.toBytes();
        // A four-byte header length 2, the header cafe, the framed field list, and two closing
        // zero bytes.
        assertArrayEquals(hex("00000002 cafe 0005 0001 05 0000"), withHeader);
        ExtraFieldList again = new ExtraFieldList(true);
        offset[0] = 0;
        again.parse(withHeader, offset);
        assertEquals(withHeader.length, offset[0]);
        assertEquals(1, again.records.size());
        offset[0] = 0;
        // Empty header and empty list: four plus two bytes, so the offset must reach 6.
        new ExtraFieldList(true).parse(hex("00000000 0000"), offset);
        assertEquals(6, offset[0]);
    }

    @Test
    void bitReaderReadsAStoredDeflateBlockInAnyPieces() {
        // A stored block of "hello" (zlib, level 0, raw): BFINAL 1, BTYPE 0, LEN 5, NLEN.
        byte[] block = hex("010500faff68656c6c6f");
        // split cuts the block after 0 to 3 bytes. With split 0 the first read finds no bits and
        // returns -1, so it is repeated once the rest arrives; every later setInput must continue
        // exactly where the previous piece stopped.
        for (int split = 0; split <= 3; split++) {
            BitReader r = new BitReader();
            r.setInput(block, 0, split);
            assertEquals(split == 0 ? -1 : 1, r.readBits(1));
            r.setInput(block, split, block.length - split);
            if (split == 0) {
                assertEquals(1, r.readBits(1));
            }
            // BTYPE 0 is a stored block; aligning drops the remaining five bits of the first byte
            // before LEN.
            assertEquals(0, r.readBits(2));
            r.alignToByte();
            // LEN 5 and NLEN 0xfffa are little-endian 16-bit values, NLEN being the one's
            // complement of LEN.
            assertEquals(5, r.readBits(16));
            assertEquals(0xfffa, r.readBits(16));
            byte[] text = new byte[5];
            assertEquals(5, r.readBytes(text, 0, 5));
            assertEquals("hello", new String(text, StandardCharsets.US_ASCII));
            assertTrue(r.isAtEnd());
        }
        BitReader r = new BitReader();
        // Bits come least significant first: 0xb5 is 10110101, so the low three bits give 5 and
        // the high five 10110 = 22; then 34 12 read as 16 bits give 0x1234.
        r.setInput(hex("b53412"), 0, 3);
        assertEquals(5, r.readBits(3));
        assertEquals(22, r.readBits(5));
        assertEquals(0x1234, r.readBits(16));
        // With the input used up, readBits returns -1 rather than throwing.
        assertEquals(-1, r.readBits(1));
        // Offset 1 plus length 2 runs past the two-byte array, which setInput rejects with code
        // 199.
        assertEquals(199, assertThrows(SshException.class, () -> r.setInput(new byte[2], 1, 2)).getCode());
    }

    /**
     * The input compressed into runs-b10.Z by compress -b10 (gzip -dc gives it back): its codes grow
     * to 10 bits, and the b's lower the ratio so that a CLEAR follows.
     */
    static byte[] runsInput() {
        return ("a".repeat(304500) + "b".repeat(50) + "the end, abcabcabc".repeat(20)).getBytes(StandardCharsets.US_ASCII);
    }

    /**
     * Decodes into memory; status and size feed progress reporting and may be null and 0.
     */
    static byte[] lzw(InputStream in, ProgressListener status, long size) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        LzwDecompressor.decompress(in, out, status, size);
        return out.toByteArray();
    }

    @Test
    void lzwDecompressesUnixCompressData() throws Exception {
        // The 1f 9d magic of the Unix compress format, a flag byte, then codes that decode to
        // TOBEORNOTTOBEORTOBEORNOT.
        byte[] z = hex("1f9d90549e0829f2448a932754020e2ca890a04184");
        StringBuilder seen = new StringBuilder();
        ProgressListener status = new ProgressListener() {
            public void update(int type, int value) {
            }

            public void onProgress(byte[] data, String text, long bytesRead, int percent) {
                // A callback with any percent other than 100 would add a question mark; the
                // expected text has none, so every callback here reported 100.
                seen.append(new String(data, StandardCharsets.US_ASCII)).append(percent == 100 ? "" : "?");
            }
        };
        assertEquals("TOBEORNOTTOBEORTOBEORNOT", new String(lzw(new ByteArrayInputStream(z), status, z.length), StandardCharsets.US_ASCII));
        assertEquals("TOBEORNOTTOBEORTOBEORNOT", seen.toString());

        byte[] runs;
        // The resource is loaded from the test classpath next to this class.
        try (InputStream res = getClass().getResourceAsStream("runs-b10.Z")) {
            runs = res.readAllBytes();
        }
        // With null status and size 0, decoding runs without progress reporting.
        assertArrayEquals(runsInput(), lzw(new ByteArrayInputStream(runs), null, 0));
        // A stream that gives 1 to 7 bytes a read decodes the same.
        Random sizes = new Random(3);
        // With the fixed seed the read sizes repeat on every run, and codes straddle read
        // boundaries at varying bit offsets.
        InputStream trickle = new FilterInputStream(new ByteArrayInputStream(runs)) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                return super.read(b, off, Math.min(len, 1 + sizes.nextInt(7)));
            }
        };
        assertArrayEquals(runsInput(), lzw(trickle, null, 0));
        assertEquals("Header extension bit set",
                assertThrows(SshException.class, () -> lzw(new ByteArrayInputStream(hex("1f9db0")), null, 0)).getMessage());
    }

    @Test
    void byteWindowBufferCopiesBackReferences() {
        ByteWindowBuffer w = new ByteWindowBuffer();
        w.setLimit(100);
        // Only the first three bytes, abc, go in.
        assertTrue(w.write("abcdefghij".getBytes(StandardCharsets.US_ASCII), 0, 3));
        // Arguments are distance, then length; distance 4 reaches past the three bytes of history,
        // so the copy is refused.
        assertFalse(w.tryCopyMatch(4, 1));
        // Distance 3, length 6 appends abcabc; distance 1, length 4 then repeats the last c four
        // times, for 13 bytes.
        assertTrue(w.tryCopyMatch(3, 6));
        assertTrue(w.tryCopyMatch(1, 4));
        assertTrue(w.write("0123456789".getBytes(StandardCharsets.US_ASCII), 0, 10));
        // Distance 10, length 12 overlaps its own output: it copies 0123456789 and then the 01 it
        // has just written, reaching 35 bytes.
        assertTrue(w.tryCopyMatch(10, 12));
        byte[] out = new byte[40];
        assertEquals(35, w.read(out, 0, 40));
        assertEquals("abcabcabccccc0123456789012345678901", new String(out, 0, 35, StandardCharsets.US_ASCII));
        w.setLimit(5);
        // A write longer than the new limit of 5 fails and adds nothing; the read above drained
        // all 35 bytes, so none remain.
        assertFalse(w.write(new byte[6], 0, 6));
        assertEquals(0, w.available());
    }

    static byte[] inflate(byte[] data) throws Exception {
        // nowrap true decodes raw deflate with no zlib header; in that mode the Inflater needs one
        // extra input byte past the data, hence the copy one byte longer.
        Inflater inflater = new Inflater(true);
        inflater.setInput(Arrays.copyOf(data, data.length + 1));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[65536];
        while (!inflater.finished()) {
            int n = inflater.inflate(buf);
            // A zero result while input is needed means the block never signalled its end; without
            // this check the loop would never finish.
            assertFalse(n == 0 && inflater.needsInput(), "block not finished");
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Writes one block marked final, then pads to a byte boundary so the last partial byte reaches
     * the array.
     */
    static byte[] block(DeflateBlockWriter w) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        BitOutputStream out = new BitOutputStream(bytes);
        w.writeBlock(out, true);
        out.alignToByte();
        return bytes.toByteArray();
    }

    @Test
    void deflateBlockInflatesToItsSymbols() throws Exception {
        DeflateBlockWriter w = new DeflateBlockWriter();
        w.addLiteral('a');
        // Arguments are length, then distance: length 3 at distance 1 repeats a three times,
        // giving aaaa.
        w.addMatch(3, 1);
        assertEquals("aaaa", new String(inflate(block(w)), StandardCharsets.US_ASCII));
        w.reset();
        // After reset an empty final block must still be valid and inflate to nothing.
        assertEquals(0, inflate(block(w)).length);

        // Random literals and matches over the whole range of lengths and distances.
        Random r = new Random(7);
        // 258 is the longest match, so 16000 symbols can never overrun this model.
        byte[] model = new byte[16000 * 258];
        int size = 0;
        w.reset();
        for (int k = 0; k < 16000; k++) {
            if (size > 0 && r.nextInt(3) == 0) {
                // Every fiftieth symbol uses the farthest distance, capped at the 32768-byte
                // deflate window; every seventh match has the maximum length 258, the rest a
                // random length from 3 to 258.
                int distance = k % 50 == 0 ? Math.min(size, 32768) : 1 + r.nextInt(Math.min(size, 32768));
                int length = k % 7 == 0 ? 258 : 3 + r.nextInt(256);
                w.addMatch(length, distance);
                for (int i = 0; i < length; i++, size++) {
                    // Copies byte by byte so an overlapping match, distance shorter than length,
                    // gives what inflate produces.
                    model[size] = model[size - distance];
                }
            } else {
                model[size] = (byte) r.nextInt(256);
                w.addLiteral(model[size++] & 0xff);
            }
        }
        assertArrayEquals(Arrays.copyOf(model, size), inflate(block(w)));

        // Code length 8 alone (all literals once) sits at index 4 of the code-length order.
        w.reset();
        for (int c = 0; c < 255; c++) {
            w.addLiteral(c);
        }
        assertEquals(255, inflate(block(w)).length);
    }

    @Test
    void x86FilterMatchesXzAndDecodesBack() {
        // Expected output from xz's x86 BCJ filter (Python lzma, FILTER_X86 at offset 0).
        byte[] code = hex("5589e5e8100000009090e9f0ffffff90e8000000ff9090e80500000090909090");
        byte[] encoded = code.clone();
        X86BranchFilter f = new X86BranchFilter();
        // Each E8 or E9 target gets its own offset plus 5 added: at offset 3, 0x10 + 8 = 0x18; at
        // 10, −16 + 15 = −1 (ffffffff); at 16 the low byte goes from 0 to 0x15; at 23, 5 + 28 =
        // 0x21.
        assertEquals(28, f.filter(encoded, encoded.length, true));
        assertArrayEquals(hex("5589e5e8180000009090e9ffffffff90e8150000ff9090e82100000090909090"), encoded);
        // A fresh filter in decode mode subtracts the same amounts and restores the input.
        X86BranchFilter d = new X86BranchFilter();
        d.filter(encoded, encoded.length, false);
        assertArrayEquals(code, encoded);
        // After reset a new stream starts at offset 0 again.
        f.reset();
        // At offset 0 again: 0x10 + 5 = 0x15.
        byte[] call = hex("e810000000");
        f.filter(call, call.length, true);
        assertArrayEquals(hex("e815000000"), call);
    }

    @Test
    void progressTrackerGivesPercent() {
        ProgressTracker t = new ProgressTracker();
        // While total is 0 no percent can be computed, so -1 comes back.
        assertEquals(-1, t.updatePercent(50));
        t.total = 200;
        // 50 of 200 is 25 percent; a later update of 0 leaves it at 25.
        assertEquals(25, t.updatePercent(50));
        assertEquals(25, t.updatePercent(0));
    }

    @Test
    void updatingOutputStreamTeesToTheUpdater() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringBuilder seen = new StringBuilder();
        // The updater receives the channel name and exactly the slice written; the single byte c
        // arrives as a one-byte chunk.
        UpdatingOutputStream s = new UpdatingOutputStream(out, (channel, buf, off, len) ->
                seen.append(channel).append(':').append(new String(buf, off, len, StandardCharsets.US_ASCII)).append(';'), "stdout");
        s.write("ab".getBytes(StandardCharsets.US_ASCII));
        s.write('c');
        // Offset 1, length 3 of xdey writes only dey.
        s.write("xdey".getBytes(StandardCharsets.US_ASCII), 1, 3);
        assertEquals("abcdey", out.toString(StandardCharsets.US_ASCII));
        assertEquals("stdout:ab;stdout:c;stdout:dey;", seen.toString());
    }

    @Test
    void dualInputStreamReadsByMode() throws Exception {
        boolean[] closed = {false};
        InputStream underlying = new ByteArrayInputStream(new byte[0]) {
            @Override
            public void close() {
                closed[0] = true;
            }
        };
        InputStream primary = new ByteArrayInputStream("P".getBytes(StandardCharsets.US_ASCII));
        InputStream secondary = new ByteArrayInputStream("S".getBytes(StandardCharsets.US_ASCII));
        // Mode 0 reads from primary and mode 1 from secondary.
        assertEquals('P', new DualInputStream(underlying, primary, secondary, 0, false).read());
        DualInputStream s = new DualInputStream(underlying, primary, secondary, 1, false);
        byte[] b = new byte[4];
        assertEquals(1, s.read(b, 0, 4));
        assertEquals('S', b[0]);
        // Closing leaves the underlying stream open unless the last constructor argument is true.
        s.close();
        assertFalse(closed[0]);
        new DualInputStream(underlying, primary, secondary, 1, true).close();
        assertTrue(closed[0]);
    }
}
