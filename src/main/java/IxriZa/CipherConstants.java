package IxriZa;

/**
 * Constants of the OpenPGP ciphers.
 */
class CipherConstants {
    /** The hash of the HKDF that derives v6 session-key encryption keys: SHA-256 (RFC 9580 5.3). */
    static final int HASH_ALGORITHM = 8;
}
