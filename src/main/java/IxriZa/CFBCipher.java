package IxriZa;

import org.bouncycastle.crypto.StreamCipher;

/**
 * A block cipher in plain CFB mode (no OpenPGP resynchronisation).
 */
class CFBCipher {
    private final StreamCipher cipher;

    CFBCipher(StreamCipher cipher) {
        this.cipher = cipher;
    }

    byte[] decrypt(byte[] input, int offset, int length, boolean last) {
        byte[] output = new byte[length];
        cipher.processBytes(input, offset, length, output, 0);
        return output;
    }
}
