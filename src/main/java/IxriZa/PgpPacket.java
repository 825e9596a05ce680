package IxriZa;

/**
 * The OpenPGP packet and signature-subpacket base. It holds the raw body: a loaded body is parsed
 * through readBody when it is loaded (an empty one on first use, through ensureParsed), and the
 * body of a packet built here or marked dirty is written from the fields through writeBody. tag is
 * the packet tag or the subpacket type.
 */
class PgpPacket {
    private int tag;
    private boolean subpacket;
    private boolean critical;
    /** The kind of value a subpacket holds, as its preset sets it. */
    protected int kind;
    /** A loaded body shorter than this is refused. */
    protected int minimumLength;
    /** The text that toString builds, under both names its subclasses use. */
    protected final ByteBuilder text = new ByteBuilder();
    protected final ByteBuilder description = text;
    private final ByteBuilder body = new ByteBuilder();
    private byte[] readBuffer = Constants.EMPTY_BYTES;
    private int readPos;
    private boolean loaded;
    private boolean parsed;
    private boolean dirty;

    void setTag(int tag) {
        this.tag = tag;
    }

    int getTag() {
        return tag;
    }

    /** Makes this a signature subpacket of the given type, value kind and critical bit. */
    void configure(int type, int kind, boolean critical) {
        this.tag = type;
        this.kind = kind;
        this.critical = critical;
        subpacket = true;
    }

    /** Loads a received body and reads the fields from it; an empty body is read on first use. */
    void load(byte[] data, int len) {
        body.set(data, len);
        loaded = true;
        parsed = false;
        dirty = false;
        if (len > 0) {
            ensureParsed();
        }
    }

    /** The body: as loaded, or written from the fields. */
    byte[] getData() {
        refresh();
        return body.getBytes();
    }

    int getLength() {
        refresh();
        return body.length();
    }

    private void refresh() {
        if (!loaded || dirty) {
            ensureParsed();
            ByteBuilder out = new ByteBuilder();
            writeBody(out);
            body.set(out.getBytes(), out.length());
            dirty = false;
        }
    }

    /** The fields have changed: the body is written anew from them. */
    void markDirty() {
        dirty = true;
    }

    void ensureParsed() {
        if (loaded && !parsed) {
            parsed = true;
            if (body.length() < minimumLength) {
                throw new SshException(102, "Packet body of tag " + tag + " is too short.");
            }
            readBuffer = body.getBytes();
            readPos = 0;
            readBody();
        }
    }

    /** Reads the fields from the body through readInt and readBytes. */
    protected void readBody() throws SshException {
    }

    /** Writes the fields as the body. */
    protected void writeBody(ByteBuilder out) throws SshException {
    }

    /** Reads an unsigned big-endian number of the given octet count. */
    int readInt(int octets) {
        if (readPos + octets > readBuffer.length) {
            throw new SshException(102, "Packet body of tag " + tag + " is cut short.");
        }
        int value = 0;
        for (int i = 0; i < octets; i++) {
            value = (value << 8) | (readBuffer[readPos++] & 0xFF);
        }
        return value;
    }

    /** Appends len body octets to out; -1 takes the rest of the body. */
    void readBytes(ByteStream out, int len) {
        if (len == -1) {
            len = readBuffer.length - readPos;
        }
        if (len < 0 || readPos + len > readBuffer.length) {
            throw new SshException(102, "Packet body of tag " + tag + " is cut short.");
        }
        out.append(java.util.Arrays.copyOfRange(readBuffer, readPos, readPos + len));
        readPos += len;
    }

    /** Reads a multiprecision integer: a two-octet bit count, then the big-endian value. */
    java.math.BigInteger readMpi() {
        ByteBuilder value = new ByteBuilder();
        readBytes(value, (readInt(2) + 7) / 8);
        return new java.math.BigInteger(1, value.getBytes());
    }

    /** Reads a string-to-key specifier (RFC 9580 3.7.1). */
    void readS2k(S2k s2k) {
        s2k.type = readInt(1);
        ByteBuilder salt = new ByteBuilder();
        if (s2k.type == 4) {
            readBytes(salt, 16);
            s2k.passes = readInt(1);
            s2k.parallelism = readInt(1);
            s2k.memoryExponent = readInt(1);
        } else {
            s2k.hashAlgorithm = readInt(1);
            readBytes(salt, s2k.type == 0 ? 0 : 8);
            if (s2k.type == 3) {
                s2k.count = readInt(1);
            }
        }
        s2k.salt = salt.getBytes();
    }

    void writeS2k(ByteBuilder out, S2k s2k) {
        out.append((byte) s2k.type);
        if (s2k.type == 4) {
            out.append(s2k.salt);
            out.append((byte) s2k.passes);
            out.append((byte) s2k.parallelism);
            out.append((byte) s2k.memoryExponent);
        } else {
            out.append((byte) s2k.hashAlgorithm);
            if (s2k.type != 0) {
                out.append(s2k.salt);
            }
            if (s2k.type == 3) {
                out.append((byte) s2k.count);
            }
        }
    }

    void writeInt(ByteBuilder out, int value, int octets) {
        for (int i = octets - 1; i >= 0; i--) {
            out.append((byte) (value >>> (8 * i)));
        }
    }

    void writeString(ByteBuilder out, String value) {
        out.append(value);
    }

    /** Starts the text with the header: tag or type, critical bit and body length. */
    @Override
    public String toString() {
        text.clear();
        text.append((subpacket ? "Subpacket " : "Packet ") + tag + (critical ? " (critical)" : "") + ", length ");
        text.append(getLength());
        return text.asString();
    }
}
