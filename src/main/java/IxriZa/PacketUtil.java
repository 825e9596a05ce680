package IxriZa;

/**
 * CryptoUtils under the name its callers use.
 */
class PacketUtil extends CryptoUtils {
}
