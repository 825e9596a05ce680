package IxriZa;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * The DER writer: a growable buffer that takes raw bytes, whole TLVs and object identifiers, and
 * wraps what it holds in one more tag.
 */
class DerOutput extends ByteArrayOutputStream {

    @Override
    public void write(byte[] bytes) {
        writeBytes(bytes);
    }

    /** Appends tag, DER length and content. */
    void writeTagged(byte[] content, int tag) {
        write(tag);
        int n = content.length;
        if (n < 0x80) {
            write(n);
        } else {
            int octets = (39 - Integer.numberOfLeadingZeros(n)) / 8;
            write(0x80 | octets);
            for (int i = octets - 1; i >= 0; i--) {
                write(n >>> (8 * i));
            }
        }
        write(content);
    }

    /** Wraps everything written so far as the content of one TLV with this tag. */
    void writeTag(int tag) {
        byte[] content = toByteArray();
        reset();
        writeTagged(content, tag);
    }

    /** Appends a dotted object identifier such as "1.2.840.113549.1.1.1" under the given tag. */
    void writeOid(String dotted, int tag) {
        try {
            byte[] encoded = new ASN1ObjectIdentifier(dotted).getEncoded();
            encoded[0] = (byte) tag;
            write(encoded);
        } catch (IOException | IllegalArgumentException e) {
            throw new SshException(e, 446, "Invalid object identifier " + dotted + ".");
        }
    }
}
