package IxriZa;

/**
 * Represents the SetOfAttributeValues type of CMS.
 */

class SetOfAttributeValues extends DerSetOf
{

    /**
     * Construct an empty SetOfAttributeValues.
     *
     */
    public SetOfAttributeValues()
    {
        super();
        // constructed SET tag (0x31)
        tag = 49;
    }

    /**
     * Encode a DER SetOfAttributeValues type.
     *
     * @param out a ASN.1 DER encoder object.
     * @throws SshException
     */
    @Override
    public void encode(final DerOutput out) throws SshException
    {
        // All elements are written into a separate encoder first. The tag is applied to that
        // buffer only afterwards, and the combined bytes are then copied to out.
        DerOutput encoder = new DerOutput();
        java.util.List<byte[]> encodings = new java.util.ArrayList<>();

        // Encode elements in the vector.
        int len = elements.size();
        for (int i = 0; i < len; i++)
        {
            // A non-AttributeValue element aborts with error 222 before anything is written to
            // out.
            if ((elements.get(i) instanceof AttributeValue) == false)
                throw new SshException(222, "Type validation error in SetOfAttributeValues.");

            // Encode the element.
            DerOutput one = new DerOutput();
            elements.get(i).encode(one);
            encodings.add(one.toByteArray());
        }

        // DER (X.690 11.6) writes the components in ascending order of their encodings.
        encodings.sort(java.util.Arrays::compareUnsigned);
        for (byte[] encoding : encodings)
            encoder.write(encoding);

        encoder.writeTag(tag);

        out.write(encoder.toByteArray());
    }

    /**
     * Override this method for new element type
     *
     * return the new element (i.e. AttributeValue)
     */
    @Override
    protected AttributeValue newElement()
    {
        // Creates the same element type that encode accepts.
        return new AttributeValue();
    }
}
