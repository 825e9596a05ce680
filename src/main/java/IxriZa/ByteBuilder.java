package IxriZa;

/**
 * ByteStream under the name its callers use.
 */
class ByteBuilder extends ByteStream {
}
