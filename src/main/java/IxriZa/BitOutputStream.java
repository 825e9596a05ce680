package IxriZa;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Packs bit fields into bytes least significant bit first (RFC 1951 section 3.1.1).
 */
class BitOutputStream {

    private final OutputStream out;
    private int bits;
    private int count;

    BitOutputStream(OutputStream out) {
        this.out = out;
    }

    /** Writes the low count bits of value; count may be 0. */
    void writeBits(int value, int count) throws SshException {
        bits |= (value & (1 << count) - 1) << this.count;
        this.count += count;
        while (this.count >= 8) {
            put(bits);
            bits >>>= 8;
            this.count -= 8;
        }
    }

    /** Writes the bits of an unfinished byte, padded with zeros. */
    void alignToByte() throws SshException {
        if (count > 0) {
            put(bits);
        }
        bits = 0;
        count = 0;
    }

    private void put(int b) {
        try {
            out.write(b);
        } catch (IOException e) {
            throw new SshException(e);
        }
    }
}
