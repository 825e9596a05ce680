package IxriZa;

/**
 * ByteBuilder under the name its callers use.
 */
class DataBuffer extends ByteBuilder {
}
