package IxriZa;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Comparator;
import java.util.Vector;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Set;

/**
 * PKCS#7 helpers.
 */
class Pkcs7Util {

    /** Orders SignedData entries by the number of certificates they carry, the fullest last. */
    @SuppressWarnings("unchecked")
    static void sort(Vector entries) {
        entries.sort(Comparator.comparingInt(e -> {
            ASN1Set certificates = ((SignedData) e).content.body.certificates;
            return certificates == null ? 0 : certificates.size();
        }));
    }

    /** Adds each X.509 certificate of the set to the store; a null set adds none. */
    static void fillStore(CertificateStore store, ASN1Set certificates) {
        if (certificates == null) {
            return;
        }
        try {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            for (ASN1Encodable certificate : certificates) {
                byte[] der = certificate.toASN1Primitive().getEncoded();
                store.add((X509Certificate) factory.generateCertificate(new ByteArrayInputStream(der)));
            }
        } catch (CertificateException | IOException e) {
            throw new SshException(e, 271, "Blob is not a correct PKCS7 structure.");
        }
    }
}
