/*
 * Builds decrypt-only BlockCipher contexts over the JCE: createCipher requests
 * algorithm/mode/PKCS5Padding, initialises it with the key and, outside ECB, the IV, then wraps
 * the Cipher in an adapter.
 */
package IxriZa;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Makes decryptors of one JCE algorithm and mode, with PKCS#7 padding.
 */
class CipherProvider {
    final String algorithm;
    /**
     * Read on each createCipher call, so changing it affects only contexts made afterwards.
     */
    String mode = "CBC";

    CipherProvider(String algorithm) {
        this.algorithm = algorithm;
    }

    BlockCipher createCipher(byte[] key, byte[] iv) throws Exception {
        Cipher cipher = Cipher.getInstance(algorithm + "/" + mode + "/PKCS5Padding");
        // ECB uses no IV, so iv is not passed here and may be null.
        if (mode.equals("ECB")) {
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, algorithm));
        } else {
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, algorithm), new IvParameterSpec(iv));
        }
        return new BlockCipher() {
            // The JCE cipher may hold back a partial block, and with padding the last full block,
            // until doFinal, so the count can be smaller than inputLength.
            public int update(byte[] input, int inputOffset, int inputLength, byte[] output, int outputOffset) throws Exception {
                return cipher.update(input, inputOffset, inputLength, output, outputOffset);
            }

            public byte[] doFinal(byte[] input, int inputOffset, int inputLength) throws Exception {
                return cipher.doFinal(input, inputOffset, inputLength);
            }

            public boolean isSeekable() {
                return false;
            }

            public int getBlockSize() {
                return cipher.getBlockSize();
            }

            // The IV length serves as the nonce size; it is 0 when no IV was given.
            public int getNonceSize() {
                return iv == null ? 0 : iv.length;
            }
        };
    }
}
