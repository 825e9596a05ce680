package IxriZa;

/**
 * Encodes a SEQUENCE (tag 0x30) built from a header, a payload and an optional trailing element,
 * in that order.
 */
class FrameCodec extends Asn1Element {
	PlainContainer headerStage = new PlainContainer();
	PayloadElement payloadStage = new PayloadElement();
	OptionalSequence checksumStage = new OptionalSequence();

	public FrameCodec() {
		this.tag = 0x30;
	}

	@Override
	public void encode(DerOutput target) throws SshException {
		// Children go into a scratch buffer first so the outer tag can be applied around all of
		// them at once.
		DerOutput buffer = new DerOutput();

		headerStage.encode(buffer);

		payloadStage.encode(buffer);

		// the optional element is written only when it is present
		if (this.checksumStage.isPresent()) {
			this.checksumStage.encode(buffer);
		}

		buffer.writeTag(this.tag);

		target.write(buffer.toByteArray());
	}

	@Override
	protected int decode(byte[] bytes, int offset) {
		int pos = offset;

		pos = this.headerStage.parse(bytes, pos);
		if (!this.headerStage.decoded) {
			return pos;
		}

		pos = this.payloadStage.parse(bytes, pos);
		if (!this.payloadStage.decoded) {
			return pos;
		}

		// Each decode decides presence from its own content. No bytes after the payload means the
		// optional element is absent.
		if (pos >= bytes.length) {
			this.checksumStage.setPresent(false);
		} else {
			detectStart(bytes, pos);
		}

		if (this.checksumStage.isPresent()) {
			pos = this.checksumStage.parse(bytes, pos);
		}

		pos = this.finishDecode(bytes, pos);

		return pos;
	}

	private void detectStart(byte[] bytes, int pos) {
		// the optional element is present when the next tag is a SEQUENCE (0x30)
		int nextTag = readTag(bytes, pos);
		this.checksumStage.setPresent(nextTag == 0x30);
	}
}
