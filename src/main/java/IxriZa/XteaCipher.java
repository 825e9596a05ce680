package IxriZa;

/**
 * Block rounds on 8-byte blocks in place, with a 16-byte key given as four ints.
 */
public class XteaCipher extends BaseCipher {

    private static int readInt(byte[] buff, int offset) {
        // Big-endian read. The masks undo sign extension of each byte.
        return buff[offset] << 24 & 0xFF000000 |
                buff[offset + 1] << 16 & 0xFF0000 |
                buff[offset + 2] << 8 & 0xFF00 |
                buff[offset + 3] & 0xFF;
    }

    private static void writeInt(int value, byte[] buff, int offset) {
        buff[offset] = (byte) (value >>> 24);
        buff[offset + 1] = (byte) (value >>> 16);
        buff[offset + 2] = (byte) (value >>> 8);
        buff[offset + 3] = (byte) value;
    }

    /**
     * key must hold at least 16 bytes; only the first 16 are read.
     */
    static void convert32(byte[] key, int[] k2) {
        for (int i = 0; i < 4; i++)
            k2[i] = readInt(key, i * 4);
    }

    /**
     * Encrypts the first 8 bytes of inBlock in place over n rounds. All int arithmetic wraps
     * modulo 2^32.
     */
    static void encipher(byte[] inBlock, int[] k2, int n) {
        int delta = -1640531527;
        int sum = 0;

        int i = readInt(inBlock, 0);
        int j = readInt(inBlock, 4);


        // >>> keeps the shifts unsigned.
        for (int round = 0; round < n; round++) {
            sum += delta;
            i += ((j << 4) + k2[0]) ^ (j + sum) ^ ((j >>> 5) + k2[1]);
            j += ((i << 4) + k2[2]) ^ (i + sum) ^ ((i >>> 5) + k2[3]);
        }

        writeInt(i, inBlock, 0);
        writeInt(j, inBlock, 4);
    }

    static void decipher(byte[] inBlock, int[] k2, int n) {
        int delta = -1640531527;
        // Starts from the sum encipher reaches after n rounds, which is delta * n with int
        // wraparound.
        int sum = n == 32 ? -957401312 : delta * n;

        int i = readInt(inBlock, 0);
        int j = readInt(inBlock, 4);

        // Undoes encipher's steps in reverse: j first, then i, then sum.
        for (int round = 0; round < n; round++) {
            j -= ((i << 4) + k2[2]) ^ (i + sum) ^ ((i >>> 5) + k2[3]);
            i -= ((j << 4) + k2[0]) ^ (j + sum) ^ ((j >>> 5) + k2[1]);
            sum -= delta;
        }

        writeInt(i, inBlock, 0);
        writeInt(j, inBlock, 4);
    }

}
