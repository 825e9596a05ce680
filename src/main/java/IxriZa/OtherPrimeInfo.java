/*
 * Writes and reads the three INTEGER values of an extra RSA prime as one DER SEQUENCE, holding
 * them in package fields that start at zero.
 */
package IxriZa;

import java.math.BigInteger;

/**
 * OtherPrimeInfo (RFC 8017 A.1.2): SEQUENCE { prime, exponent, coefficient INTEGER }.
 */
class OtherPrimeInfo extends AsnType {
    BigInteger prime = BigInteger.ZERO;
    BigInteger exponent = BigInteger.ZERO;
    BigInteger coefficient = BigInteger.ZERO;

    OtherPrimeInfo() {
        tag = 0x30;
    }

    @Override
    public void encode(DerOutput out) {
        DerOutput inner = new DerOutput();
        inner.writeTagged(prime.toByteArray(), 2);
        inner.writeTagged(exponent.toByteArray(), 2);
        inner.writeTagged(coefficient.toByteArray(), 2);
        inner.writeTag(tag);
        out.write(inner.toByteArray());
    }

    @Override
    protected int decode(byte[] bytes, int pos) {
        BigInteger[] values = new BigInteger[3];
        for (int i = 0; i < 3; i++) {
            AsnType integer = new AsnType();
            pos = integer.parse(bytes, pos);
            // A missing element, or one whose tag is not 2 (INTEGER), stops decoding and returns
            // the position reached. All three fields keep their old values, because they are
            // assigned only after the loop.
            if (!integer.decoded || integer.decodedTag != 2) {
                return pos;
            }
            // new BigInteger reads the content bytes as two's complement, the same form that
            // toByteArray writes in encode.
            values[i] = new BigInteger(integer.data);
        }
        prime = values[0];
        exponent = values[1];
        coefficient = values[2];
        return finishDecode(bytes, pos);
    }
}
