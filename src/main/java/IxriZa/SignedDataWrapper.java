package IxriZa;

class SignedDataWrapper
{
    /**
     * The wrapped object
     */
    public SignedData signedData = null;

    /**
     * The store filled from the wrapped object
     */
    public CertificateStore store = null;

    /**
     * Constructor
     *
     * @param signedData the object to wrap
     */
    public SignedDataWrapper(final SignedData signedData)
    {
        this.signedData = signedData;
        this.store = new CertificateStore();
        // The store is filled from the wrapped object's certificates. content.body must be present
        // here.
        Pkcs7Util.fillStore(this.store, this.signedData.content.body.certificates);
    }

    /**
     * Constructor
     *
     * @param encoded the encoded blob
     */
    public SignedDataWrapper(final byte [] encoded)
    {
        this.signedData = new SignedData();
        this.store = new CertificateStore();
        // Decoding happens after the store is created, so a decode failure aborts construction.
        this.signedData.decode(encoded);
        Pkcs7Util.fillStore(this.store, this.signedData.content.body.certificates);
    }

    /**
     * The encoded value of this SignedDataWrapper
     *
     * @return the encoding as byte []
     */
    public byte [] getEncoded()
    {
        // A null signedData yields empty bytes instead of an exception.
        return (this.signedData == null) ? Constants.EMPTY_BYTES : this.signedData.encode();
    }

}
