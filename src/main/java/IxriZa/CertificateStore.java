package IxriZa;

import java.security.cert.X509Certificate;
import java.util.ArrayList;

/**
 * The X.509 certificates taken from a PKCS#7 structure.
 */
class CertificateStore extends ArrayList<X509Certificate> {
}
