/*
 * Decodes an LZW-compressed stream with a three-byte header into raw bytes. It writes them to an
 * output stream and reports each decoded chunk to an optional progress listener. The header is
 * checked first: two magic bytes, then a byte whose top bit turns on block mode with a CLEAR code,
 * whose low five bits give the largest code width, and whose bits 0x20 and 0x40 must be clear.
 * Codes are then read from a BitBuffer at widths growing from 9 bits up to that limit. Each code
 * becomes bytes through a dictionary that is built while decoding.
 */
package IxriZa;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class LzwDecompressor
{
    private static int[] codeBuffer = new int[69019];
    private static int[] prefixBuffer = new int[69019];

    public static void decompress(InputStream in,
        OutputStream out, ProgressListener status, long expectedSize) throws IOException
    {
        long bytesReadTotal = 1;

        int ch1 = in.read();
        if (ch1 < 0)
            throw new SshException(102,
                "Unable to read magic number");
        bytesReadTotal++;

        int ch2 = in.read();
        if (ch2 < 0)
            throw new SshException(102,
                "Unable to read magic number");

        if (((ch1 & 0xff) << 8) + (ch2 & 0xff) != 0x1f9d)
            throw new SshException(102,
                "Invalid input magic number.");

        bytesReadTotal++;

        ch1 = in.read();
        if (ch1 < 0)
            throw new SshException(102,
                "Unable to read header");

        boolean usingBlocks = (ch1 & 0x80) > 0;
        int maxBits = ch1 & 0x1f;

        if (maxBits > BITS)
            throw new SshException(102,
                "Data compressed with " + maxBits + " but can only handle " +
                BITS + ".");

        if ((ch1 & 0x20) > 0)
            throw new SshException(102,
                "Header extension bit set");

        if ((ch1 & 0x40) > 0)
            throw new SshException(102,
                "Header bit 6 set");

        boolean moreData = true;
        // In block mode code 256 is CLEAR, so the first new dictionary code is 257; otherwise new
        // codes start at 256.
        int free_ent = usingBlocks ? FIRST : 256;
        int nBits = INIT_BITS;
        int nMaxCode = (1 << nBits) - 1;
        byte[] lastString = null;

        // One slot per possible code, for example 65536 slots when the header allows 16 bits.
        // Slots below 256 stay empty because those codes are literal bytes.
        byte[][] dictionary = new byte[1 << maxBits][];

        BitBuffer bb = new BitBuffer();

        while (moreData || bb.bitsRemaining() >= nBits)
        {
            // Once the next free code no longer fits the width, the width grows by one until
            // maxBits is reached. For example, free_ent 512 at 9 bits exceeds nMaxCode 511, so
            // codes become 10 bits.
            if (free_ent > nMaxCode && nBits < maxBits)
            {
                // Fill the rest of the byte so the next code
                // resides on a byte boundary
                bb.alignTo(nBits);
                bb.compact();
                nBits++;
                nMaxCode = (1 << nBits) - 1;
            }

            if (moreData && bb.hasBitsAligned(nBits))
            {
                int cnt = bb.fill(in);

                moreData = cnt > 0;

                if (cnt > 0)
                    bytesReadTotal += cnt;
            }

            if (moreData || bb.bitsRemaining() >= nBits)
            {
                int code = bb.readBits(nBits);

                // CLEAR drops the whole dictionary and restarts at 9-bit codes. lastString is
                // reset so the code after it adds no entry.
                if (usingBlocks && code == CLEAR)
                {
                    bb.alignTo(nBits);
                    bb.compact();

                    dictionary = new byte[1 << maxBits][];

                    free_ent = FIRST;
                    nBits = INIT_BITS;
                    nMaxCode = (1 << nBits) - 1;
                    lastString = null;

                    continue;
                }

                byte[] decoded = null;

                // A known code gives its stored string. A code not yet in the dictionary is the
                // previous string plus its own first byte. Any other code is taken as a single
                // literal byte.
                if (code > 255 && dictionary[code] != null && dictionary[code].length > 0)
                    decoded = dictionary[code];
                else if (lastString != null && code > 255 &&
                    (dictionary[code] == null || dictionary[code].length == 0))
                    decoded = appendByte(lastString, lastString[0]);
                else
                    decoded = new byte[] { (byte)code };

                int percent = 0;

                if (status != null)
                {
                    // With 500 bytes consumed of an expectedSize of 2000, percent
                    // is 25, and a zero size leaves it at 0.
                    if (expectedSize != 0)
                        percent = (int)(100 * bytesReadTotal / expectedSize);

                    status.onProgress(decoded, "",
                        bytesReadTotal, percent);
                }

                if (out != null)
                    out.write(decoded);

                // Each code after the first adds the previous string plus the first byte of the
                // current one at free_ent. Once free_ent reaches the table length the dictionary
                // stops growing.
                if (lastString != null && free_ent < dictionary.length)
                    dictionary[free_ent++] = appendByte(lastString,
                        decoded[0]);

                lastString = decoded;
            }
        }
        return;
    }

    private static byte[] appendByte(byte[] b, byte ch)
    {
        byte[] result = new byte[b.length + 1];
        for (int c = 0; c < b.length; c++)
            result[c] = b[c];

        result[b.length] = ch;
        return result;
    }

    final static int BITS = 16;
    final static int INIT_BITS = 9;
    final static int CLEAR = 256;
    final static int FIRST = CLEAR + 1;
}
