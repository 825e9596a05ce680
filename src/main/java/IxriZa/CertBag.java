package IxriZa;

class CertBag extends AsnType {

	ContentInfoAsn certId = new ContentInfoAsn();
	EncryptedContentAsn certValue = new EncryptedContentAsn(
			160);

	public CertBag() {
		super();
		tag = 48;
	}

	@Override
	public void encode(DerOutput derout) throws SshException {
		DerOutput dout = new DerOutput();
		certId.encode(dout);
		certValue.encode(dout);
		dout.writeTag(tag);
		derout.write(dout.toByteArray());
	}

	/**
	 * Returns early, at the offset reached, when the certificate id or the certificate value fails
	 * to decode. Only the listed identifier reads a certificate value; any other is rejected with
	 * error 224.
	 */
	@Override
	protected int decode(byte[] payload, int offset) {
		offset = certId.parse(payload, offset);
		if (!certId.decoded) {
			return offset;
		}

		if (certId.oid.equals("1.2.840.113549.1.9.22.1")) {
			offset = certValue.parse(payload, offset);
			if (!certValue.decoded) {
				return offset;
			}
		} else {
			throw new SshException(
					224,
					"Unrecognized Content-Type object identifier "
							+ certId.oid);
		}
		return finishDecode(payload, offset);
	}
}
