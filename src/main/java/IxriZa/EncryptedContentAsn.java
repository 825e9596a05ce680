/*
 * Encodes and decodes a byte string carried as an OCTET STRING inside a caller-chosen context tag.
 */
package IxriZa;

/**
 * [n] EXPLICIT OCTET STRING: the context tag given around an OCTET STRING holding value.
 */
class EncryptedContentAsn extends AsnType {
    byte[] value = Constants.EMPTY_BYTES;

    EncryptedContentAsn(int tag) {
        this.tag = tag;
    }

    @Override
    public void encode(DerOutput out) {
        DerOutput inner = new DerOutput();
        inner.writeTagged(value, 4);
        // Wraps the OCTET STRING TLV; e.g. value ab with tag 0xA0 gives A0 03 04 01 ab.
        inner.writeTag(tag);
        out.write(inner.toByteArray());
    }

    @Override
    protected int decode(byte[] bytes, int pos) {
        AsnType octets = new AsnType();
        pos = octets.parse(bytes, pos);
        if (!octets.decoded || octets.decodedTag != 4) {
            // When the element is not an OCTET STRING, value stays unchanged.
            return pos;
        }
        value = octets.data;
        return finishDecode(bytes, pos);
    }
}
