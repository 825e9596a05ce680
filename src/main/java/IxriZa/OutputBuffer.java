package IxriZa;

/**
 * ByteBuilder under the name its callers use.
 */
class OutputBuffer extends ByteBuilder {
}
