package IxriZa;

class ObjectIdentifier extends BerObject {
    String oid;

    public ObjectIdentifier() {
        // ASN.1 OBJECT IDENTIFIER tag
        tag = 6;
    }

    @Override
    public void encode(BerWriter data) throws SshException {
        data.writeOid(oid, tag);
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
            int subId;
            do {
                subId = content[data_p++] & 0xFF;
                // Checked before shifting: any of the top 7 bits set would be lost by the next <<
                // 7.
                if ((subIdentifier & 0xFE000000) != 0) {
                    throw new SshException(446, "Error decoding: subidentifier too long.");
                }
                subIdentifier = (subIdentifier << 7) + (subId & ~0x80);
                data_len--;
            } while ((subId & 0x80) != 0);

            // Index 0 is reserved, so at most 254 subidentifiers fit.
            if (objIDIndex == 255) {
                throw new SshException(446, "Error decoding: MaxObjID value (255) has been reached.");
            }
            objID[objIDIndex++] = subIdentifier;
        }

        int[] realObjID = new int[objIDIndex];
        System.arraycopy(objID, 0, realObjID, 0, objIDIndex);

        // the first subidentifier holds the first two arcs as X * 40 + Y
        int temp = realObjID[1];
        // Example: 43 splits into 43 / 40 = 1 and 43 % 40 = 3, giving "1.3...".
        realObjID[0] = temp / 40;
        realObjID[1] = temp % 40;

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
