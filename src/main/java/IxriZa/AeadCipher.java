package IxriZa;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.modes.AEADBlockCipher;

/**
 * An AEAD cipher set up for one direction: encrypt returns ciphertext and tag, decrypt takes
 * them and returns the plaintext once the tag checks.
 */
class AeadCipher {
    private final AEADBlockCipher cipher;

    AeadCipher(AEADBlockCipher cipher) {
        this.cipher = cipher;
    }

    byte[] encrypt(byte[] input, int offset, int length, boolean last) throws InvalidCipherTextException {
        return process(input, offset, length, last);
    }

    byte[] decrypt(byte[] input, int offset, int length, boolean last) throws InvalidCipherTextException {
        return process(input, offset, length, last);
    }

    private byte[] process(byte[] input, int offset, int length, boolean last) throws InvalidCipherTextException {
        byte[] output = new byte[last ? cipher.getOutputSize(length) : cipher.getUpdateOutputSize(length)];
        int n = cipher.processBytes(input, offset, length, output, 0);
        if (last) {
            n += cipher.doFinal(output, n);
        }
        return java.util.Arrays.copyOf(output, n);
    }
}
