package IxriZa;

class ByteListFormatter extends ConfigurableType {
	public ByteListFormatter() {
		this.configure(11, 4, false);
		this.kind = 3;
	}

	@Override
	public String toString() {
		super.toString();
		byte[] data = this.getData();

		// Each byte is appended as an unsigned value after ", ", following the text the base
		// toString writes.
		for(int i = 0; i < this.getLength(); ++i) {
			this.text.append(", ");
			this.text.append(Byte.toUnsignedInt(data[i]));
		}

		return this.text.asString();
	}
}
