package IxriZa;

import java.math.BigInteger;

/**
 * A key agreement of the TLS/SSH key exchange: our public value out, the peer's in, the shared
 * secret back. keySize is in bits; namedCurve is the TLS group id the user asked for.
 */
abstract class KeyExchange {
    protected int keySize;
    protected int namedCurve;

    public abstract byte[] getEncodedPoint();

    public abstract byte[] getPublicKey();

    public abstract void setPrivateValue(BigInteger privateKey);

    public abstract void setPublicValue(BigInteger y);

    public abstract void reset();

    public abstract void setCurveId(int curveId) throws CipherException;

    public abstract byte[] getAgreementValue();

    public abstract byte[] getSharedSecret();

    public abstract void setEncodedPoint(byte[] encoded);
}
