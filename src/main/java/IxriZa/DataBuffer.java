package IxriZa;

/**
 * ByteStream under the name its callers use.
 */
public class DataBuffer extends ByteStream {
}
