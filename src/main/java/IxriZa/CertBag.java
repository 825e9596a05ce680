package IxriZa;

class CertBag extends AsnType {

	ContentInfoAsn contentInfo = new ContentInfoAsn();
	EncryptedContentAsn encryptedContent = new EncryptedContentAsn(
			160);

	public CertBag() {
		super();
		tag = 48;
	}

	@Override
	public void encode(DerOutput derout) throws SshException {
		DerOutput dout = new DerOutput();
		contentInfo.encode(dout);
		encryptedContent.encode(dout);
		dout.writeTag(tag);
		derout.write(dout.toByteArray());
	}

	/**
	 * Returns early, at the offset reached, when the content info or the encrypted content fails
	 * to decode. Only the listed identifier reads encrypted content; any other is rejected with
	 * error 224.
	 */
	@Override
	protected int decode(byte[] payload, int offset) {
		offset = contentInfo.parse(payload, offset);
		if (!contentInfo.decoded) {
			return offset;
		}

		if (contentInfo.oid.equals("1.2.840.113549.1.9.22.1")) {
			offset = encryptedContent.parse(payload, offset);
			if (!encryptedContent.decoded) {
				return offset;
			}
		} else {
			throw new SshException(
					224,
					"Unrecognized Content-Type object identifier "
							+ contentInfo.oid);
		}
		return finishDecode(payload, offset);
	}
}
