/*
 * Keeps a certificate's DER encoding after the JDK's X.509 factory has parsed it, and gives its
 * SHA-1 thumbprint in upper-case hex; checked exceptions surface as SshException.
 */
package IxriZa;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.HexFormat;

/**
 * An X.509 certificate read from DER; its thumbprint is the upper-case hex SHA-1 of the DER.
 */
class X509Cert {
    private final byte[] der;

    X509Cert(byte[] der) {
        try {
            // The parsed certificate's own encoding is stored, so bytes that are not a certificate
            // fail here, not in getThumbprint.
            this.der = CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der)).getEncoded();
        } catch (CertificateException e) {
            throw new SshException(e);
        }
    }

    String getThumbprint() {
        try {
            return HexFormat.of().withUpperCase().formatHex(MessageDigest.getInstance("SHA-1").digest(der));
        } catch (NoSuchAlgorithmException e) {
            throw new SshException(e);
        }
    }
}
