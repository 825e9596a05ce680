package IxriZa;

import java.security.GeneralSecurityException;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES on key-schedule arrays. A schedule holds the cipher key as big-endian words (the first Nk
 * words of the FIPS-197 key expansion); the JDK's AES does the rounds.
 */
class AesKeySchedule {

    /** Fills both schedules from len key bytes at offset and returns the round count (10, 12 or 14). */
    static int expandKeys(byte[] key, int offset, int len, int[] encrypt, int[] decrypt) {
        for (int i = 0; i < len / 4; i++) {
            encrypt[i] = decrypt[i] = (key[offset + 4 * i] & 0xFF) << 24 | (key[offset + 4 * i + 1] & 0xFF) << 16
                | (key[offset + 4 * i + 2] & 0xFF) << 8 | (key[offset + 4 * i + 3] & 0xFF);
        }
        return len / 4 + 6;
    }

    static void encryptBlock(byte[] block, int[] schedule, int rounds) {
        run(Cipher.ENCRYPT_MODE, block, schedule, rounds);
    }

    static void decryptBlock(byte[] block, int[] schedule, int rounds) {
        run(Cipher.DECRYPT_MODE, block, schedule, rounds);
    }

    /** Transforms the 16-byte block in place. */
    private static void run(int mode, byte[] block, int[] schedule, int rounds) {
        byte[] key = new byte[4 * (rounds - 6)];
        for (int i = 0; i < key.length; i++) {
            key[i] = (byte) (schedule[i / 4] >>> (24 - 8 * (i % 4)));
        }
        try {
            Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
            aes.init(mode, new SecretKeySpec(key, "AES"));
            aes.doFinal(block, 0, 16, block, 0);
        } catch (GeneralSecurityException e) {
            throw new SshException(e);
        }
    }
}
