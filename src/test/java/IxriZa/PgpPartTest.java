/*
 * Drives JUnit tests over ciphers, OpenPGP packets, elliptic-curve key agreement, SSH size tables,
 * a QUIC frame, option routing and session attachment, each checking fixed expected bytes or a
 * write-then-read round trip. The static helpers near each test build the fixtures: a cipher call,
 * an encrypted stream with a chunk-limited source, a loaded packet, a named user identity, a curve
 * party. hex, imported from Asn1PartTest, turns strings into bytes and back. The string constants
 * are shared read-only between tests. The only shared mutable state is the static
 * SessionRegistry.SESSIONS map, which the last test reads through a fresh Host.
 */
package IxriZa;

import static IxriZa.Asn1PartTest.hex;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Vector;
import java.util.zip.Inflater;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.jupiter.api.Test;

/** The OpenPGP, cipher, SSH, TLS and QUIC part (issue 8): one test per job, known answers from the standards. */
class PgpPartTest {

    /**
     * Uses the standard Base64 alphabet with padding, so the key and signature constants must be
     * in that form; malformed text raises IllegalArgumentException.
     */
    static byte[] b64(String s) {
        return Base64.getDecoder().decode(s);
    }

    @Test
    void teaRoundsAsWritten() {
        // convert32 packs the 16 key bytes into four ints. The same int array is reused below, so
        // the second convert32 must overwrite all four words.
        int[] key = new int[4];
        XteaCipher.convert32(new byte[16], key);
        byte[] block = new byte[8];
        // encipher and decipher change the 8-byte block in place. Deciphering with the same key
        // and the same round count, 32, must give back the all-zero block.
        XteaCipher.encipher(block, key, 32);
        assertEquals("41EA3A0A94BAA940", hex(block));
        XteaCipher.decipher(block, key, 32);
        assertEquals("0000000000000000", hex(block));
        XteaCipher.convert32(hex("000102030405060708090A0B0C0D0E0F"), key);
        block = hex("4142434445464748");
        XteaCipher.encipher(block, key, 32);
        assertEquals("DF25FC4279B8F929", hex(block));
    }

    /**
     * Builds a new cipher for each call because the direction is fixed by the constructor.
     * setCounter sets the data-unit number before doFinal processes the whole buffer in one call.
     */
    static byte[] xts(String key, long unit, byte[] data, boolean encrypt) throws Exception {
        TweakedBlockCipher cipher = new TweakedBlockCipher(hex(key), encrypt);
        cipher.setCounter(unit);
        return cipher.doFinal(data, 0, data.length);
    }

    @Test
    void xtsMatchesIeee1619() throws Exception {
        // Two 16-byte halves are concatenated into the 32-byte key, and the 32-byte input gives a
        // 32-byte output.
        String key2 = "11111111111111111111111111111111" + "22222222222222222222222222222222";
        byte[] pt = hex("44".repeat(32));
        assertEquals("C454185E6A16936E39334038ACEF838BFB186FFF7480ADC4289382ECD6D394F0", hex(xts(key2, 0x3333333333L, pt, true)));
        String key15 = "FFFEFDFCFBFAF9F8F7F6F5F4F3F2F1F0BFBEBDBCBBBAB9B8B7B6B5B4B3B2B1B0";
        // Neither 17 nor 20 bytes is a multiple of the 16-byte block, yet each expected ciphertext
        // has the same length as its plaintext. Decrypting with the same key and unit number must
        // restore the input exactly.
        byte[] pt17 = hex("000102030405060708090A0B0C0D0E0F10");
        byte[] ct17 = xts(key15, 0x123456789AL, pt17, true);
        assertEquals("6C1625DB4671522D3D7599601DE7CA09ED", hex(ct17));
        assertArrayEquals(pt17, xts(key15, 0x123456789AL, ct17, false));
        byte[] pt20 = hex("000102030405060708090A0B0C0D0E0F10111213");
        byte[] ct20 = xts(key15, 0x123456789AL, pt20, true);
        assertEquals("9D84C813F719AA2C7BE3F66171C7C5C2EDBF9DAC", hex(ct20));
        assertArrayEquals(pt20, xts(key15, 0x123456789AL, ct20, false));
        // three 512-byte data units, numbered on from 5, in one call (sha256 of OpenSSL's output)
        byte[] pt1543 = new byte[1543];
        for (int i = 0; i < pt1543.length; i++) {
            // The cast wraps modulo 256; for example, i = 37 gives 259, stored as 3.
            pt1543[i] = (byte) (i * 7);
        }
        // Hashing the 1543-byte output keeps the expected value short while still checking every
        // byte.
        assertEquals("C620CA83CAEF563AA0DCEA8F4217761E41D6706C86864BF4DDBC879F10BA68C3",
            hex(MessageDigest.getInstance("SHA-256").digest(xts(key15, 5, pt1543, true))));
        TweakedBlockCipher cipher = new TweakedBlockCipher(hex(key15), true);
        // update is given 20 bytes on a fresh cipher but reports only 16 written, one whole block.
        assertEquals(16, cipher.update(pt20, 0, 20, new byte[32], 0));
    }

    // --- DecryptingInputStream: streams built with the JDK, keys by CryptoAPI CryptDeriveKey

    static byte[] deriveKey(byte[] data) throws Exception {
        // The one digest object serves three hashes; MessageDigest.digest resets it after each
        // call, so they do not mix.
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        byte[] hash = sha1.digest(data);
        byte[] ipad = new byte[64];
        byte[] opad = new byte[64];
        for (int i = 0; i < 64; i++) {
            // XORs the 20-byte hash into the first 20 of 64 bytes; positions 20 to 63 keep the
            // bare 0x36 or 0x5C.
            ipad[i] = (byte) (0x36 ^ (i < 20 ? hash[i] : 0));
            opad[i] = (byte) (0x5C ^ (i < 20 ? hash[i] : 0));
        }
        // Two 20-byte digests make 40 bytes, cut to 32 for an AES-256 key.
        return Arrays.copyOf(ByteUtils.concat(sha1.digest(ipad), sha1.digest(opad)), 32);
    }

    /**
     * PKCS5 padding always adds at least one byte. A 48-byte input, a whole number of blocks,
     * therefore becomes 64 bytes.
     */
    static byte[] aesCbc(byte[] key, byte[] iv, byte[] data) throws Exception {
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return aes.doFinal(data);
    }

    static void le(ByteArrayOutputStream out, int value, int octets) {
        for (int i = 0; i < octets; i++) {
            // ByteArrayOutputStream.write keeps only the low 8 bits, so this writes little-endian;
            // for example, 256 over two octets is 00 01.
            out.write(value >>> (8 * i));
        }
    }

    /** The header, then dataBlock and plain encrypted as one CBC chain. */
    static byte[] encryptedStream(int dataBlock, byte[] plain) throws Exception {
        // Layout by offset: 0–1 IV length, 2–17 IV, 18–21 holding 80 + dataBlock, 22–25 zero,
        // 26–27 holding 256, 28–29 holding 1, 30–31 ESK length, then the ESK, four zero octets,
        // two octets of dataBlock, and the body.
        byte[] iv = hex("000102030405060708090A0B0C0D0E0F");
        byte[] blob = new byte[48];
        Arrays.fill(blob, (byte) 0x5A);
        // The 48-byte blob is encrypted under a key derived from the password, giving 64 bytes; 64
        // is the length written a few lines below.
        byte[] esk = aesCbc(deriveKey("secret".getBytes()), iv, blob);
        // The body key depends on the first 32 blob bytes, so a reader can only build it after
        // decrypting the ESK with the password. The body plaintext is dataBlock zero bytes
        // followed by plain.
        byte[] body = aesCbc(deriveKey(ByteUtils.concat(iv, Arrays.copyOf(blob, 32))), iv, ByteUtils.concat(new byte[dataBlock], plain));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        le(out, 16, 2);
        out.writeBytes(iv);
        le(out, 80 + dataBlock, 4);
        le(out, 0, 4);
        le(out, 256, 2);
        le(out, 1, 2);
        le(out, esk.length, 2);
        out.writeBytes(esk);
        le(out, 0, 4);
        le(out, dataBlock, 2);
        out.writeBytes(body);
        return out.toByteArray();
    }

    static DecryptingInputStream decrypting(byte[] stream, int chunk) throws IOException {
        // Caps every bulk read at chunk bytes so the decrypter must handle short reads.
        // FilterInputStream.read() goes straight to the inner stream, so single-byte reads are not
        // capped.
        InputStream source = new FilterInputStream(new ByteArrayInputStream(stream)) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                return super.read(b, off, Math.min(len, chunk));
            }
        };
        // Only the stream length and the same password "secret" tie this reader to
        // encryptedStream.
        return new DecryptingInputStream(source, "secret".getBytes(), stream.length, 0, 0);
    }

    @Test
    void decryptingInputStreamReadsThePlaintext() throws Exception {
        byte[] plain = "Hello, world! ".repeat(5).getBytes();
        // A cap of 65536 is larger than any stream built here, so reads are effectively uncapped.
        DecryptingInputStream in = decrypting(encryptedStream(0, plain), 1 << 16);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != -1; ) {
            out.write(b);
        }
        assertArrayEquals(plain, out.toByteArray());
        // a source that gives 16 bytes a read, a data block in the chain, an empty plaintext
        assertArrayEquals(plain, decrypting(encryptedStream(0, plain), 16).readAllBytes());
        // With dataBlock 32, the 32 zero bytes at the head of the chain must be consumed without
        // reaching the output.
        assertArrayEquals(plain, decrypting(encryptedStream(32, plain), 1 << 16).readAllBytes());
        // An empty plaintext still leaves one 16-byte padding block in the body, and the first
        // read must report end of stream.
        assertEquals(-1, decrypting(encryptedStream(0, new byte[0]), 1 << 16).read());
        byte[] wrongFlags = encryptedStream(0, plain);
        // Offset 28 is the low octet of the two-octet field holding 1 (28–29 in the layout above),
        // so the field becomes 0.
        wrongFlags[28] = 0;
        // Only the constructor runs inside the lambda, so the header is checked when the stream is
        // built, before any read.
        assertEquals(199, assertThrows(SshException.class, () -> decrypting(wrongFlags, 1 << 16)).getCode());
    }

    // --- Symmetric-key encrypted session key packets: v4 from GnuPG 2.2, v6 from BouncyCastle 1.87, password "password"

    static final String V4 = "0407030848734C8C3F80AC8360";
    static final String V4_ESK = "0409030884ED6684A012AF8260ED83EE73CDA23E41890C2CFC81919C7CD5E8E0CDD3AD38199D30C8F6793B8B749F";
    static final String V6_OCB = "061D07020B03082772688EED8D10D16092D4C40F4448019F5E7FE9FD9B1FFF44A9596AAE47E68BE64D9F55397CEB10272BC000CB7E407D2129B6AA9BF975C7";
    static final String V6_GCM_ARGON2 = "0623090314" + "04E57EA4082009E61825AE8F19CD3358CE01010A" + "7F379EF5CB9224A2B69BF663"
        + "C5F10BEC49D5D574579BCE72D342E049B01C756E6181D5A78774D21C3A5904CC" + "AE10B081516536AF237DDA94FBADA6CC";

    /**
     * load takes the decoded body together with its length.
     */
    static SymEncSessionKeyPacket skesk(String body) {
        SymEncSessionKeyPacket packet = new SymEncSessionKeyPacket();
        packet.load(hex(body), hex(body).length);
        return packet;
    }

    static String sessionKey(SymEncSessionKeyPacket packet, String password) {
        OutputBuffer key = new OutputBuffer();
        // decrypt writes the recovered session key into the buffer. A failure surfaces as
        // SshException, for example code 130 for a wrong password below.
        packet.decrypt(password, key);
        return hex(key.getBytes());
    }

    @Test
    void sessionKeyPacketParsesAndWritesV4AndV6() {
        SymEncSessionKeyPacket v4 = skesk(V4);
        assertEquals(4, v4.getVersion());
        assertEquals(7, v4.getSymmetricAlgorithm());
        assertEquals("Type 3, hash 8, salt 48734C8C3F80AC83, count 96", v4.getS2k().toString());
        assertEquals(0, v4.getEncryptedKeyLength());
        SymEncSessionKeyPacket v6 = skesk(V6_OCB);
        assertEquals(6, v6.getVersion());
        assertEquals(2, v6.getAeadAlgorithm());
        assertEquals(16, v6.getEncryptedKeyLength());
        // After markDirty the serialised bytes must still equal the loaded input octet for octet,
        // for both versions.
        v4.markDirty();
        v6.markDirty();
        assertEquals(V4, hex(v4.getData()));
        assertEquals(V6_OCB, hex(v6.getData()));
        assertTrue(v6.toString().contains("AEAD algorithm: OCB"));
        // EAX is refused; a LibrePGP v5 packet has no count and no S2K length octets
        assertEquals(108, assertThrows(SshException.class, () -> skesk("061D0701" + V6_OCB.substring(8)).getVersion()).getCode());
        // substring(10) drops the first five octets of the v6 body and three octets are put in
        // front, so the S2K and the following octets are shared. The symmetric algorithm 7 and key
        // length 16 still come out.
        SymEncSessionKeyPacket v5 = skesk("050702" + V6_OCB.substring(10));
        assertEquals(7, v5.getSymmetricAlgorithm());
        assertEquals(16, v5.getEncryptedKeyLength());
    }

    @Test
    void passwordGivesTheSessionKey() {
        // This V4 packet has no encrypted key (length 0 above), and the result is 16 bytes.
        assertEquals("D7741F720328AC5A25D3643C41157ADC", sessionKey(skesk(V4), "password"));
        SymEncSessionKeyPacket withEsk = skesk(V4_ESK);
        // With an encrypted key present, the recovered key is 32 bytes, and the algorithm is read
        // only after decrypt.
        assertEquals("19B3742161D727AEE1E2B5BC0D93B1E42313A806B51983FA1231363FC8C961B4", sessionKey(withEsk, "password"));
        assertEquals(9, withEsk.getSymmetricAlgorithm());
        assertEquals("30E4EFD9A3233A251B5D5E42C3363641", sessionKey(skesk(V6_OCB), "password"));
        assertEquals("E88CDA0F1C2EDD13A3ED0DAD402B07679613DABB73CC7FB57FB6009E4E71640B", sessionKey(skesk(V6_GCM_ARGON2), "password"));
        assertEquals(130, assertThrows(SshException.class, () -> sessionKey(skesk(V6_OCB), "wrong")).getCode());
        // a new v6 packet wraps the password key; read back, the same password unwraps it
        SymEncSessionKeyPacket fresh = new SymEncSessionKeyPacket();
        // A fresh packet gets only algorithm codes. sessionKey runs before getData, so the
        // serialised packet already carries whatever decrypt set up for "pw".
        fresh.setSymmetricAlgorithm((byte) 9);
        fresh.setAeadAlgorithm((byte) 3);
        String key = sessionKey(fresh, "pw");
        // Reloading the written bytes and decrypting with the same password must yield the very
        // same key, which proves the wrap survives serialisation.
        assertEquals(key, sessionKey(skesk(hex(fresh.getData())), "pw"));
    }

    @Test
    void aSetterOnALoadedPacketIsKept() {
        SymEncSessionKeyPacket v4 = skesk(V4);
        v4.setSymmetricAlgorithm((byte) 9);
        // No markDirty is needed; the setter alone changes the output. Only the second octet goes
        // from 07 to 09, and substring(4) keeps the rest.
        assertEquals("0409" + V4.substring(4), hex(v4.getData()));
        IssuerFingerprint issuer = packet(new IssuerFingerprint(), hex("04" + "AB".repeat(20)));
        // Only the leading octet changes from 04 to 06; the twenty AB octets stay.
        issuer.setVersion(6);
        assertEquals(6, issuer.getVersion());
        assertEquals("06" + "AB".repeat(20), hex(issuer.getData()));
    }

    @Test
    void compressionPacketCompressesByAlgorithmCode() throws Exception {
        // "hello world " is 12 characters, so the text is 1200 bytes, which fits in the 2000-byte
        // inflate buffer below.
        byte[] text = "hello world ".repeat(100).getBytes();
        for (byte code = 0; code < 4; code++) {
            CompressionPacket packet = new CompressionPacket();
            packet.setAlgorithm(code);
            packet.compressData(text, text.length);
            byte[] data = packet.getData();
            if (code == 1) {
                // Passing true makes the Inflater expect raw deflate data with no header or
                // checksum, so code 1 must produce exactly that.
                Inflater raw = new Inflater(true);
                raw.setInput(data);
                assertEquals(text.length, raw.inflate(new byte[2000]));
            }
            if (code == 2) {
                // 1F 8B is the gzip magic number.
                assertEquals("1F8B", hex(Arrays.copyOf(data, 2)));
            }
            ByteBuilder body = new ByteBuilder();
            packet.writeBody(body);
            // The body written is the algorithm octet followed by the compressed data.
            assertArrayEquals(ByteUtils.concat(new byte[] {code}, data), body.getBytes());
            CompressionPacket read = new CompressionPacket();
            read.load(body.getBytes(), body.length());
            DataBuffer out = new DataBuffer();
            read.decompressInto(out);
            assertArrayEquals(text, out.getBytes(), "code " + code);
            // the same through the streaming hooks, 200 KB
            byte[] big = new byte[200_000];
            for (int i = 0; i < big.length; i++) {
                // Parsed as ((i % 251) * (i % 3)) and cast to a byte. Every third byte is zero,
                // and 250 × 2 = 500 wraps to −12.
                big[i] = (byte) (i % 251 * (i % 3));
            }
            CompressionPacket writer = new CompressionPacket();
            writer.setAlgorithm(code);
            ByteArrayOutputStream streamed = new ByteArrayOutputStream();
            writer.startWrite(streamed);
            writer.write(big, 0, big.length);
            writer.finishWrite();
            CompressionPacket reader = new CompressionPacket();
            // The reader learns the algorithm from the stream itself; no setAlgorithm is called
            // before getAlgorithm is checked.
            reader.startRead(new ByteArrayInputStream(streamed.toByteArray()), 1, -1);
            assertEquals(code, reader.getAlgorithm());
            ByteArrayOutputStream back = new ByteArrayOutputStream();
            byte[] chunk = new byte[5000];
            // The 5000-byte chunk is far smaller than 200000, so several reads are needed and
            // reading stops at −1.
            for (int n; (n = reader.read(chunk, 0, chunk.length)) != -1; ) {
                back.write(chunk, 0, n);
            }
            assertArrayEquals(big, back.toByteArray(), "streamed code " + code);
        }
    }

    @Test
    void notationDataSubpacketRoundTrips() {
        // Each body is 4 flag octets, a 2-octet name length, a 2-octet value length, then the name
        // and the value; 4 + 2 + 2 + 5 + 3 = 16 for the first. The spaces are only there for
        // reading.
        for (String body : new String[] {"80000000 0005 0003 68656C6C6F 616263", "00000000 0001 0003 6E FF0080"}) {
            NamedEntry notation = new NamedEntry();
            notation.load(hex(body), hex(body).length);
            // The result is discarded; the call only reads the parsed fields before markDirty.
            notation.getFlags();
            notation.markDirty();
            assertArrayEquals(hex(body), notation.getData());
        }
        NamedEntry notation = new NamedEntry();
        notation.load(hex("80000000 0005 0003 68656C6C6F 616263"), 16);
        // The flags are a signed int, so the top-bit value 0x80000000 is −2147483648, which is
        // also what toString prints.
        assertEquals(0x80000000, notation.getFlags());
        assertEquals("hello", notation.getName());
        assertEquals("abc", notation.getValue());
        // Each field goes on its own line, separated by CRLF and indented with three tabs.
        assertEquals("Subpacket 20, length 16\r\n\t\t\tFlags: -2147483648\r\n\t\t\tName: hello\r\n\t\t\tValue: abc", notation.toString());
    }

    // --- A GnuPG 2.2 RSA-1024 key for "Alice <alice@example.org>" with two self-signatures, the second 2 s later with a 2-year expiry

    static final String KEY = "BGslLyoBBACr8iqR76Aon7cLOLjgfHMGyxFW1uJG8KPDgGJaNp/odokf/ocLVH/fr22AiI9NvR4wV2mWrNnJlhriqFKWOt09wGr72WKcMkGiUJPKa15zGrRe8sMnr2nGNK5DhlIy3SYR0PnkTW8Ti91c1a3lL3AhareFd6F5IFypzAw5cQEdOwARAQAB";
    static final String SIG1 = "BBMBCgA4FiEEuf87wpebzm07KRpVAHUs+UxiY48FAmslLyoCGwMFCwkIBwIGFQoJCAsCBBYCAwECHgECF4AACgkQAHUs+UxiY4/IngP/Uz8yawgsY9yVr9mjZNjv98X39ibkVzg/OI1NQUbetOmrlWEAO6AdJA3xtCsxti+K9b/xOxy4X8dNMiyA6SX6bnmki9KidrhKYwoR1mzyl2rwbo/t3p4nGqYsHA0G9+0mmEODMy5SugGgfyMTJQHBHMEMO9NKx2+5QCA8Qqw13ao=";
    static final String SIG2 = "BBMBCgA+AhsDBQsJCAcCBhUKCQgLAgQWAgMBAh4BAheAFiEEuf87wpebzm07KRpVAHUs+UxiY48FAmslLywFCQPCZwIACgkQAHUs+UxiY49zpwP+I9Hq8YObn4bT23eCDHdi/OU045WhhnZH5nY+Vwmvw39ow9WAwVrOzNsAYcapGrP+Q0d6DW9aWvTMPKwQ4Qor4o5BSYHrBjhVUm256mdjzH0USYamnIAY+y3dhWnRzW3TxCGmmMtk7LCPFJeQ/TOV/E96oXQxeuovCA1aYISi8Ts=";

    /**
     * Returns the same instance it loads, so a packet can be built and filled in one expression.
     */
    static <T extends PgpPacket> T packet(T packet, byte[] body) {
        packet.load(body, body.length);
        return packet;
    }

    static UserIdentity identity(String name) {
        UserIdentity identity = new UserIdentity();
        // The name is encoded with String.getBytes, which uses the platform default charset.
        identity.setName(packet(new UserIdPacket(), name.getBytes()));
        return identity;
    }

    @Test
    void userIdentityTracksItsCertifications() throws Exception {
        KeyPacket key = packet(new KeyPacket(), b64(KEY));
        SignaturePacket older = packet(new SignaturePacket(), b64(SIG1));
        SignaturePacket newer = packet(new SignaturePacket(), b64(SIG2));
        UserIdentity alice = identity("Alice <alice@example.org>");
        // The older, newer, older order checks that a later call with the older signature neither
        // replaces the newer one nor adds a second copy.
        alice.setPrimary(older, 1);
        alice.setPrimary(newer, 1);
        alice.setPrimary(older, 1);
        // 63072002 equals 63072000 (730 days of 86400 s) plus 2.
        assertEquals(63072002, alice.getKeyExpirationTime());
        assertEquals(3, alice.getKeyFlags());
        assertFalse(alice.isPrimaryUserId());
        Vector<Object> packets = new Vector<>();
        alice.collect(packets);
        // The collected order puts the newer signature first and the older one second, as compared
        // by packet length.
        assertEquals(List.of(b64(SIG2).length, b64(SIG1).length), List.of(((PgpPacket) packets.get(0)).getLength(), ((PgpPacket) packets.get(1)).getLength()));
        ByteBuilder prefs = new ByteBuilder();
        alice.writeSymmetricAlgorithms(prefs);
        alice.writeHashAlgorithms(prefs);
        alice.writeCompressionAlgorithms(prefs);
        alice.writeFeatures(prefs);
        assertEquals("09080702" + "0A09080B02" + "020301" + "01", hex(prefs.getBytes()));
        // The copy is taken before verify, and it still verifies below, so the clone keeps the
        // signatures.
        UserIdentity copy = (UserIdentity) alice.clone();
        alice.verify(key);
        packets.clear();
        copy.collectSigs(packets);
        assertEquals(19, packets.size());
        copy.verify(key);
        UserIdentity mallory = identity("Mallory <alice@example.org>");
        mallory.setPrimary(newer, 1);
        // The same signature attached to a different name fails with code 119, because the
        // certification covers the user ID text.
        assertEquals(119, assertThrows(SshException.class, () -> mallory.verify(key)).getCode());
        // without a signature: status 4, the default preferences
        UserIdentity unsigned = identity("Bob");
        // verify does not throw without a signature, and the lists written next come from
        // defaults.
        unsigned.verify(key);
        ByteBuilder defaults = new ByteBuilder();
        unsigned.writeSymmetricAlgorithms(defaults);
        unsigned.writeCompressionAlgorithms(defaults);
        assertEquals("0908070202030100", hex(defaults.getBytes()));
        assertEquals(0, unsigned.getKeyFlags());
        assertFalse(unsigned.isPrimaryUserId());
    }

    static EcdhKeyAgreement party(int group) throws CipherException {
        EcdhKeyAgreement party = new EcdhKeyAgreement();
        // The group is passed both to setCurveChecked, with true, and to setCurveId.
        party.setCurveChecked(group, true);
        party.setCurveId(group);
        return party;
    }

    @Test
    void ecdhAgreesOnEveryTlsGroup() throws Exception {
        for (int group : new int[] {23, 24, 25, 29, 30}) {
            EcdhKeyAgreement client = party(group);
            EcdhKeyAgreement server = party(group);
            // Each side takes the other's point; both shared secrets must then be equal.
            client.setEncodedPoint(server.getPublicKey());
            server.setEncodedPoint(client.getEncodedPoint());
            assertArrayEquals(client.getSharedSecret(), server.getSharedSecret(), "group " + group);
            // 65, 97 and 133 are one format octet plus two coordinates of 32, 48 and 66 octets. 32
            // and 56 are single raw values.
            assertEquals(group == 23 ? 65 : group == 24 ? 97 : group == 25 ? 133 : group == 29 ? 32 : 56, client.getPublicKey().length);
            assertEquals(group, client.getCurveId());
        }
        // RFC 7748 6.1
        EcdhKeyAgreement alice = new EcdhKeyAgreement();
        alice.setCurveType(5);
        EcKey own = new EcKey();
        own.curveType = 5;
        own.privateKey = hex("770B3A7E220D2A7C9F2BF12525D9B51680773E1142930409D674504450E13277");
        // Only the private key is given, and curve type 5, which toTlsCurveId maps to 29 below,
        // takes 32-byte values.
        alice.setPublicPoint(own);
        alice.setEncodedPoint(hex("DE9EDB7D7B7DC1B4D35B61C2ECE435373F8343C85B78674DADFC7E146F882B4F"));
        assertEquals("4A5993482A1F97DBE27DAA0E79EB3B27A3C4D3B73AC85528E62A109633F9AB29", hex(alice.getSharedSecret()));
        int[] ids = new int[7];
        for (int t = 0; t < 7; t++) {
            ids[t] = EcdhKeyAgreement.toTlsCurveId(t);
        }
        // Types 5 and 6 map to the same ids as types 3 and 4, so the mapping cannot be inverted
        // for them.
        assertArrayEquals(new int[] {23, 24, 25, 29, 30, 29, 30}, ids);
        // 26 does not appear among the ids produced above.
        assertThrows(SshException.class, () -> EcdhKeyAgreement.fromTlsCurveId(26));
    }

    @Test
    void sshCipherSizesByName() {
        assertEquals(32, SshCipherSizes.getKeySize("aes256-ctr"));
        assertEquals(12, SshCipherSizes.getIvSize("aes128-gcm@openssh.com"));
        // The 64 bytes are two 32-byte keys.
        assertEquals(64, SshCipherSizes.getKeySize("chacha20-poly1305@openssh.com"));
        assertEquals(64, SshCipherSizes.getMacSize("hmac-sha2-512-etm@openssh.com", false));
        assertEquals(16, SshCipherSizes.getMacSize("hmac-sha1-96", true));
        // Names are matched case-sensitively: the upper-case form of a known name is rejected with
        // code 1005.
        assertEquals(1005, assertThrows(SshException.class, () -> SshCipherSizes.getIvSize("AES256-CTR")).getCode());
        assertEquals(1005, assertThrows(SshException.class, () -> SshCipherSizes.getMacSize("hmac-sha3", false)).getCode());
    }

    @Test
    void newConnectionIdFrameMatchesRfc9000() {
        NewConnectionIdFrame frame = new NewConnectionIdFrame();
        frame.sequenceNumber = 494878333;
        frame.retirePriorTo = 37;
        frame.connectionId = hex("0102030405060708");
        frame.statelessResetToken = hex("AA".repeat(16));
        PacketBuffer buf = new PacketBuffer();
        frame.writeTo(buf);
        // 494878333 = 0x1D7F3E7D, written in four octets with prefix bits 10, giving 9D7F3E7D. 37
        // is below 64 and fits in the single octet 25. 08 is the connection ID length.
        assertEquals("18" + "9D7F3E7D" + "25" + "08" + "0102030405060708" + "AA".repeat(16), hex(buf.getBytes()));
        // The buffer reads from its own position at the start. This call skips the 18 type octet,
        // which readFrom does not expect.
        buf.readByte();
        NewConnectionIdFrame read = new NewConnectionIdFrame();
        read.readFrom(buf);
        assertEquals(494878333, read.sequenceNumber);
        assertEquals(37, read.retirePriorTo);
        assertArrayEquals(frame.statelessResetToken, read.statelessResetToken);
        PacketBuffer varints = new PacketBuffer();
        varints.writeVarInt(151288809941952652L);
        varints.writeVarInt(15293);
        // 15293 = 0x3BBD, which takes the two-octet prefix 01 to give 7BBD. The larger value uses
        // all eight octets, with the C prefix.
        assertEquals("C2197C5EFF14E88C7BBD", hex(varints.getBytes()));
        assertEquals(151288809941952652L, varints.readVarInt());
        assertEquals(15293, varints.readVarInt());
    }

    @Test
    void cryptoOptionsGoToTheDelegateTheBaseOrTheHandler() {
        CryptoOptionsHandler handler = new CryptoOptionsHandler(null, null);
        // "Key=Value" sets a value and returns "", while a bare "Key" queries it and returns the
        // stored text.
        assertEquals("", handler.config("UseTempFile=true"));
        assertTrue(handler.useTempFile());
        assertEquals("true", handler.config("UseTempFile"));
        handler.setUsePss(true);
        assertEquals("true", handler.config("UsePSS"));
        // An unknown key is stored by the handler. Querying the delegate directly gives "", so it
        // did not receive the value.
        assertEquals("", handler.config("Other=1"));
        assertEquals("1", handler.config("Other"));
        assertEquals("", handler.delegate.handle(OptionSet.fromSetting("Other")));
        // UseCryptoAPI goes to both, and the delegate answers its query
        assertEquals("", handler.config("UseCryptoAPI=true"));
        // The query answer comes back through the delegate.
        assertEquals("true", handler.config("UseCryptoAPI"));
    }

    /**
     * A minimal host that records each child it is notified of. It returns a fixed handle and
     * itself as scope.
     */
    static class Host implements HostConnection {
        final List<BaseNode> children = new ArrayList<>();

        public void notifyChild(BaseNode child, Object[] args) {
            children.add(child);
        }

        public Object getHandle() {
            return "handle";
        }

        public Object getScope() {
            return this;
        }
    }

    @Test
    void sessionAttachesToItsHost() {
        Host host = new Host();
        Session session = new Session("s1");
        // The error set before attach is cleared by reset below.
        session.setError(5, "old");
        session.attach(host);
        assertTrue(session.getAttached());
        assertSame(host, session.parent);
        assertEquals("handle", session.handle);
        // Host does not override equals, so this fresh instance is its own registry key, and the
        // counts here do not depend on other tests. The ID is looked up as a string.
        assertSame(session, SessionRegistry.SESSIONS.get(host).get("" + session.getId()));
        // The internal session is registered, which gives a size of 2, but the host is notified
        // only of the first session.
        new InternalSession("quiet").attach(host);
        assertEquals(List.of(session), host.children);
        assertEquals(2, SessionRegistry.SESSIONS.get(host).size());
        session.reset();
        assertFalse(session.getAttached());
        assertNull(session.parent);
        assertNull(session.error);
        // The cast compiles because TlsFailureException is an SshException, and the code passed in
        // is kept.
        TlsFailureException failure = new TlsFailureException(7, "alert");
        assertEquals(7, ((SshException) failure).getCode());
    }
}
