package IxriZa;

/**
 * A mask generation function: a mask of the given length from a seed.
 */
abstract class MaskGenerator {
    public abstract byte[] generateBytes(byte[] seed, int length) throws CipherException;
}
