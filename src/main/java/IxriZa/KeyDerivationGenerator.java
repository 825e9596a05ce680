package IxriZa;

/**
 * Output is hash(salt || counter) for counters 0, 1, 2 and so on, concatenated and cut to the
 * requested length.
 */
public class KeyDerivationGenerator extends MaskGenerator {
	private String hashAlgorithm = "SHA1";

	public KeyDerivationGenerator() {
	}

	public void setHashAlgorithm(String algorithm) throws Exception {
		if (algorithm == null) {
			throw new NullArgumentException("value");
		} else {
			this.hashAlgorithm = algorithm;
		}
	}

	public byte[] generateBytes(byte[] salt, int length) throws CipherException {
		if (salt == null) {
			throw new NullArgumentException("rgbSeed");
		} else if (length < 0) {
			throw new IndexOutOfBoundsException("Argument cannot be negative (cbReturn).");
		} else {
			byte[] ret = new byte[length];
			Digest hasher = DigestFactory.getDigest(this.hashAlgorithm);
			byte[] counter = new byte[4];
			int hashLength = DigestFactory.getHashBits(hasher) / 8;
			int index = 0;

			for(int pos = 0; pos < length; ++index) {
				// The counter is appended as 4 big-endian bytes; index 1 gives 00 00 00 01.
				counter[3] = (byte)index;
				counter[2] = (byte)(index >> 8);
				counter[1] = (byte)(index >> 16);
				counter[0] = (byte)(index >> 24);
				byte[] saltCopy = new byte[salt.length];
				hasher.transformBlock(salt, 0, salt.length, saltCopy, 0);
				hasher.transformFinalBlock(counter, 0, 4);
				byte[] digest = DigestFactory.finish(hasher);
				// The last block is truncated. With a 20-byte SHA1 digest and length 50, the
				// blocks contribute 20, 20 and 10 bytes.
				if (hashLength <= length - pos) {
					System.arraycopy(digest, 0, ret, pos, hashLength);
				} else {
					System.arraycopy(digest, 0, ret, pos, length - pos);
				}

				pos += hashLength;
				hasher.reset();
			}

			return ret;
		}
	}
}
