package IxriZa;

/**
 * ByteBuilder under the name its callers use.
 */
class Payload extends ByteBuilder {
}
