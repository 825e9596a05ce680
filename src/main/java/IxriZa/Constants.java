package IxriZa;

/**
 * Shared constants of the crypto code.
 */
class Constants {
    static final byte[] EMPTY_BYTES = new byte[0];

    /** When set, algorithms outside FIPS 140 (such as the PKCS#12 KDF) refuse to run. */
    static boolean FIPS_MODE = false;
}
