/*
 * Generates curve keys and computes shared secrets through the JDK, converting between the JDK's
 * BigInteger forms and EcKey's fixed-length byte arrays. CURVES, indexed by curveType, gives the
 * JDK curve name for both generation and agreement. Types 3 to 6 take the XDH branch and lower
 * types the EC branch. The byte helpers deal with sign bytes, zero padding and the little-endian
 * order of RFC 7748 values.
 */
package IxriZa;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.XECPrivateKey;
import java.security.interfaces.XECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.NamedParameterSpec;
import java.security.spec.XECPrivateKeySpec;
import java.security.spec.XECPublicKeySpec;
import javax.crypto.KeyAgreement;

/**
 * Elliptic-curve key generation and agreement on EcKey, done by the JDK (EC and XDH).
 */
class EcMath {
    /**
     * Types 5 and 6 map to the same curves as types 3 and 4.
     */
    private static final String[] CURVES = {"secp256r1", "secp384r1", "secp521r1", "X25519", "X448", "X25519", "X448"};

    static EcKey generateKey(int curveType) throws CipherException {
        try {
            EcKey key = new EcKey();
            key.curveType = curveType;
            if (key.isRawKey()) {
                KeyPair pair = KeyPairGenerator.getInstance(CURVES[curveType]).generateKeyPair();
                key.privateKey = ((XECPrivateKey) pair.getPrivate()).getScalar().orElseThrow();
                // The JDK returns u as a number, so it is stored little-endian at the scalar's
                // length of 32 or 56 bytes.
                key.rawKey = toLittleEndian(((XECPublicKey) pair.getPublic()).getU(), key.privateKey.length);
            } else {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
                generator.initialize(new ECGenParameterSpec(CURVES[curveType]));
                KeyPair pair = generator.generateKeyPair();
                // The field size in bytes, rounded up: P-521 needs (521+7)/8 = 66 and P-256 needs
                // 32.
                int size = (key.getKeyBits() + 7) / 8;
                ECPoint w = ((ECPublicKey) pair.getPublic()).getW();
                key.privateKey = toBigEndian(((ECPrivateKey) pair.getPrivate()).getS(), size);
                key.x = toBigEndian(w.getAffineX(), size);
                key.y = toBigEndian(w.getAffineY(), size);
            }
            return key;
        } catch (GeneralSecurityException | ArrayIndexOutOfBoundsException e) {
            throw new CipherException("Cannot generate a key for curve type " + curveType + ".");
        }
    }

    /**
     * The shared secret of own's private key and peer's point: the x-coordinate (field size) on
     * NIST curves, the RFC 7748 u-coordinate on X25519/X448; an all-zero X25519/X448 result fails.
     */
    static byte[] agree(EcKey own, EcKey peer) {
        try {
            KeyAgreement agreement;
            if (own.isRawKey()) {
                NamedParameterSpec curve = new NamedParameterSpec(CURVES[own.curveType]);
                // The key is copied so that reversing it does not change the peer's key.
                byte[] u = peer.rawKey.clone();
                reverse(u);
                // After reversing, byte 0 is the most significant; X25519 (32-byte keys) clears
                // the top bit of u as RFC 7748 requires, while X448 keeps every bit.
                u[0] &= own.privateKey.length == 32 ? 0x7F : 0xFF;
                KeyFactory factory = KeyFactory.getInstance("XDH");
                agreement = KeyAgreement.getInstance("XDH");
                agreement.init(factory.generatePrivate(new XECPrivateKeySpec(curve, own.privateKey)));
                agreement.doPhase(factory.generatePublic(new XECPublicKeySpec(curve, new BigInteger(1, u))), true);
            } else {
                AlgorithmParameters parameters = AlgorithmParameters.getInstance("EC");
                parameters.init(new ECGenParameterSpec(CURVES[own.curveType]));
                ECParameterSpec spec = parameters.getParameterSpec(ECParameterSpec.class);
                KeyFactory factory = KeyFactory.getInstance("EC");
                // The peer's coordinates are read as unsigned big-endian numbers.
                ECPoint point = new ECPoint(new BigInteger(1, peer.x), new BigInteger(1, peer.y));
                agreement = KeyAgreement.getInstance("ECDH");
                agreement.init(factory.generatePrivate(new ECPrivateKeySpec(new BigInteger(1, own.privateKey), spec)));
                agreement.doPhase(factory.generatePublic(new ECPublicKeySpec(point, spec)), true);
            }
            return agreement.generateSecret();
        } catch (GeneralSecurityException e) {
            throw new SshException(e);
        }
    }

    private static byte[] toBigEndian(BigInteger value, int size) {
        // toByteArray may add a leading zero sign byte or be shorter than size; copying the last n
        // bytes right-aligned handles both cases, e.g. 1 at size 4 becomes 00 00 00 01.
        byte[] bytes = value.toByteArray();
        byte[] out = new byte[size];
        int n = Math.min(bytes.length, size);
        System.arraycopy(bytes, bytes.length - n, out, size - n, n);
        return out;
    }

    private static byte[] toLittleEndian(BigInteger value, int size) {
        byte[] out = toBigEndian(value, size);
        reverse(out);
        return out;
    }

    private static void reverse(byte[] bytes) {
        // Swaps in place from both ends toward the middle.
        for (int i = 0, j = bytes.length - 1; i < j; i++, j--) {
            byte b = bytes[i];
            bytes[i] = bytes[j];
            bytes[j] = b;
        }
    }
}
