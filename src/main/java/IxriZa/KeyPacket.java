package IxriZa;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;

/**
 * Public key packet (tag 6), version 4 (RFC 4880 5.5.2): creation time, algorithm and key
 * material. RSA keys (algorithms 1 to 3) give a JDK public key.
 */
class KeyPacket extends PgpPacket {
    private int algorithm;
    private BigInteger modulus;
    private BigInteger exponent;

    KeyPacket() {
        setTag(6);
    }

    @Override
    protected void readBody() {
        readInt(1);
        readInt(4);
        algorithm = readInt(1);
        if (algorithm <= 3) {
            modulus = readMpi();
            exponent = readMpi();
        }
    }

    PublicKey getPublicKey() {
        ensureParsed();
        if (algorithm > 3) {
            throw new SshException("Public key algorithm " + algorithm + " is not supported.");
        }
        try {
            return KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(modulus, exponent));
        } catch (GeneralSecurityException e) {
            throw new SshException(e);
        }
    }

    /** The RSA modulus length in bytes. */
    int getModulusLength() {
        ensureParsed();
        return (modulus.bitLength() + 7) / 8;
    }
}
