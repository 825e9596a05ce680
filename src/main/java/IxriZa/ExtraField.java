package IxriZa;

/**
 * The record that follows each field of an ExtraFieldList with a header: its data as a
 * short-length-prefixed byte string. A new record is empty.
 */
class ExtraField {

    byte[] data = Constants.EMPTY_BYTES;

    ExtraField() {
    }

    void parse(ByteStream in) {
        data = in.readBytes(in.readShort());
    }

    byte[] toBytes() {
        ByteStream out = new ByteStream();
        out.writeShort(data.length);
        out.writeBytes(data);
        return out.toByteArray();
    }
}
