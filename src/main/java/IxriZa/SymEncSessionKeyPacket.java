package IxriZa;

/**
 * Symmetric-key encrypted session key packet. Version 4 holds an S2K and an optional CFB-encrypted
 * key. Versions 5 and 6 add an AEAD algorithm, a nonce and a tag. Getters call ensureParsed first,
 * so fields are read from the body before they are returned.
 */
public class SymEncSessionKeyPacket extends PgpPacket {
    private int version;
    private byte symmetricAlgorithm;
    private byte aeadAlgorithm;
    private S2k  s2k  = new S2k();
    private PacketBuffer encryptedKey = new PacketBuffer();
    private PacketBuffer aeadTag = new PacketBuffer();
    private PacketBuffer aeadNonce = new PacketBuffer();

    public SymEncSessionKeyPacket() {
        setTag(3);
        version = 4;
        symmetricAlgorithm = 3;
        aeadAlgorithm = 0;
    }

    public int getVersion() {
        ensureParsed();
        return version;
    }

    /**
     * Setters call markDirty only when the value really changes, so setting the same value does
     * not force the body to be rewritten.
     */
    public void setVersion(int version) {
        if (this.version != version) {
            this.version = version;
            markDirty();
        }
    }

    public byte getSymmetricAlgorithm() {
        ensureParsed();
        return symmetricAlgorithm;
    }

    public void setSymmetricAlgorithm(byte symmetricAlgorithm) {
        if (this.symmetricAlgorithm != symmetricAlgorithm) {
            this.symmetricAlgorithm = symmetricAlgorithm;
            markDirty();
        }
    }

    public S2k getS2k() {
        ensureParsed();
        return s2k;
    }

    public byte[] getEncryptedKey() {
        ensureParsed();
        return encryptedKey.getBytes();
    }

    public int getEncryptedKeyLength() {
        ensureParsed();
        return encryptedKey.length();
    }

    public int getAeadAlgorithm() {
        ensureParsed();
        return aeadAlgorithm;
    }

    /**
     * Any nonzero AEAD algorithm switches the packet to version 6 so that writeBody uses the AEAD
     * layout. Setting it back to 0 leaves the version as it is.
     */
    public void setAeadAlgorithm(byte aeadAlgorithm) {
        if (this.aeadAlgorithm != aeadAlgorithm) {
            this.aeadAlgorithm = aeadAlgorithm;
            if(this.aeadAlgorithm != 0) {
                this.version = 6;
            }
            markDirty();
        }
    }

    /**
     * Derives a key from the password into sessionKey. If an encrypted key is present, it is
     * decrypted and sessionKey is replaced by the real session key. With no encrypted key and
     * version 6 AEAD, the key is encrypted and stored instead. Every failure is rethrown as error
     * 130.
     */
    public void decrypt(String password, OutputBuffer sessionKey) throws SshException {
        try {
            getS2k().deriveKey(sessionKey, password, CryptoUtils.getKeySize(symmetricAlgorithm));

            if(getEncryptedKey() != null && getEncryptedKeyLength() > 0) {
                if(this.version == 4) {

                    // Block size is in bits. The IV is one zero-filled block, so a 128-bit block
                    // gives 16 bytes.
                    byte[] iv = new byte[CryptoUtils.getBlockSize(this.symmetricAlgorithm) / 8];

                    CFBCipher cipher = CryptoUtils.createCfbCipher(symmetricAlgorithm, sessionKey.getBytes(), iv, true, version, 1);
                    byte[] decrypted = cipher.decrypt(getEncryptedKey(), 0, getEncryptedKeyLength(), true);

                    // The first decrypted byte names the session key's cipher. It replaces
                    // symmetricAlgorithm in place, without markDirty.
                    this.symmetricAlgorithm = decrypted[0];
                    // The remaining bytes from offset 1 onward are the session key itself.
                    sessionKey.set(ByteUtils.subArray(decrypted, 1, decrypted.length - 1));
                } else if(this.version == 6) {
                    // The same four bytes serve as the key derivation info and as the AEAD
                    // associated data.
                    byte[] info = buildAad();

                    // Key size is in bits and divided to bytes here, so a 256-bit cipher derives
                    // 32 bytes.
                    byte[] encKey = CryptoUtils.deriveKey(3, info, CipherConstants.HASH_ALGORITHM, sessionKey.getBytes(), CryptoUtils.getKeySize(symmetricAlgorithm) / 8);
                    AeadCipher cipher = CryptoUtils.createAeadCipher(symmetricAlgorithm, aeadAlgorithm, encKey, aeadNonce.getBytes(), info, CryptoUtils.getTagLength(aeadAlgorithm), true);
                    // Cleared first, so on success sessionKey holds only the decrypted key. If
                    // decryption throws, it is left empty rather than holding the password-derived
                    // key.
                    sessionKey.clear();
                    OutputBuffer out = new OutputBuffer();
                    // Ciphertext and tag are joined because the cipher expects the tag appended to
                    // the data.
                    out.append(getEncryptedKey(), getEncryptedKeyLength());
                    out.append(aeadTag.getBytes(), aeadTag.length());
                    byte[] decrypted = cipher.decrypt(out.getBytes(), 0, out.length(), true);
                    sessionKey.set(decrypted);
                } else {
                    // Version 5 parses but cannot be decrypted here.
                    throw new SshException(108, "Unsupport version of Session key Packet.");
                }

            } else if(this.aeadAlgorithm != 0 && this.version == 6) {
                int tagLength = CryptoUtils.getTagLength(this.aeadAlgorithm);
                int ivLength = CryptoUtils.getNonceLength(this.aeadAlgorithm);

                // A fresh random nonce is used for every encryption; its length depends on the
                // AEAD algorithm.
                CryptoUtils.fillRandom(aeadNonce, ivLength);
                byte[] info = buildAad();
                byte[] encKey = CryptoUtils.deriveKey(3, info, CipherConstants.HASH_ALGORITHM, sessionKey.getBytes(), CryptoUtils.getKeySize(symmetricAlgorithm) / 8);

                AeadCipher cipher = CryptoUtils.createAeadCipher(symmetricAlgorithm, aeadAlgorithm, encKey, aeadNonce.getBytes(), info, tagLength ,false);
                byte[] encryptedKeyData = cipher.encrypt(sessionKey.getBytes(), 0, sessionKey.length(), true);

                // Cipher output is ciphertext followed by the tag. For example, a 32-byte key with
                // a 16-byte tag gives 48 bytes: the first 32 are the key and the last 16 the tag.
                encryptedKey.set(ByteUtils.subArray(encryptedKeyData, 0, encryptedKeyData.length - tagLength));
                aeadTag.set(ByteUtils.subArray(encryptedKeyData, encryptedKeyData.length - tagLength, tagLength));

                markDirty();
            }

        } catch (Exception ex) {
            throw new SshException(ex, 130,
                                   CryptoUtils.getErrorMessage(130));
        }
    }

    @Override
    protected void writeBody(ByteBuilder packet) throws SshException {
        // Version 4: version, algorithm, S2K, then the encrypted key, which may be empty. Other
        // versions add the AEAD fields; version 6 also a count octet and an S2K length octet.
        if(version == 4) {
            writeInt(packet, version, 1); //1 octet
            writeInt(packet, symmetricAlgorithm & 0xff, 1); //1 octet
            writeS2k(packet, s2k);
            if(encryptedKey.length() >= 0) {
                packet.append(encryptedKey.getBytes(), encryptedKey.length());
            }
        } else {
            writeInt(packet, version, 1); //1 octet
            PacketBuffer s2kBuffer = new PacketBuffer();
            writeS2k(s2kBuffer, s2k);
            int s2kLength = s2kBuffer.length();

            // The count covers the algorithm, AEAD algorithm and S2K length octets plus the S2K
            // and nonce. A 10-byte S2K and 16-byte nonce give 29. It must stay under 256 to fit
            // its single octet.
            int packetLength = 3 + s2kLength + aeadNonce.length();

            if (version == 6)
                writeInt(packet, packetLength, 1);
            writeInt(packet, symmetricAlgorithm, 1);
            writeInt(packet, aeadAlgorithm, 1);
            if (version == 6)
                writeInt(packet, s2kLength, 1);
            packet.append(s2kBuffer.getBytes(), s2kBuffer.length());
            packet.append(aeadNonce.getBytes(), aeadNonce.length());
            packet.append(encryptedKey.getBytes(), encryptedKey.length());
            packet.append(aeadTag.getBytes(), aeadTag.length());
        }
    }

    @Override
    protected void readBody() throws SshException {
        // Parsing mirrors writeBody field for field.
        version = readInt(1);

        if(version == 4) {
            this.symmetricAlgorithm = (byte) readInt(1);
            readS2k(this.s2k);
            encryptedKey.clear();
            readBytes(encryptedKey, -1);
        } else if(version == 5 || version == 6){
            // Version 6 (RFC 9580 5.3) has a count octet and an S2K length octet; version 5
            // (LibrePGP) has neither, its nonce length follows from the AEAD algorithm.
            int packetLength = version == 6 ? readInt(1) : 0;
            this.symmetricAlgorithm = (byte) readInt(1);
            this.aeadAlgorithm = (byte) readInt(1);

            // Only AEAD ids 2 and 3 are accepted; anything else throws before the S2K is read.
            if(this.aeadAlgorithm == 2 || this.aeadAlgorithm == 3) {
                //accept
            } else {
                throw new SshException(108, "Do not support AEAD Algorithm ID " + this.aeadAlgorithm);
            }



            int s2kLength = version == 6 ? readInt(1) : 0;
            readS2k(this.s2k);
            // The nonce length is recovered from the count octet, reversing the sum in writeBody.
            int ivSize = version == 6 ? packetLength - 3 - s2kLength : CryptoUtils.getNonceLength(aeadAlgorithm);
            aeadNonce.clear();
            readBytes(aeadNonce, ivSize);


            PacketBuffer keyAndTag = new PacketBuffer();
            readBytes(keyAndTag, -1); //all remain
            //the trailing bytes are the AEAD tag
            int encryptedKeyLength = keyAndTag.length() - CryptoUtils.getTagLength(aeadAlgorithm);
            // All bytes after the nonce are the encrypted key followed by a tag whose length is
            // fixed by the AEAD algorithm.
            encryptedKey.set(keyAndTag.getBytes(), encryptedKeyLength);
            aeadTag.set(keyAndTag.bytesFrom(encryptedKeyLength));

        } else {
            PacketBuffer out = new PacketBuffer();
            out.append("Do not support version ");
            out.append(version);
            out.append(" symmetric key encrypted session key packet.");
            throw new SshException(108, out.asString());
        }
    }

    private byte[] buildAad() {
        byte[] info = new byte[4];
        // First byte is the packet tag with the two top bits set, as in a new-format header: tag 3
        // gives 0xC3.
        info[0] = (byte)(getTag() | (1 << 7) | (1 << 6));
        info[1] = (byte) version;
        info[2] = symmetricAlgorithm;
        info[3] = aeadAlgorithm;

        return info;
    }

    @Override
    public String toString() {
        // Called for its effect on the shared text buffer; its return value is not used.
        super.toString();

        int version = getVersion();
        text.append("\r\n\tVersion: ");
        text.append(version);
        text.append("\r\n\tSymmetric Algorithm: ");
        text.append(CryptoUtils.getSymmetricAlgorithmName(getSymmetricAlgorithm()));
        text.append("\r\n\tS2K: ");
        text.append(s2k.toString());
        text.append("\r\n\tEncrypted Session Key: ");
        CryptoUtils.appendHex(getEncryptedKey(), getEncryptedKeyLength(), text);

        // AEAD fields exist only above version 4.
        if(version > 4) {
            text.append("\r\n\tAEAD algorithm: ");
            text.append(CryptoUtils.getAeadAlgorithmName(getAeadAlgorithm()));
            text.append("\r\n\tAEAD Nonce: ");
            CryptoUtils.appendHex(this.aeadNonce.getBytes(), this.aeadNonce.length(), text);
            text.append("\r\n\tAEAD Tag: ");
            CryptoUtils.appendHex(this.aeadTag.getBytes(), this.aeadTag.length(), text);
        }

        return text.asString();
    }

}
