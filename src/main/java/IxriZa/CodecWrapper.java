package IxriZa;

/**
 * Holds a codec with flags, a finished marker and a running byte position.
 */
class CodecWrapper {
	public Codec codec;
	private int flags;
	private boolean finished = false;
	private long byteCount = 0L;

	public void createCodec(int kind) throws Exception {
		codec = Codec.create(kind);
	}

	public void useCodec(Codec codec) throws Exception {
		// Stores a duplicate, not the caller's instance.
		this.codec = codec.duplicate();
	}

	public int getFlags() {
		return flags;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public void reset() {
		finished = true;
		byteCount = 0;
	}

	public boolean isFinished() {
		return finished;
	}

	/**
	 * Returns the position and then advances it: the first call after reset returns 0.
	 */
	public long nextPosition() {
		return byteCount++;
	}

	public void update(byte[] buffer) throws CipherException {
		codec.update(buffer);
	}

	public void processPair(byte[] input, byte[] output) {
		codec.process(input, output);
	}

	public void feed(byte[] input) {
		codec.feed(input);
	}

	public byte[] drain() {
		return codec.getOutput();
	}
}
