package IxriZa;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.Signature;
import java.util.Arrays;
import java.util.Vector;

/**
 * Signature packet (tag 2), version 4 (RFC 4880 5.2.3): its subpackets with the values a user ID
 * certification states, and the check of an RSA certification against a key.
 */
class SignaturePacket extends PgpPacket {
    private int version;
    private int hashAlgorithm;
    /** The signed part of the body: version through the hashed subpackets. */
    private byte[] hashedPart;
    private final Vector<PgpPacket> subpackets = new Vector<>();
    private BigInteger value;

    SignaturePacket() {
        setTag(2);
    }

    /** Empties the packet. */
    void clear() {
        load(Constants.EMPTY_BYTES, 0);
    }

    @Override
    protected void readBody() {
        version = readInt(1);
        readInt(2); // signature type and key algorithm
        hashAlgorithm = readInt(1);
        subpackets.clear();
        int hashedLength = readInt(2);
        readSubpackets(hashedLength);
        hashedPart = Arrays.copyOf(getData(), 6 + hashedLength);
        readSubpackets(readInt(2));
        readInt(2); // the hash's left 16 bits
        value = readMpi();
    }

    /** Reads a subpacket area (RFC 4880 5.2.3.1): 1, 2 or 5 length octets, then type and body. */
    private void readSubpackets(int length) {
        ByteBuilder area = new ByteBuilder();
        readBytes(area, length);
        byte[] a = area.getBytes();
        for (int i = 0; i < a.length; ) {
            int len = a[i++] & 0xFF;
            if (len == 255) {
                len = (a[i] & 0xFF) << 24 | (a[i + 1] & 0xFF) << 16 | (a[i + 2] & 0xFF) << 8 | (a[i + 3] & 0xFF);
                i += 4;
            } else if (len >= 192) {
                len = ((len - 192) << 8) + (a[i++] & 0xFF) + 192;
            }
            ConfigurableType subpacket = new ConfigurableType();
            subpacket.configure(a[i] & 0x7F, 0, (a[i] & 0x80) != 0);
            subpacket.load(Arrays.copyOfRange(a, i + 1, i + len), len - 1);
            subpackets.add(subpacket);
            i += len;
        }
    }

    /** The body of the first subpacket of this type, or an empty one. */
    private byte[] find(int type) {
        ensureParsed();
        for (PgpPacket subpacket : subpackets) {
            if (subpacket.getTag() == type) {
                return subpacket.getData();
            }
        }
        return Constants.EMPTY_BYTES;
    }

    private long number(int type) {
        long n = 0;
        for (byte b : find(type)) {
            n = n << 8 | (b & 0xFF);
        }
        return n;
    }

    long getCreationTime() {
        return number(2);
    }

    int getKeyExpirationTime() {
        return (int) number(9);
    }

    int getKeyFlags() {
        byte[] flags = find(27);
        return flags.length == 0 ? 0 : flags[0] & 0xFF;
    }

    int getTrustLevel() {
        byte[] trust = find(5);
        return trust.length == 0 ? 0 : trust[0] & 0xFF;
    }

    boolean isPrimaryUserId() {
        return number(25) != 0;
    }

    void writeSymmetricAlgorithms(ByteBuilder out) {
        out.append(find(11));
    }

    void writeHashAlgorithms(ByteBuilder out) {
        out.append(find(21));
    }

    void writeCompressionAlgorithms(ByteBuilder out) {
        out.append(find(22));
    }

    void writeFeatures(ByteBuilder out) {
        out.append(find(30));
    }

    /** Adds the subpackets. */
    void collect(Vector packets) {
        ensureParsed();
        packets.addAll(subpackets);
    }

    /**
     * Checks this certification of userId on key (RFC 4880 5.2.4): the key, the user ID, the
     * hashed part and the trailer, signed with RSA.
     */
    boolean verify(KeyPacket key, UserIdPacket userId) {
        ensureParsed();
        byte[] keyBody = key.getData();
        byte[] id = userId.getData();
        ByteBuilder signed = new ByteBuilder();
        signed.append((byte) 0x99);
        writeInt(signed, keyBody.length, 2);
        signed.append(keyBody);
        signed.append((byte) 0xB4);
        writeInt(signed, id.length, 4);
        signed.append(id);
        signed.append(hashedPart);
        signed.append((byte) version);
        signed.append((byte) 0xFF);
        writeInt(signed, hashedPart.length, 4);
        try {
            Signature verifier = Signature.getInstance(CryptoUtils.hashName(hashAlgorithm).replace("-", "") + "withRSA");
            verifier.initVerify(key.getPublicKey());
            verifier.update(signed.getBytes());
            byte[] raw = value.toByteArray();
            byte[] padded = new byte[key.getModulusLength()];
            int n = Math.min(raw.length, padded.length);
            System.arraycopy(raw, raw.length - n, padded, padded.length - n, n);
            return verifier.verify(padded);
        } catch (GeneralSecurityException e) {
            throw new SshException(e);
        }
    }
}
