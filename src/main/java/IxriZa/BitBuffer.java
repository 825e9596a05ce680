package IxriZa;

import java.io.IOException;
import java.io.InputStream;

/**
 * Bits are read least-significant first from a 64 KiB buffer. bitPos counts bits and limit counts
 * bytes.
 */
class BitBuffer {
    byte[] buffer = new byte[64 * 1024];
    int bitPos = 0;
    int limit = 0;  // bytes available

    public BitBuffer() {
    }

    public void compact() {
        int posByte = bitPos / 8;
        limit -= posByte;
        System.arraycopy(buffer, posByte, buffer, 0, limit);
        // The sub-byte offset survives compaction.
        bitPos = bitPos % 8;
    }

    public boolean hasBitsAligned(int alignment) {
        // True once bitPos reaches the last whole block of alignment bytes. Example: limit 10,
        // alignment 4 gives 64 bits.
        int limitBits = (limit - limit % alignment) << 3;
        return bitPos >= limitBits;
    }

    public int fill(InputStream is) throws IOException {
        compact();
        int c = is.readNBytes(buffer, limit, buffer.length - limit - 1);
        if (c <= 0) {
            return c;
        }
        limit += c;
        return c;
    }

    public int bitsRemaining() {
        return (limit - bitPos / 8) * 8 - bitPos % 8;
    }

    public int readBits(int nbits) {
        int posByte = bitPos / 8;
        // Reads three bytes and shifts by up to 7, so at most 17 bits are reliable per call.
        int cur24 = ((buffer[posByte] & 0xFF) |
                ((buffer[posByte + 1] & 0xFF) << 8) |
                ((buffer[posByte + 2] & 0xFF) << 16)) >> (bitPos % 8);
        int ret = cur24 & ~(-1 << nbits);
        bitPos += nbits;
        return ret;
    }

    public void alignTo(int octets) {
        int bits = octets * 8;
        // Rounds up to the next multiple. Example: bitPos 9 with octets 1 gives 16.
        bitPos += bits - 1;
        bitPos -= bitPos % bits;
    }
}
