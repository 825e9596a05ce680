package IxriZa;

import java.io.IOException;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;

/**
 * A PKCS#7 ContentInfo of type signedData (RFC 2315 9.1): content is its [0] content, content.body
 * the SignedData and content.body.certificates its certificate set (null when it has none).
 * BouncyCastle's ASN.1 classes do the decoding.
 */
class SignedData {
    Content content;
    private ContentInfo info;

    static class Content {
        Body body;
    }

    static class Body {
        ASN1Set certificates;
    }

    /** Decodes one DER ContentInfo; anything else fails with error 271. */
    void decode(byte[] encoded) {
        try {
            ContentInfo decodedInfo = ContentInfo.getInstance(ASN1Primitive.fromByteArray(encoded));
            if (!PKCSObjectIdentifiers.signedData.equals(decodedInfo.getContentType())) {
                throw new SshException(271, "Blob is not a PKCS7 signedData structure.");
            }
            Body body = new Body();
            body.certificates = org.bouncycastle.asn1.pkcs.SignedData.getInstance(decodedInfo.getContent()).getCertificates();
            info = decodedInfo;
            content = new Content();
            content.body = body;
        } catch (IOException | RuntimeException e) {
            throw e instanceof SshException ? (SshException) e : new SshException(e, 271, "Blob is not a correct PKCS7 structure.");
        }
    }

    byte[] encode() {
        try {
            return info.getEncoded();
        } catch (IOException e) {
            throw new SshException(e);
        }
    }
}
