/*
 * Maps OpenPGP algorithm ids to names, key sizes and block sizes, and builds BouncyCastle CFB,
 * AEAD and HKDF objects for them. The name tables are indexed directly by id, so a null slot or an
 * id past the end reads as unknown or unsupported. engine is the one place where symmetric ids
 * become cipher engines, and both cipher factories go through it. The other helpers produce hex
 * text, random bytes, error text and the empty-packet test.
 */
package IxriZa;

import java.security.SecureRandom;
import java.util.HexFormat;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SHA384Digest;
import org.bouncycastle.crypto.digests.SHA512Digest;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.engines.BlowfishEngine;
import org.bouncycastle.crypto.engines.CAST5Engine;
import org.bouncycastle.crypto.engines.CamelliaEngine;
import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.engines.IDEAEngine;
import org.bouncycastle.crypto.engines.TwofishEngine;
import org.bouncycastle.crypto.generators.HKDFBytesGenerator;
import org.bouncycastle.crypto.modes.AEADBlockCipher;
import org.bouncycastle.crypto.modes.CFBBlockCipher;
import org.bouncycastle.crypto.modes.CFBModeCipher;
import org.bouncycastle.crypto.modes.EAXBlockCipher;
import org.bouncycastle.crypto.modes.GCMBlockCipher;
import org.bouncycastle.crypto.modes.OCBBlockCipher;
import org.bouncycastle.crypto.params.AEADParameters;
import org.bouncycastle.crypto.params.HKDFParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * Static helpers of the OpenPGP code: algorithm tables by OpenPGP id (RFC 9580 9), the ciphers
 * and key derivation (BouncyCastle), text and errors.
 */
class CryptoUtils {
    /**
     * Indexed by symmetric id; slots 5 and 6 are null, so those ids have no name and engine
     * rejects them.
     */
    private static final String[] SYMMETRIC = {"Plaintext", "IDEA", "TripleDES", "CAST5", "Blowfish", null, null,
        "AES-128", "AES-192", "AES-256", "Twofish", "Camellia-128", "Camellia-192", "Camellia-256"};
    /**
     * Parallel to SYMMETRIC, holding 0 for ids with no key; for example, id 9 gives 256.
     */
    private static final int[] KEY_BITS = {0, 128, 192, 128, 128, 0, 0, 128, 192, 256, 256, 128, 192, 256};
    /**
     * Indexed by hash id; the null slots are the ids that hashName rejects.
     */
    private static final String[] HASHES = {null, "MD5", "SHA-1", "RIPEMD160", null, null, null, null,
        "SHA-256", "SHA-384", "SHA-512", "SHA-224", "SHA3-256", null, "SHA3-512"};
    /**
     * Slot 0 is never returned, because getAeadAlgorithmName needs an id above 0.
     */
    private static final String[] AEAD = {null, "EAX", "OCB", "GCM"};
    private static final String[] COMPRESSION = {"Uncompressed", "Deflate", "Gzip", "LZMA"};

    /** Appends the first len bytes of data as upper-case hex. */
    static void appendHex(byte[] data, int len, ByteBuilder out) {
        // For example, the bytes 0x0a, 0xff with len 2 append "0AFF".
        out.append(HexFormat.of().withUpperCase().formatHex(data, 0, len));
    }

    static String getSymmetricAlgorithmName(byte algorithm) {
        // Negative bytes, ids past 13 and the null slots 5 and 6 all give the Unknown text, e.g.
        // "Unknown (5)".
        return algorithm >= 0 && algorithm < SYMMETRIC.length && SYMMETRIC[algorithm] != null ? SYMMETRIC[algorithm] : "Unknown (" + algorithm + ")";
    }

    static String getAeadAlgorithmName(int algorithm) {
        return algorithm > 0 && algorithm < AEAD.length ? AEAD[algorithm] : "Unknown (" + algorithm + ")";
    }

    static String getCompressionName(byte algorithm) {
        return algorithm >= 0 && algorithm < COMPRESSION.length ? COMPRESSION[algorithm] : "Unknown (" + algorithm + ")";
    }

    /** The JDK name of an OpenPGP hash algorithm. */
    static String hashName(int algorithm) {
        // Ids outside the table and ids in its gaps, such as 4 or 13, are both rejected.
        if (algorithm < 0 || algorithm >= HASHES.length || HASHES[algorithm] == null) {
            throw new SshException("Unsupported hash algorithm " + algorithm + ".");
        }
        return HASHES[algorithm];
    }

    /** The key size in bits. */
    static int getKeySize(byte algorithm) {
        // There is no range check, so an id outside 0..13 throws ArrayIndexOutOfBoundsException.
        return KEY_BITS[algorithm];
    }

    /** The block size in bits. */
    static int getBlockSize(byte algorithm) {
        // Ids 7 and up (AES, Twofish, Camellia) give 128; every id below 7, including 0 and
        // negative ids, gives 64.
        return algorithm >= 7 ? 128 : 64;
    }

    static int getTagLength(int aeadAlgorithm) {
        // Every AEAD id gets the same 16-byte tag; the argument is not read.
        return 16;
    }

    static int getNonceLength(int aeadAlgorithm) {
        // Indexed by AEAD id: EAX 16, OCB 15 and GCM 12 bytes; an id outside 0..3 throws
        // ArrayIndexOutOfBoundsException.
        return new int[] {0, 16, 15, 12}[aeadAlgorithm];
    }

    private static org.bouncycastle.crypto.BlockCipher engine(byte algorithm) {
        switch (algorithm) {
            case 1: return new IDEAEngine();
            case 2: return new DESedeEngine();
            case 3: return new CAST5Engine();
            case 4: return new BlowfishEngine();
            // All three AES ids share one engine, and the key length given to init selects
            // AES-128, -192 or -256; Camellia below works the same way.
            case 7: case 8: case 9: return AESEngine.newInstance();
            case 10: return new TwofishEngine();
            case 11: case 12: case 13: return new CamelliaEngine();
            default: throw new SshException("Unsupported symmetric algorithm " + algorithm + ".");
        }
    }

    /** Plain CFB over the algorithm's block (the same for every packet version and mode). */
    static CFBCipher createCfbCipher(byte algorithm, byte[] key, byte[] iv, boolean decrypt, int version, int mode) {
        org.bouncycastle.crypto.BlockCipher engine = engine(algorithm);
        // The feedback size is the full block, e.g. 128 bits for AES and 64 for CAST5.
        CFBModeCipher cfb = CFBBlockCipher.newInstance(engine, engine.getBlockSize() * 8);
        // init takes true for encryption, so the decrypt flag is negated.
        cfb.init(!decrypt, new ParametersWithIV(new KeyParameter(key), iv));
        return new CFBCipher(cfb);
    }

    /** HKDF (RFC 5869) with no salt: kind 3 is the HKDF of RFC 9580, hash an OpenPGP hash id. */
    static byte[] deriveKey(int kind, byte[] info, int hash, byte[] ikm, int length) {
        HKDFBytesGenerator hkdf;
        // Only SHA-256, SHA-384 and SHA-512 (ids 8, 9, 10) are accepted; kind is not read.
        switch (hash) {
            case 8: hkdf = new HKDFBytesGenerator(new SHA256Digest()); break;
            case 9: hkdf = new HKDFBytesGenerator(new SHA384Digest()); break;
            case 10: hkdf = new HKDFBytesGenerator(new SHA512Digest()); break;
            default: throw new SshException("Unsupported hash algorithm " + hash + ".");
        }
        // The salt is null, and info is passed through as the HKDF context.
        hkdf.init(new HKDFParameters(ikm, null, info));
        byte[] key = new byte[length];
        hkdf.generateBytes(key, 0, length);
        return key;
    }

    /** EAX (1), OCB (2) or GCM (3) over the symmetric algorithm. */
    static AeadCipher createAeadCipher(byte algorithm, byte aeadAlgorithm, byte[] key, byte[] nonce, byte[] aad, int tagLength, boolean decrypt) {
        // Any AEAD id other than 1 or 2 falls through to GCM; OCB takes two engines of the same
        // algorithm.
        AEADBlockCipher cipher = aeadAlgorithm == 1 ? new EAXBlockCipher(engine(algorithm))
            : aeadAlgorithm == 2 ? new OCBBlockCipher(engine(algorithm), engine(algorithm))
            : GCMBlockCipher.newInstance(engine(algorithm));
        // The tag length arrives in bytes but AEADParameters wants bits, so 16 becomes 128.
        cipher.init(!decrypt, new AEADParameters(new KeyParameter(key), tagLength * 8, nonce, aad));
        return new AeadCipher(cipher);
    }

    /** Replaces out with count random bytes. */
    static void fillRandom(ByteBuilder out, int count) {
        byte[] bytes = new byte[count];
        new SecureRandom().nextBytes(bytes);
        out.set(bytes);
    }

    static String getErrorMessage(int code) {
        switch (code) {
            case 130: return "Failed to decrypt the session key.";
            case 131: return "The packet has no data to write.";
            // Any other code gets generic text, e.g. 200 gives "Error 200.".
            default: return "Error " + code + ".";
        }
    }

    /** True for a packet with an empty body, such as a cleared signature. */
    static boolean isEmpty(PgpPacket packet) {
        return packet.getLength() == 0;
    }
}
