package IxriZa;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Primitive;

/**
 * Decodes a blob into a tree whose root.value says what it holds: a Pkcs7Content when every
 * top-level element is a PKCS#7 signedData ContentInfo, otherwise the first element as read by
 * BouncyCastle (null when nothing could be read).
 */
class Asn1Decoder {
    final Node root = new Node();

    static class Node {
        Object value;
    }

    void decode(byte[] blob) {
        List<ASN1Primitive> elements = new ArrayList<>();
        try (ASN1InputStream in = new ASN1InputStream(blob)) {
            for (ASN1Primitive element; (element = in.readObject()) != null; ) {
                elements.add(element);
            }
        } catch (IOException | RuntimeException e) {
            // what was read before the fault is kept
        }
        root.value = elements.isEmpty() ? null : elements.get(0);
        Pkcs7Content content = new Pkcs7Content();
        for (ASN1Primitive element : elements) {
            SignedData entry = new SignedData();
            try {
                entry.decode(element.getEncoded());
            } catch (IOException | SshException e) {
                return;
            }
            content.items.add(entry);
        }
        if (!elements.isEmpty()) {
            root.value = content;
        }
    }
}
