package IxriZa;

class X86BranchFilter implements BranchFilter {

    /**
     * The current state of the filter.
     */
    int state;

    /**
     * The current position in the stream.
     */
    int position = 0;

    /**
     * Resets the state of the filter.
     */
    @Override
    public void reset() {
        state = 0;
        position = 0;
    }

    /**
     * Filters a block of data in the input buffer and advances the stream position.
     *
     * @param input A buffer containing the bytes to be filtered.
     * @param length The number of bytes in the buffer.
     * @param encode A flag which determines if encoding or decoding should be performed.
     *
     * @return The number of bytes that were filtered.
     */
    @Override
    public int filter(byte[] input, int length, boolean encode) {
        int processed = filter(input, length, position, state, encode);

        position += processed;

        return processed;
    }

    /**
     * Does nothing; this filter keeps no buffered data.
     */
    @Override
    public void flush(byte[] last) {
    }

    private static boolean isEscapeByte(int value) {
        value &= 255;

        return value == 0 || value == 255;
    }

    private int filter(byte[] input, int length, int position, int state, boolean encode) {
        byte[] maskToAllowedStatus = new byte[] { 1, 1, 1, 0, 1, 0, 0, 0 };
        byte[] maskToBitNumber = new byte[] { 0, 1, 2, 2, 3, 3, 3, 3 };
        int i = 0;
        int mask = state & 7;
        int prevPos = -1;
        int z;
        int dest2;

        if (length < 5) {
            return 0;
        }

        length -= 4;
        position += 5;

        for (;;) {
            for (; i < length; i++) {
                if ((input[i] & (byte) 254) == (byte) 232) {
                    break;
                }
            }

            if (i >= length) {
                break;
            }

            z = i - prevPos;
            prevPos = i;

            if (z > 3) {
                mask = 0;
            } else {
                mask = (mask << (z - 1)) & 7;

                if (mask != 0) {
                    if (maskToAllowedStatus[mask] == 0 || isEscapeByte(input[i + 4 - maskToBitNumber[mask]])) {
                        mask = (mask << 1) & 7;
                        mask |= 1;
                        i++;

                        continue;
                    }
                }
            }

            if (isEscapeByte(input[i + 4])) {
                int dest = ((input[i + 4] << 24) & 0xFF000000) + ((input[i + 3] << 16) & 0x00FF0000) + ((input[i + 2] << 8) & 0x0000FF00) + (input[i + 1] & 0x000000FF);

                for (;;) {
                    if (encode) {
                        dest2 = position + i + dest;
                    } else {
                        dest2 = dest - (position + i);
                    }

                    if (mask == 0) {
                        break;
                    }

                    int bitNumber = maskToBitNumber[mask] * 8;
                    byte bit = (byte) ((dest2 >> (24 - bitNumber)) & 255);

                    if (!isEscapeByte(bit)) {
                        break;
                    }

                    z = (1 << (32 - bitNumber)) - 1;
                    dest = (dest2 ^ z);
                }

                input[i + 4] = (byte) (~(((dest2 >> 24) & 1) - 1) & 255);
                input[i + 3] = (byte) ((dest2 >> 16) & 255);
                input[i + 2] = (byte) ((dest2 >> 8) & 255);
                input[i + 1] = (byte) (dest2 & 255);
                i += 5;
            } else {
                mask = (mask << 1) & 7;
                mask |= 1;
                i++;
            }
        }

        z = i - prevPos;

        if (z > 3) {
            this.state = 0;
        } else {
            this.state = ((mask << (z - 1)) & 7);
        }

        return i;
    }
}
