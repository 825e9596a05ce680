package IxriZa;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A hash context over java.security.MessageDigest ("SHA1", "SHA256", "MD5", ...), with the
 * .NET-style block calls some callers use.
 */
class Digest implements Cloneable {
    private MessageDigest md;
    /** The hash finished by the last transformFinalBlock. */
    byte[] hash;

    void init(String algorithm) {
        md = instance(algorithm);
    }

    private static MessageDigest instance(String algorithm) {
        try {
            return MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            throw new SshException(e);
        }
    }

    /** The hash length in bytes, e.g. 20 for SHA1. */
    static int getDigestLength(String algorithm) {
        return instance(algorithm).getDigestLength();
    }

    int getDigestLength() {
        return md.getDigestLength();
    }

    /** A copy with its own hash state. */
    @Override
    protected Digest clone() throws CloneNotSupportedException {
        Digest copy = (Digest) super.clone();
        copy.md = (MessageDigest) md.clone();
        return copy;
    }

    void reset() {
        md.reset();
    }

    void update(byte[] data, int offset, int length) {
        md.update(data, offset, length);
    }

    /** Absorbs data; last marks the final chunk, and the hash is finished only by digest(). */
    void update(byte[] data, boolean last) {
        md.update(data);
    }

    /** Absorbs input[offset..offset+length) and copies it to output at outputOffset. */
    void transformBlock(byte[] input, int offset, int length, byte[] output, int outputOffset) {
        md.update(input, offset, length);
        System.arraycopy(input, offset, output, outputOffset, length);
    }

    /** Absorbs the last chunk and finishes the hash into hash. */
    void transformFinalBlock(byte[] input, int offset, int length) {
        md.update(input, offset, length);
        hash = md.digest();
    }

    /** Finishes the hash and starts over. */
    byte[] digest() {
        return md.digest();
    }

    /** The hash of data alone. */
    byte[] digestOf(byte[] data) {
        md.reset();
        return md.digest(data);
    }
}
