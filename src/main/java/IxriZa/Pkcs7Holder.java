package IxriZa;

import java.util.Vector;

/**
 * Parses a PKCS7 blob to a structure that is easier to handle 
 */
class Pkcs7Holder
{
    /**
     * The entries extracted from the PKCS7 structure
     */
    public Vector certificates = new Vector();

    /**
     * The original PKCS7 blob
     */
    public byte[] content = Constants.EMPTY_BYTES;

    /**
     * Wrapper for the last extracted entry, or null when there is none
     */
    public SignedDataWrapper signerInfo = null;

    public void parse(byte[] pkcs7Data)
    {
        Asn1Decoder decoder = new Asn1Decoder();
        decoder.decode(pkcs7Data);
        // A root that is not Pkcs7Content throws 271 before any field is changed.
        if ((decoder.root.value instanceof Pkcs7Content) == false) {
            throw new SshException(271,
                    "Blob is not a correct PKCS7 structure.");
        }

        Pkcs7Content sd = (Pkcs7Content) decoder.root.value;

        // Entries

        certificates.clear();
        for (int i = 0; i < sd.items.count(); i++) {
            certificates.add(sd.items.get(i));
        }

        // Entries are sorted before the last one is picked. signerInfo therefore wraps the last
        // entry in sorted order, not blob order.
        Pkcs7Util.sort(this.certificates);

        // Content

        this.content = pkcs7Data;

        // Wrap the last entry.
        if (this.certificates.size() == 0)
            this.signerInfo = null;
        else
            this.signerInfo = new SignedDataWrapper((SignedData)this.certificates.get(this.certificates.size() - 1));
    }
}
