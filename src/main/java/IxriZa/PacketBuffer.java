package IxriZa;

/**
 * ByteBuilder under the name its callers use.
 */
class PacketBuffer extends ByteBuilder {
}
