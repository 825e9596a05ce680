package IxriZa;

import java.util.Arrays;

/**
 * The ASN.1 node base: parse reads one DER TLV (identifier octet, definite length, content) and
 * hands the content to the decode hooks; encode writes the node through a DerOutput. tag holds the
 * whole identifier octet (0x30, 0xA0, 6, ...); a node made without one (ANY) takes the tag it reads.
 */
class AsnType {
    int tag;
    /** The identifier octet as read. */
    int decodedTag;
    /** The content octets as read. */
    byte[] data = Constants.EMPTY_BYTES;
    int contentLength;
    boolean decoded;
    private int contentEnd;

    /** Sets or clears the constructed bit of the identifier octet. */
    void setConstructed(boolean constructed) {
        tag = constructed ? tag | 0x20 : tag & ~0x20;
    }

    /**
     * Reads the TLV at offset and returns the offset reached; decoded tells whether it was read
     * whole. A cut-short or non-DER length leaves it undecoded at offset.
     */
    int parse(byte[] bytes, int offset) {
        decoded = false;
        if (offset + 2 > bytes.length) {
            return offset;
        }
        int pos = offset + 1;
        int len = bytes[pos++] & 0xFF;
        if (len >= 0x80) {
            // Long form: the low bits count the length octets; 0x80 (indefinite) is not DER.
            int n = len & 0x7F;
            if (n == 0 || n > 3 || pos + n > bytes.length) {
                return offset;
            }
            for (len = 0; n > 0; n--) {
                len = (len << 8) | (bytes[pos++] & 0xFF);
            }
        }
        if (pos + len > bytes.length) {
            return offset;
        }
        decodedTag = bytes[offset] & 0xFF;
        if (tag == 0) {
            tag = decodedTag;
        }
        contentEnd = pos + len;
        contentLength = len;
        data = Arrays.copyOfRange(bytes, pos, contentEnd);
        return decode(Arrays.copyOf(bytes, contentEnd), pos);
    }

    /** Hook for constructed nodes: decodes the content from pos; by default it is kept raw. */
    protected int decode(byte[] bytes, int pos) {
        decode();
        return finishDecode(bytes, contentEnd);
    }

    /** Hook for primitive nodes: decodes data. */
    protected void decode() {
    }

    /** Ends decoding at pos: the node is decoded when pos is the end of its content. */
    protected int finishDecode(byte[] bytes, int pos) {
        decoded = pos == contentEnd;
        return pos;
    }

    /** The identifier octet at pos. */
    protected int readTag(byte[] bytes, int pos) {
        return bytes[pos] & 0xFF;
    }

    public void encode(DerOutput out) throws SshException {
        out.writeTagged(data, tag);
    }
}
