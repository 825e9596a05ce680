/*
 * Derives a symmetric key from a password, using either Argon2id or repeated hashing of the salt
 * and password. deriveKey picks the method by type, and toString prints the fields that matter for
 * that type.
 */
package IxriZa;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import org.bouncycastle.crypto.generators.Argon2BytesGenerator;
import org.bouncycastle.crypto.params.Argon2Parameters;

/**
 * An OpenPGP string-to-key specifier (RFC 9580 3.7): 0 simple, 1 salted, 3 iterated and salted
 * (with the hash algorithm), 4 Argon2 (salt, passes, parallelism, memory exponent).
 */
class S2k {
    int type = 3;
    int hashAlgorithm = 8;
    byte[] salt = new byte[8];
    /** The coded octet count of type 3. */
    int count = 0x60;
    int passes;
    int parallelism;
    int memoryExponent;

    /** Replaces out with the key derived from password, keyBits long. */
    void deriveKey(ByteBuilder out, String password, int keyBits) throws GeneralSecurityException {
        byte[] secret = password.getBytes(StandardCharsets.UTF_8);
        // The key length in bytes, so keyBits must be a multiple of 8 for the requested size to be
        // met exactly.
        byte[] key = new byte[keyBits / 8];
        if (type == 4) {
            Argon2BytesGenerator argon2 = new Argon2BytesGenerator();
            argon2.init(new Argon2Parameters.Builder(Argon2Parameters.ARGON2_id).withVersion(Argon2Parameters.ARGON2_VERSION_13)
                .withSalt(salt).withIterations(passes).withParallelism(parallelism).withMemoryPowOfTwo(memoryExponent).build());
            argon2.generateBytes(secret, key);
        } else {
            // Type 0 hashes the password alone; types 1 and 3 put the salt in front of it.
            byte[] input = type == 0 ? secret : ByteUtils.concat(salt, secret);
            // For type 3, the low four bits and the high bits of count give the octet total; the
            // default 0x60 gives (16 + 0) << (6 + 6) = 65536. The max makes sure the whole input
            // is hashed at least once. Type 1 hashes the input exactly once.
            long total = type == 3 ? Math.max(input.length, (16L + (count & 15)) << ((count >> 4) + 6)) : input.length;
            ByteBuilder hashes = new ByteBuilder();
            // Each further hash context is preloaded with one more zero octet (RFC 9580 3.7.1).
            for (int preload = 0; hashes.length() < key.length; preload++) {
                MessageDigest md = MessageDigest.getInstance(CryptoUtils.hashName(hashAlgorithm));
                md.update(new byte[preload]);
                for (long done = 0; done < total; done += input.length) {
                    // The input is repeated until the total is reached, and the last pass may take
                    // only part of it: with a 20-octet input and a total of 50, the chunks are 20,
                    // 20 and 10.
                    md.update(input, 0, (int) Math.min(input.length, total - done));
                }
                hashes.append(md.digest());
            }
            // The digests are joined and cut to the key length, so any surplus bytes from the last
            // digest are dropped.
            key = Arrays.copyOf(hashes.getBytes(), key.length);
        }
        out.set(key);
    }

    @Override
    public String toString() {
        ByteBuilder text = new ByteBuilder();
        text.append("Type " + type + (type == 4 ? ", passes " + passes + ", parallelism " + parallelism
            + ", memory 2^" + memoryExponent : ", hash " + hashAlgorithm) + (type == 0 ? "" : ", salt "));
        if (type != 0) {
            CryptoUtils.appendHex(salt, salt.length, text);
        }
        if (type == 3) {
            text.append(", count " + count);
        }
        return text.asString();
    }
}
