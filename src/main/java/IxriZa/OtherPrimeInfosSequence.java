package IxriZa;

class OtherPrimeInfosSequence extends SequenceBase {
	public OtherPrimeInfosSequence() {
		super();
		tag = 48;
	}

	@Override
	public void encode(DerOutput derout) throws SshException {
		DerOutput dout = new DerOutput();
		// Every element must be an OtherPrimeInfo. The first element of any other type stops
		// encoding with error 222.
		for (int i = 0; i < elements.size(); ++i) {
			if (!(elements.get(i) instanceof OtherPrimeInfo)) {
				throw new SshException(
						222,
						"Type validation error in OtherPrimeInfos.");
			}
			elements.get(i).encode(dout);
		}

		dout.writeTag(tag);
		derout.write(dout.toByteArray());
	}

	@Override
	protected AsnType newComponent() {
		return new OtherPrimeInfo();
	}
}
