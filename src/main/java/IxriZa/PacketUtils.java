package IxriZa;

/**
 * CryptoUtils under the name its callers use.
 */
class PacketUtils extends CryptoUtils {
}
