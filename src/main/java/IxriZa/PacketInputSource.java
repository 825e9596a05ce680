/*
 * Adapts a StreamingPacket to InputStream by passing each bulk read straight to readRaw.
 */
package IxriZa;

import java.io.IOException;
import java.io.InputStream;

/**
 * The raw body of a streamed packet as an InputStream.
 */
class PacketInputSource extends InputStream {
    private final StreamingPacket packet;

    PacketInputSource(StreamingPacket packet) {
        this.packet = packet;
    }

    @Override
    public int read() throws IOException {
        byte[] one = new byte[1];
        // A negative count from the bulk read means end of stream. Masking with 0xFF turns a byte
        // such as -1 into 255, so a real byte is never mistaken for end of stream.
        return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return packet.readRaw(b, off, len);
    }
}
