package IxriZa;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The raw body of a streamed packet as an OutputStream; closing it leaves the caller's stream open.
 */
class PacketOutputSink extends OutputStream {
    private final StreamingPacket packet;

    PacketOutputSink(StreamingPacket packet) {
        this.packet = packet;
    }

    @Override
    public void write(int b) throws IOException {
        write(new byte[] {(byte) b}, 0, 1);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        packet.writeRaw(b, off, len);
    }
}
