package IxriZa;

/**
 * A block cipher context set up for one direction.
 */
interface BlockCipher {
    /** Processes input into output and returns the number of bytes written. */
    int update(byte[] input, int inputOffset, int inputLength, byte[] output, int outputOffset) throws Exception;

    /** Processes the last input and returns all output still due. */
    byte[] doFinal(byte[] input, int inputOffset, int inputLength) throws Exception;

    boolean isSeekable();

    int getBlockSize();

    int getNonceSize();
}
