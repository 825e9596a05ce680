package IxriZa;

/**
 * CryptoFactory under the name its callers use.
 */
class DigestFactory extends CryptoFactory {
}
