package IxriZa;

/**
 * Default OpenPGP preferences, used where a user ID has no self-signature to state its own.
 */
class PgpConstants {
    /** Compression as CompressionPacket numbers them: gzip, LZMA, deflate, none. */
    static final byte[] DEFAULT_COMPRESSION_ALGORITHMS = {2, 3, 1, 0};

    /** AES-256, AES-192, AES-128, TripleDES. */
    static byte[] defaultSymmetricAlgorithms() {
        return new byte[] {9, 8, 7, 2};
    }

    /** SHA-256, SHA-384, SHA-512, SHA-224, SHA-1. */
    static byte[] defaultHashAlgorithms() {
        return new byte[] {8, 9, 10, 11, 2};
    }

    /** Version 1 Symmetrically Encrypted Integrity Protected Data. */
    static byte[] defaultFeatures() {
        return new byte[] {1};
    }
}
