package IxriZa;

/**
 * ByteUtils under the name its text callers use.
 */
class TextUtil extends ByteUtils {
}
