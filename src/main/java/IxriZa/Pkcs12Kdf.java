package IxriZa;

/**
 * PKCS #12 Key Derivation Function.
 */
public class Pkcs12Kdf
{
    /**
     * The key derivation algorithm, defaults to MD5.
     */
    private String algorithm = "MD5";

    /**
     * The password.
     */
    private String password = "";

    /**
     * The salt bytes.
     */
    private byte[] salt = new byte[0];

    /**
     * Constructor
     */
    public Pkcs12Kdf()
    {
    }

    /**
     * Sets the derivation algorithm.
     * 
     * @param algorithm the inner hash algorithm name.
     */
    public void setAlgorithm(String algorithm)
    {
        this.algorithm = algorithm;
    }

    /**
     * Sets the password.
     * 
     * @param password the password string.
     */
    public void setPassword(String password)
    {
        this.password = password;
    }

    /**
     * Sets the salt bytes.
     * 
     * @param salt The salt bytes.
     */
    public void setSalt(byte[] salt)
    {
        this.salt = salt;
    }

    /**
     * Derives a secret key. Sets the ID parameter to 1.
     * 
     * @param iterations The number of iterations
     * @param outputLength The wanted output length.
     * @return The secret key.
     * @exception Exception
     */
    public byte[] deriveKey(int iterations, int outputLength) throws Exception
    {
        // Every byte of the 64-byte diversifier is 1 for keys, 2 for IVs and 3 for MACs. 64 is the
        // block length used throughout derive.
        byte[] id = new byte[64];
        for (int i = 0; i < 64; i++)
            id[i] = 1;
        return derive(iterations, id, outputLength);
    }

    /**
     * Derives an initialization vector (IV). Sets the ID parameter to 2.
     * 
     * @param iterations The number of iterations
     * @param outputLength The wanted output length.
     * @return The IV.
     * @exception Exception
     */
    public byte[] deriveIv(int iterations, int outputLength) throws Exception
    {
        byte[] id = new byte[64];
        for (int i = 0; i < 64; i++)
            id[i] = 2;
        return derive(iterations, id, outputLength);
    }

    /**
     * Derives a MAC key. Sets the ID parameter to 3.
     * 
     * @param iterations The number of iterations
     * @param outputLength The wanted output length.
     * @return The MAC key.
     * @exception Exception
     */
    public byte[] deriveMac(int iterations, int outputLength) throws Exception
    {
        byte[] id = new byte[64];
        for (int i = 0; i < 64; i++)
            id[i] = 3;
        return derive(iterations, id, outputLength);
    }

    /**
     * Derives a key.
     * 
     * @param iterations The number of iterations
     * @param id Diversifier (ID). 3 is used to derive a MAC, 2 to derive an IV, and 1 to derive a
     *            key.
     * @param outputLength The wanted output length
     * @return The derived key.
     * @exception Exception
     */
    private byte[] derive(int iterations, byte id[], int outputLength) throws Exception
    {
        // Refused before any work when FIPS mode is on.
        if (Constants.FIPS_MODE) {
            throw new SshException(9999, "PKCS12KDF is not supported in FIPS mode.");
        }

        int hashLength = MessageDigester.getDigestLength(algorithm);

        byte[] saltPattern;
        if (salt == null || salt.length == 0) {
            saltPattern = Constants.EMPTY_BYTES;
        }
        else {
            // The salt is repeated up to the next multiple of 64. A 20-byte salt fills 64 bytes,
            // and a 70-byte salt fills 128.
            int lenPattern = 64 * (int) Math.ceil(salt.length / (double) 64);
            saltPattern = new byte[lenPattern];
            for (int i = 0; i < saltPattern.length; i++)
                saltPattern[i] = salt[i % salt.length];
        }

        byte[] passwordPattern;
        // For password ab, the bytes are 00 61 00 62 00 00 (6 bytes), then repeated to 64.
        byte[] passwordBytes = passwordBytes();
        if (passwordBytes == null || passwordBytes.length == 0) {
            passwordPattern = Constants.EMPTY_BYTES;
        }
        else {
            int lenPattern = 64 * (int) Math.ceil(passwordBytes.length / (double) 64);
            passwordPattern = new byte[lenPattern];
            for (int i = 0; i < passwordPattern.length; i++)
                passwordPattern[i] = passwordBytes[i % passwordBytes.length];
        }

        ByteArrayOutput bos = new ByteArrayOutput();
        bos.write(saltPattern);
        bos.write(passwordPattern);
        byte[] I = bos.toByteArray();
        // rounds is outputLength over hashLength, rounded up. For example, 24 over 20 gives 2.
        int rounds = (int) Math.ceil(outputLength / (double) hashLength);
        byte[] key = Constants.EMPTY_BYTES;
        MessageDigester md = new MessageDigester();

        md.init(algorithm);
        for (int i = 0; i < rounds; i++) {
            byte[] Ai;

            md.reset();
            md.update(id, false);
            md.update(I, true);
            Ai = md.digest();
            // iterations includes the first digest, so 1 or less means a single hash.
            for (int c = 1; c < iterations; c++) {
                Ai = md.digestOf(Ai);
            }
            // B is Ai repeated to 64 bytes. A 20-byte digest gives bytes 0..19 three times, then
            // 0..3.
            byte[] B = new byte[64];
            for (int j = 0; j < B.length; j++) {
                B[j] = Ai[j % Ai.length];
            }
            for (int j = 0; j < I.length / 64; j++) {
                int carry = 1;
                for (int k = 63; k >= 0; k--) {
                    carry = carry + (I[j * 64 + k] & 0xFF) + (B[k] & 0xFF);
                    I[j * 64 + k] = (byte) carry;
                    carry = carry >> 8;
                }
            }
            byte[] oldKey = ByteUtils.copy(key);
            // The key grows by one digest per round.
            key = new byte[oldKey.length + Ai.length];
            System.arraycopy(oldKey, 0, key, 0, oldKey.length);
            System.arraycopy(Ai, 0, key, oldKey.length, Ai.length);
        }
        bos = new ByteArrayOutput();
        bos.write(key);
        // Only the first outputLength bytes of the concatenated digests are kept.
        key = bos.copyRange(0, outputLength);

        return key;
    }

    /**
     * Returns the null-terminated UTF-16BE bytes of the password string.
     * 
     * @exception Exception
     */
    private byte[] passwordBytes() throws Exception
    {
        // An empty password adds no bytes and no terminator, so only the salt feeds I.
        if (password.length() == 0)
            return Constants.EMPTY_BYTES;
        // The array is two bytes longer than the UTF-16BE encoding, leaving a zero terminator at
        // the end.
        byte[] bytes = new byte[(password.length() + 1) * 2];
        byte[] utf16Bytes = password.getBytes("UTF-16BE");
        System.arraycopy(utf16Bytes, 0, bytes, 0, utf16Bytes.length);
        return bytes;
    }
}
