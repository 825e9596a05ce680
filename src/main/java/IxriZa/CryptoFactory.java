package IxriZa;

/**
 * Makes the hash contexts (and, for the stream decryptor, the ciphers) by name.
 */
class CryptoFactory {
    /** Cipher modes by their .NET CipherMode numbers. */
    private static final String[] MODES = {null, "CBC", "ECB", "OFB", "CFB"};

    static CipherProvider getCipherProvider(String algorithm) {
        return new CipherProvider(algorithm.toUpperCase());
    }

    static void setMode(CipherProvider provider, int mode) {
        provider.mode = MODES[mode];
    }

    static Digest getDigest(String algorithm) {
        Digest digest = new Digest();
        digest.init(algorithm);
        return digest;
    }

    static int getHashBits(Digest digest) {
        return digest.getDigestLength() * 8;
    }

    /** The hash finished by the digest's last transformFinalBlock. */
    static byte[] finish(Digest digest) {
        return digest.hash;
    }
}
