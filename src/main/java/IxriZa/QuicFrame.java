package IxriZa;

/**
 * A QUIC frame (RFC 9000 12.4): writeTo writes the type and fields, readFrom reads the fields
 * that follow the type.
 */
abstract class QuicFrame {
    int frameType;

    public abstract void readFrom(PacketBuffer buf);

    public abstract void writeTo(PacketBuffer buf);
}
