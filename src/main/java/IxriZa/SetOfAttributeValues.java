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
    public void encode(final DerEncoder out) throws SshException
    {
        // All elements are written into a separate encoder first. The tag is applied to that
        // buffer only afterwards, and the combined bytes are then copied to out.
        DerEncoder encoder = new DerEncoder();

        // Encode elements in the vector.
        int len = elements.size();
        for (int i = 0; i < len; i++)
        {
            // A non-AttributeValue element aborts with error 222 before anything is written to
            // out.
            if ((elements.get(i) instanceof AttributeValue) == false)
                throw new SshException(222, "Type validation error in SetOfAttributeValues.");

            // Encode the element.
            ((AttributeValue)elements.get(i)).encode(encoder);
        }

        encoder.encodeTag(tag);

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
