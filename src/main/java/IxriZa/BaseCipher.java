package IxriZa;

/**
 * The root of the hand-written block ciphers.
 */
abstract class BaseCipher {
}
