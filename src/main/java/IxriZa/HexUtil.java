package IxriZa;

/**
 * CryptoUtils under the name its callers use.
 */
class HexUtil extends CryptoUtils {
}
