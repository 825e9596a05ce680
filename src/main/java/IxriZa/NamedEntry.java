package IxriZa;

class NamedEntry extends PgpPacket {
	private int flags;
	private ByteBuilder name = new ByteBuilder();
	private ByteBuilder value = new ByteBuilder();

	public NamedEntry() {
		configure(20, 0, false);
		flags = 0;
	}

	public int getFlags() {
		ensureParsed();
		return flags;
	}

	public String getName() {
		ensureParsed();
		return name.asString();
	}

	public String getValue() {
		ensureParsed();
		return value.asString();
	}

	@Override
	protected void writeBody(ByteBuilder aOutput) throws SshException {
		ByteBuilder nameBuffer = new ByteBuilder();
		ByteBuilder valueBuffer = new ByteBuilder();
		writeString(nameBuffer, name.asString());
		writeString(valueBuffer, value.asString());
		// Layout: 4-byte flags, 2-byte name length, 2-byte value length, then name and value
		// bytes. The lengths precede the data, so both buffers are built first.
		writeInt(aOutput, flags, 4);
		writeInt(aOutput, nameBuffer.length(), 2);
		writeInt(aOutput, valueBuffer.length(), 2);
		aOutput.append(nameBuffer.getBytes(), nameBuffer.length());
		aOutput.append(valueBuffer.getBytes(), valueBuffer.length());
	}

	@Override
	protected void readBody() throws SshException {
		flags = readInt(4);
		// Both lengths come before either body, making the header a fixed 8 bytes.
		int nameLength = readInt(2);
		int valueLength = readInt(2);
		name.clear();
		readBytes(name, nameLength);
		value.clear();
		readBytes(value, valueLength);
	}

	@Override
	public String toString() {
		// Called to fill the shared text buffer, which the fields are then appended to.
		super.toString();
		text.append("\r\n\t\t\tFlags: ");
		text.append(getFlags());
		text.append("\r\n\t\t\tName: ");
		text.append(getName());
		text.append("\r\n\t\t\tValue: ");
		text.append(getValue());
		return text.asString();
	}
}
