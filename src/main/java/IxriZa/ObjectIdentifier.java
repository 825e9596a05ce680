package IxriZa;

class ObjectIdentifier extends BerObject {
    String oid;

    public ObjectIdentifier() {
        // ASN.1 OBJECT IDENTIFIER tag
        tag = 6;
    }

    @Override
    public void encode(DerOutput out) throws SshException {
        out.writeOid(oid, tag);
    }

    @Override
    protected void decode() {
        oid = toDotted(parseArcs());
    }

    /**
     * Base-128 decoding: each byte gives 7 bits, and a set high bit means more bytes follow. Slot
     * 0 stays empty so that the first subidentifier, at index 1, can be split into two arcs.
     */
    private int[] parseArcs() throws SshException {
        int objIDIndex = 1;
        int[] objID = new int[255];

        if (contentLength == 0) {
            throw new SshException(446, "Error decoding.");
        }

        int data_p = 0;
        int data_len = contentLength;

        while (data_len > 0) {
            int subIdentifier = 0;
            int octet;
            do {
                if (data_len == 0) {
                    throw new SshException(446, "Error decoding: truncated subidentifier.");
                }
                octet = data[data_p++] & 0xFF;
                // Checked before shifting: any of the top 7 bits set would be lost by the next <<
                // 7.
                if ((subIdentifier & 0xFE000000) != 0) {
                    throw new SshException(446, "Error decoding: subidentifier too long.");
                }
                subIdentifier = (subIdentifier << 7) + (octet & ~0x80);
                data_len--;
            } while ((octet & 0x80) != 0);

            // Index 0 is reserved, so at most 254 subidentifiers fit.
            if (objIDIndex == 255) {
                throw new SshException(446, "Error decoding: MaxObjID value (255) has been reached.");
            }
            objID[objIDIndex++] = subIdentifier;
        }

        int[] realObjID = new int[objIDIndex];
        System.arraycopy(objID, 0, realObjID, 0, objIDIndex);

        // the first subidentifier holds the first two arcs as X * 40 + Y
        int first = realObjID[1];
        // X.690 8.19.4: below 40 is 0.Y, below 80 is 1.(Y-40), anything larger 2.(Y-80); 43 gives
        // "1.3...", and 1079 gives "2.999".
        realObjID[0] = Math.min(Integer.divideUnsigned(first, 40), 2);
        realObjID[1] = first - 40 * realObjID[0];

        return realObjID;
    }

    private static String toDotted(int[] id) {
        StringBuffer numericString = new StringBuffer();
        int len = id.length;
        for (int i = 0; i < len; i++) {
            // Masking to long prints each arc as unsigned.
            numericString.append(0xFFFFFFFFL & id[i]);
            if (i < len - 1) {
                numericString.append('.');
            }
        }
        return numericString.toString();
    }
}
