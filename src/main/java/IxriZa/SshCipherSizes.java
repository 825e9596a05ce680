package IxriZa;

public class SshCipherSizes {

	/**
	 * IV length in bytes for an SSH cipher name. Names must match exactly, case included; any
	 * other name throws SshException 1005, and a null name throws NullPointerException.
	 */
	public static int getIvSize(String cipher) throws SshException {
		int nbytes = 0;
		if (cipher.equals("aes256-cbc") || cipher.equals("aes256-ctr") || cipher.equals("aes192-cbc") || cipher.equals("aes192-ctr") ||
				cipher.equals("aes128-cbc") || cipher.equals("aes128-ctr")) {
			nbytes = 16;
		} else if (cipher.equals("3des-cbc") || cipher.equals("3des-ctr")) {
			nbytes = 8;
		} else if (cipher.equals("cast128-cbc")) {
			nbytes = 8;
		} else if (cipher.equals("blowfish-cbc")) {
			nbytes = 8;
		} else if (cipher.equals("arcfour") || cipher.equals("arcfour128") || cipher.equals("arcfour256")) {
			// No initialization vector in RC4.
			nbytes = 0;
		} else if (cipher.equals("aes128-gcm@openssh.com") || cipher.equals("aes256-gcm@openssh.com") || cipher.equals("AEAD_AES_128_GCM") || cipher.equals("AEAD_AES_256_GCM")) {
			// The GCM names, in both spellings, take a 12-byte nonce.
			nbytes = 12;
		} else if (cipher.equals("chacha20-poly1305@openssh.com")) {
			nbytes = 8;
		} else {
			throw new SshException(1005, "Cipher algorithm \"" + cipher + "\" not supported.");
		}
		return nbytes;
	}

	/**
	 * Key length in bytes, with the same name rules and error as getIvSize.
	 */
	public static int getKeySize(String cipher) throws SshException {
		int nbytes = 0;
		if (cipher.equals("aes256-cbc") || cipher.equals("aes256-ctr") || 
				cipher.equals("aes256-gcm@openssh.com") || cipher.equals("AEAD_AES_256_GCM")) {
			nbytes = 32;
		} else if (cipher.equals("aes192-cbc") || cipher.equals("aes192-ctr")) {
			nbytes = 24;
		} else if (cipher.equals("aes128-cbc") || cipher.equals("aes128-ctr") || cipher.equals("aes128-gcm@openssh.com") || cipher.equals("AEAD_AES_128_GCM")) {
			nbytes = 16;
		} else if (cipher.equals("3des-cbc") || cipher.equals("3des-ctr")) {
			// 24 bytes holds three 8-byte DES keys.
			nbytes = 24;
		} else if (cipher.equals("cast128-cbc")) {
			nbytes = 16;
		} else if (cipher.equals("blowfish-cbc")) {
			nbytes = 16;
		} else if (cipher.equals("arcfour") || cipher.equals("arcfour128")) {
			nbytes = 16;
		} else if (cipher.equals("arcfour256")) {
			nbytes = 32;
		} else if (cipher.equals("chacha20-poly1305@openssh.com")) {
			// 64 bytes is two 32-byte keys.
			nbytes = 64;
		} else {
			throw new SshException(1005, "Cipher algorithm \"" + cipher + "\" not supported.");
		}
		return nbytes;
	}

	// isShortMacEnabled selects the shorter length for hmac-sha1 variants.
	public static int getMacSize(String algorithmName, boolean isShortMacEnabled) throws SshException {
		// Names match by prefix, so a suffixed variant takes its base length; isShortMacEnabled
		// changes only the hmac-sha1 family, 16 instead of 20.
		if (algorithmName.startsWith("hmac-sha1")) {
			if (isShortMacEnabled)
				return 16;
			else
				return 20;
		} else if (algorithmName.startsWith("hmac-md5")) {
			return 16;
		} else if (algorithmName.startsWith("hmac-sha2-256")) {
			return 32;
		} else if (algorithmName.startsWith("hmac-sha2-512")) {
			return 64;
		} else if (algorithmName.startsWith("hmac-ripemd160")) {
			return 20;
		} else if (algorithmName.startsWith("umac-")) {
			return 16;
		} else {
			throw new SshException(1005, "HMAC algorithm \"" + algorithmName + "\" not supported.");
		}
	}
}
