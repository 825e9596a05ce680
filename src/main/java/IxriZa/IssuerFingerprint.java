package IxriZa;

/**
 * Issuer fingerprint field: a one-byte version followed by the fingerprint bytes.
 */
class IssuerFingerprint extends ConfigurableType {

	private int version;
	private ByteBuilder fingerprintBuffer = new ByteBuilder();

	public IssuerFingerprint() {
		configure(33, 4, false);
		version = 0x04;
		minimumLength = 3;
	}

	/**
	 * A loaded body is parsed when it is loaded, so the values reflect it until a setter runs.
	 */
	public int getVersion() {
		ensureParsed();
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
		markDirty();
	}

	public byte[] getFingerprint() {
		ensureParsed();
		return fingerprintBuffer.getBytes();
	}

	public int getFingerprintLength() {
		ensureParsed();
		return fingerprintBuffer.getLength();
	}

	public void setFingerprint(byte[] fingerprint, int len) {
		fingerprintBuffer.set(fingerprint, len);
		markDirty();

	}

	@Override
	protected void writeBody(ByteBuilder msg) throws SshException {
		// Only the low eight bits of the version are written: 0x104 goes out as 0x04.
		msg.append((char) (version & 0xff));
		msg.append(fingerprintBuffer.getBytes(), fingerprintBuffer.getLength());
	}

	@Override
	protected void readBody() throws SshException {
		version = readInt(1);
		fingerprintBuffer.clear();

		readBytes(fingerprintBuffer, -1);
	}

	@Override
	public String toString() {
		// Called first because it fills description with the common header.
		super.toString();
		description.append("\r\n\t\t\tVersion: ");
		description.append(getVersion());
		description.append("\r\n\t\t\tIssuer Fingerprint: ");
		HexUtil.appendHex(getFingerprint(), getFingerprintLength(), description);
		return description.asString();
	}
}
