/*
 * Known-answer checks for the ASN.1 types, the PKCS helpers, XML stream splitting, log filtering
 * and PGP subpacket classes. The hex helpers build inputs, and encode renders a node to DER
 * through DerOutput. Each test then compares parse results and re-encodings with expected bytes or
 * with the code of the SshException thrown. Several tests parse twice into one object to prove
 * nothing from the first input lingers. P7B is a shared certificate bundle read by the holder,
 * wrapper and log-filter tests.
 */
package IxriZa;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;
import org.junit.jupiter.api.Test;

/** The ASN.1, PKCS and XML crypto part (issue 7): one test per job, known answers from the standards. */
class Asn1PartTest {

    /**
     * Spaces are removed so fixtures can be grouped by DER element; parseHex rejects an odd number
     * of digits.
     */
    static byte[] hex(String s) {
        return HexFormat.of().parseHex(s.replace(" ", ""));
    }

    /**
     * Upper case, so results compare directly with the upper-case expected strings.
     */
    static String hex(byte[] b) {
        return HexFormat.of().withUpperCase().formatHex(b);
    }

    /**
     * Renders the node into a fresh DerOutput and returns the tag, length and content bytes.
     */
    static byte[] encode(AsnType node) {
        DerOutput out = new DerOutput();
        node.encode(out);
        return out.toByteArray();
    }

    /** openssl crl2pkcs7 -nocrl of two P-256 certificates, CN=CA and CN=leaf (signed by CA). */
    static final byte[] P7B = Base64.getDecoder().decode("MIICuAYJKoZIhvcNAQcCoIICqTCCAqUCAQExADALBgkqhkiG9w0BBwGgggKNMIIBbzCCARWgAwIBAgIUZFcA5FssNgf6b/mEqvPXaaiXR9gwCgYIKoZIzj0EAwIwDTELMAkGA1UEAwwCQ0EwHhcNMjYxMjE4MTI1ODI5WhcNMzYxMjE1MTI1ODI5WjANMQswCQYDVQQDDAJDQTBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABAdmKwP7DpDlLSEXFF2EBCv/jyrN00U/xk1x326dcAMD3sF7QeoXIPlADJriTpZt4Xnm9rgGK9uO/Sojk+5/3rajUzBRMB0GA1UdDgQWBBRIbOPAvbahWS8Hnal5zRiAfLaMajAfBgNVHSMEGDAWgBRIbOPAvbahWS8Hnal5zRiAfLaMajAPBgNVHRMBAf8EBTADAQH/MAoGCCqGSM49BAMCA0gAMEUCIFTIKWFa3veUEjqJvz9rWU4dsjovPuJjPGar4Ujqr+hLAiEAuk+NkYR73omefukBf/UC0Cm52IRVJu1Jr1aKB7dGrMYwggEWMIG9AhRGpR/r15P/zwqenbRc8TtNAsGwQDAKBggqhkjOPQQDAjANMQswCQYDVQQDDAJDQTAeFw0yNjEyMTgxMjU4MjlaFw0zNjEyMTUxMjU4MjlaMA8xDTALBgNVBAMMBGxlYWYwWTATBgcqhkjOPQIBBggqhkjOPQMBBwNCAARO/XeQoR5LxLmmdDgGNEWGr368C2TZfemw+OO6kuEDllUipcPtFYaFzMeWccCW5JbcWGxUGzYlBpMHKW4Ls/R7MAoGCCqGSM49BAMCA0gAMEUCIAt9r0krtDbDjDIHld31+pFjpZPIR8izStcf/o/x4SaqAiEAsUX+L1L917nguOZpSp8gCnvExXM+wHA9khYe16rYPMExAA==");

    /**
     * Parses a whole OID element from offset 0 and returns its dotted form.
     */
    static String oid(String der) {
        ObjectIdentifier id = new ObjectIdentifier();
        id.parse(hex(der), 0);
        return id.oid;
    }

    @Test
    void objectIdentifierDecodesAndEncodesDer() {
        // 0x2A is 42 = 1 × 40 + 2, giving 1.2; 86 48 is a base-128 pair, (6 << 7) + 0x48 = 840.
        assertEquals("1.2.840.113549.1.9.22.1", oid("06 0A 2A 86 48 86 F7 0D 01 09 16 01"));
        ObjectIdentifier id = new ObjectIdentifier();
        id.oid = "1.2.840.113549.1.1.1";
        // Encoding reverses the packing: tag 06, length 9, then the arcs.
        assertEquals("06092A864886F70D010101", hex(encode(id)));
        // X.690 8.19.4: the first subidentifier 1079 is 2.999, not 26.39
        assertEquals("2.999", oid("06 02 88 37"));
        // 8F FF FF FF 7F packs 7 bits per byte to 2^32 − 1, the largest arc accepted here.
        assertEquals("1.2.4294967295", oid("06 06 2A 8F FF FF FF 7F"));
        // An empty body, a body ending on a continuation byte (0x86 has its high bit set) and an
        // arc of exactly 2^32 each fail with code 446.
        for (String bad : new String[] {"06 00", "06 02 2A 86", "06 06 2A 90 80 80 80 00"}) {
            assertEquals(446, assertThrows(SshException.class, () -> oid(bad)).getCode(), bad);
        }
    }

    @Test
    void asn1TimeReadsBothFormsAsFourDigitYears() {
        // Tag 0x17 is UTCTime with a two-digit year and 0x18 GeneralizedTime with four; as the
        // cases show, year 49 reads as 2049 and 50 as 1950.
        String[][] cases = {{"17 0D 3439313233313233353935395A", "20491231235959"},
            {"17 0D 3530303130313030303030305A", "19500101000000"}, {"18 0F 32303530303130313030303030305A", "20500101000000"}};
        for (String[] c : cases) {
            Asn1Time time = new Asn1Time();
            time.parse(hex(c[0]), 0);
            assertEquals(c[1], time.getTime());
            // Re-encoding returns the original bytes, so each value keeps the form it was read in.
            assertArrayEquals(hex(c[0]), encode(time));
        }
        // A string in this form given to the constructor makes getTime throw.
        assertThrows(SshException.class, () -> new Asn1Time("20500101000000Z").getTime());
        Asn1Time now = new Asn1Time();
        now.setNow();
        // setNow picks UTCTime, tag 23, with twelve digits and Z.
        assertEquals(23, now.tag);
        assertTrue(now.time.matches("\\d{12}Z"), now.time);
    }

    @Test
    void certBagCarriesAnX509CertificateAndRejectsOtherTypes() {
        CertBag bag = new CertBag();
        bag.certId.oid = "1.2.840.113549.1.9.22.1";
        bag.certValue.value = hex("3003020101");
        byte[] der = encode(bag);
        // After the OID comes an explicit [0] (A0 07) wrapping an OCTET STRING (04 05) around the
        // certificate bytes; 2 + 10 + 2 + 7 gives the outer length 0x15.
        assertEquals("3015060A2A864886F70D01091601A00704053003020101", hex(der));
        CertBag read = new CertBag();
        assertEquals(der.length, read.parse(der, 0));
        // parse returns the number of bytes consumed, here the whole encoding, and sets decoded.
        assertTrue(read.decoded);
        assertEquals("3003020101", hex(read.certValue.value));
        // sdsiCertificate (…22.2) is not read
        byte[] sdsi = der.clone();
        // Byte 13 is the last byte of the OID body, so this turns the type ending in 22.1 into
        // 22.2, which parse refuses with 224.
        sdsi[13] = 2;
        assertEquals(224, assertThrows(SshException.class, () -> new CertBag().parse(sdsi, 0)).getCode());
    }

    @Test
    void otherPrimeInfosHoldOnlyOtherPrimeInfo() {
        OtherPrimeInfo info = new OtherPrimeInfo();
        info.prime = BigInteger.valueOf(3);
        info.exponent = BigInteger.valueOf(5);
        info.coefficient = BigInteger.valueOf(7);
        OtherPrimeInfosSequence infos = new OtherPrimeInfosSequence();
        infos.elements.add(info);
        byte[] der = encode(infos);
        // An outer SEQUENCE around one inner SEQUENCE of the INTEGERs 3, 5 and 7: 9 inner bytes
        // plus 2 for its header give the outer length 11.
        assertEquals("300B3009020103020105020107", hex(der));
        OtherPrimeInfosSequence read = new OtherPrimeInfosSequence();
        read.parse(der, 0);
        assertTrue(read.decoded);
        assertEquals(BigInteger.valueOf(7), ((OtherPrimeInfo) read.elements.get(0)).coefficient);
        // The list itself accepts any element; the wrong type is caught only on encode, with code
        // 222.
        infos.elements.add(new AttributeValue());
        assertEquals(222, assertThrows(SshException.class, () -> encode(infos)).getCode());
    }

    @Test
    void setOfAttributeValuesIsSortedDer() {
        SetOfAttributeValues set = new SetOfAttributeValues();
        // The elements arrive in the order 02, then 01.
        set.parse(hex("31 06 04 01 02 04 01 01"), 0);
        assertTrue(set.decoded);
        assertEquals(2, set.elements.size());
        // X.690 11.6: components in ascending order of their encodings
        assertEquals("3106040101040102", hex(encode(set)));
        // The same element-type check applies here as in the sequence test.
        set.elements.add(new OtherPrimeInfo());
        assertEquals(222, assertThrows(SshException.class, () -> encode(set)).getCode());
    }

    @Test
    void frameCodecReadsTheTrailingSequenceOnlyWhenPresent() {
        // An outer SEQUENCE of INTEGER 3 and a SEQUENCE holding NULL, with or without a trailing
        // SEQUENCE: 13 bytes with it, 9 without.
        for (String der : new String[] {"300B 020103 30020500 30020500", "3007 020103 30020500"}) {
            FrameCodec frame = new FrameCodec();
            byte[] bytes = hex(der);
            assertEquals(bytes.length, frame.parse(bytes, 0));
            assertTrue(frame.decoded);
            // Only the 13-byte form has the trailing element, and both forms encode back to their
            // input unchanged.
            assertEquals(bytes.length == 13, frame.checksumStage.isPresent());
            assertArrayEquals(bytes, encode(frame));
        }
    }

    @Test
    void frameCodecStopsAtTheEndOfItsOwnContent() {
        FrameCodec frame = new FrameCodec();
        // The outer length 7 ends the frame at byte 9; the 3000 after it lies outside and must not
        // be read as the checksum stage.
        assertEquals(9, frame.parse(hex("3007 020103 30020500 3000"), 0));
        assertTrue(frame.decoded);
        assertFalse(frame.checksumStage.isPresent());
    }

    @Test
    void reusedFrameCodecAndPkcs7HolderReadOnlyTheNewInput() {
        FrameCodec frame = new FrameCodec();
        frame.parse(hex("300B 020103 30020500 30020500"), 0);
        // The second parse must drop the checksum stage left by the first, so only the 9-byte form
        // comes back.
        frame.parse(hex("3007 020103 30020500"), 0);
        assertEquals("300702010330020500", hex(encode(frame)));
        // a signedData without certificates after the two-certificate bundle
        byte[] bare = hex("3023 06092A864886F70D010702 A016 3014 020101 3100 300B 06092A864886F70D010701 3100");
        Pkcs7Holder holder = new Pkcs7Holder();
        holder.parse(P7B);
        holder.parse(bare);
        // The count and signer data reflect only the bare input; nothing from the earlier bundle
        // survives.
        assertEquals(1, holder.certificates.size());
        assertArrayEquals(bare, holder.signerInfo.getEncoded());
    }

    @Test
    void pkcs7HolderWrapsTheLastEntry() {
        Pkcs7Holder holder = new Pkcs7Holder();
        holder.parse(P7B);
        // content keeps the raw input byte for byte.
        assertArrayEquals(P7B, holder.content);
        assertEquals(1, holder.certificates.size());
        // Index 1 of the store is the leaf certificate.
        assertEquals("CN=leaf", holder.signerInfo.store.get(1).getSubjectX500Principal().getName());
        Pkcs7Holder other = new Pkcs7Holder();
        // An OCTET STRING where a SEQUENCE is expected fails with 271 and leaves signerInfo unset.
        assertEquals(271, assertThrows(SshException.class, () -> other.parse(hex("0400"))).getCode());
        assertNull(other.signerInfo);
    }

    @Test
    void signedDataWrapperIndexesCertificatesAndReencodes() {
        SignedDataWrapper wrapper = new SignedDataWrapper(P7B);
        // Both certificates of the bundle are indexed, and re-encoding reproduces the input
        // exactly.
        assertEquals(2, wrapper.store.size());
        assertArrayEquals(P7B, wrapper.getEncoded());
        // With no signedData there is nothing to encode, so an empty array comes back.
        wrapper.signedData = null;
        assertEquals(0, wrapper.getEncoded().length);
    }

    @Test
    void pkcs12KdfMatchesOpenssl() throws Exception {
        Pkcs12Kdf kdf = new Pkcs12Kdf();
        kdf.setAlgorithm("SHA1");
        kdf.setPassword("smeg");
        kdf.setSalt(hex("0A58CF64530D823F"));
        // Each derive method takes the iteration count, then the output length; the key, IV and
        // MAC results differ from one password and salt because each purpose derives its own
        // bytes.
        assertEquals("8AAAE6297B6CB04642AB5B077851284EB7128F1A2A7FBCA3", hex(kdf.deriveKey(1, 24)));
        assertEquals("79993DFE048D3B76", hex(kdf.deriveIv(1, 8)));
        assertEquals("9BA6EF317B8CB9F4760AB2FA2E51C066F0DCE645", hex(kdf.deriveMac(1, 20)));
        // Changing the hash changes the result; 32 bytes are asked for here.
        kdf.setAlgorithm("SHA256");
        assertEquals("27E90D7ED5A1C411BA878BC090F5CEBE5E9D5FE3D62B73AABBCABFC91DAD4873", hex(kdf.deriveKey(1, 32)));
        kdf.setAlgorithm("SHA1");
        kdf.setPassword("queeg");
        kdf.setSalt(hex("1682C0FC5B3F7EC5"));
        // 1000 iterations with a different password and salt.
        assertEquals("483DD6E919D7DE2E8E648BA8F862F3FBFBDC2BCB2C02957F", hex(kdf.deriveKey(1000, 24)));
        // FIPS_MODE is a static flag seen by every test; the finally block restores it even when
        // the assertion fails. While it is set, derivation fails with code 9999.
        Constants.FIPS_MODE = true;
        try {
            assertEquals(9999, assertThrows(SshException.class, () -> kdf.deriveKey(1, 24)).getCode());
        } finally {
            Constants.FIPS_MODE = false;
        }
    }

    @Test
    void mgf1MatchesRfc8017() throws Exception {
        KeyDerivationGenerator mgf = new KeyDerivationGenerator();
        // The output length need not be a multiple of the hash size: 3 and 50 bytes here.
        assertEquals("1AC907", hex(mgf.generateBytes("foo".getBytes(), 3)));
        assertEquals("BC0C655E016BC2931D85A2E675181ADCEF7F581F76DF2739DA74FAAC41627BE2F7F415C89E983FD0CE80CED9878641CB4876",
            hex(mgf.generateBytes("bar".getBytes(), 50)));
        // The same seed with another hash gives entirely different bytes.
        mgf.setHashAlgorithm("SHA256");
        assertEquals("382576A7841021CC28FC4C0948753FB8312090CEA942EA4C4E735D10DC724B155F9F6069F289D61DACA0CB814502EF04EAE1",
            hex(mgf.generateBytes("bar".getBytes(), 50)));
        // A null seed is refused with NullArgumentException.
        assertThrows(NullArgumentException.class, () -> mgf.generateBytes(null, 1));
    }

    /**
     * Implements both XmlTarget and LogSink so XML callbacks and log lines land in one ordered
     * list, each as its kind or level followed by the text.
     */
    static class Recorder implements XmlTarget, LogSink {
        final List<String> calls = new ArrayList<>();

        public void onStreamStart(String text) {
            calls.add("start " + text);
        }

        public void onElement(String text) {
            calls.add("element " + text);
        }

        public void onStreamEnd(String text) {
            calls.add("end " + text);
        }

        public void log(int level, String message) {
            calls.add(level + " " + message);
        }
    }

    @Test
    void xmlStreamHandlerSplitsAnXmppStreamAsItArrives() {
        Recorder target = new Recorder();
        XmlStreamHandler handler = new XmlStreamHandler(target, null);
        String open = "<stream:stream xmlns:stream='http://etherx.jabber.org/streams' xmlns='jabber:client'>";
        handler.characters(open);
        // The closing tag of body is split across two calls; an element is reported only once it
        // is complete, as its full text.
        handler.characters("<message to='a'><body>hi</bo");
        handler.characters("dy></message><presence/>");
        handler.characters("</stream:stream>");
        // Four calls in all, one per stream part, in arrival order.
        assertEquals(List.of("start " + open, "element <message to='a'><body>hi</body></message>", "element <presence/>",
            "end </stream:stream>"), target.calls);
        assertNull(handler.getError());
        // After reset the handler takes a new stream; the recorder keeps its four earlier calls,
        // so the next one lands at index 4.
        handler.reset();
        handler.characters("<foo>");
        // A root other than stream:stream sets error 603, yet the opening tag was still delivered
        // to the target.
        assertEquals(603, ((SshException) handler.getError()).getCode());
        assertEquals("start <foo>", target.calls.get(4));
    }

    @Test
    void smimeLoggerPrefixesEachLine() {
        Recorder sink = new Recorder();
        new SmimeLogger(sink).log(2, "hi");
        // The cast selects the AltLogSink constructor; both loggers put SMIME: before the message
        // and pass the level through.
        new SmimeLogger((AltLogSink) sink::log).log(3, "ho");
        assertEquals(List.of("2 SMIME: hi", "3 SMIME: ho"), sink.calls);
    }

    @Test
    void filteredLogWriterMatchesEverySetFilter() throws Exception {
        byte[] leaf = new SignedDataWrapper(P7B).store.get(1).getEncoded();
        // Columns are the four constructor filters, then the expected match. An empty filter
        // matches anything, a set filter must equal its value (so x against r fails), and the last
        // two rows compare a thumbprint with the leaf certificate's.
        String[][] cases = {{"r", "", "", "", "true"}, {"x", "", "", "", "false"}, {"r", "g", "CN=CA", "", "true"},
            {"", "", "", "A1DF033C000315369B46ECF315C28577D37F3F05", "true"}, {"", "", "", "C16B477E2C2EF0B716B40F590E44524F71DC4254", "false"}};
        for (String[] c : cases) {
            boolean[] result = {false};
            // The outcome comes back through the one-element array.
            new FilteredLogWriter(c[0], c[1], c[2], c[3]).filterResult(leaf, "r", "g", "CN=CA", result);
            assertEquals(Boolean.parseBoolean(c[4]), result[0], String.join("|", c));
        }
        // a certificate that cannot be decoded does not match a thumbprint
        boolean[] result = {false};
        FilteredLogWriter writer = new FilteredLogWriter("", "", "", "A1DF033C000315369B46ECF315C28577D37F3F05");
        // 3000 is an empty SEQUENCE, not a certificate, so no thumbprint can be taken and the
        // filter does not match.
        writer.filterResult(hex("3000"), "r", "g", "CN=CA", result);
        assertFalse(result[0]);
        writer.writeLine("one");
        // Each logged line ends in CR LF.
        assertEquals("one\r\n", writer.getLog());
    }

    static final byte[] FINGERPRINT = hex("0102030405060708090A0B0C0D0E0F1011121314");

    @Test
    void issuerFingerprintSubpacketRoundTrips() {
        IssuerFingerprint issuer = new IssuerFingerprint();
        // Only the low byte of 0x104 is kept, so the data starts with 04.
        issuer.setVersion(0x104);
        issuer.setFingerprint(FINGERPRINT, 20);
        // One version byte plus the 20-byte fingerprint make the 21 passed to load.
        assertEquals("04" + hex(FINGERPRINT), hex(issuer.getData()));
        IssuerFingerprint read = new IssuerFingerprint();
        read.load(issuer.getData(), 21);
        assertEquals(4, read.getVersion());
        assertArrayEquals(FINGERPRINT, read.getFingerprint());
        assertEquals("Subpacket 33, length 21\r\n\t\t\tVersion: 4\r\n\t\t\tIssuer Fingerprint: " + hex(FINGERPRINT), read.toString());
        // A version-4 body with a single fingerprint byte is rejected.
        assertThrows(SshException.class, () -> new IssuerFingerprint().load(hex("0401"), 2));
    }

    @Test
    void byteListAndPresetsKeepTheirRawBody() {
        ByteListFormatter list = new ByteListFormatter();
        list.load(hex("09080702"), 4);
        // The four body bytes are printed as decimal values after the header.
        assertEquals("Subpacket 11, length 4, 9, 8, 7, 2", list.toString());
        // Calling toString twice gives the same text, so it changes no state.
        assertEquals(list.toString(), list.toString());
        PgpPacket[] presets = {new DefaultCipherSettings(), new DefaultConfig(), new PreconfiguredType()};
        // The tag each preset reports; all three keep the raw body 80 and report kind 3.
        int[] types = {9, 24, 23};
        for (int i = 0; i < 3; i++) {
            presets[i].load(hex("80"), 1);
            assertEquals(types[i], presets[i].getTag());
            assertEquals(3, presets[i].kind);
            assertArrayEquals(hex("80"), presets[i].getData());
        }
    }
}
