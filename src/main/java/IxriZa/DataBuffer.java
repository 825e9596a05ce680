package IxriZa;

/**
 * ByteStream under the name ArchiveEntry reads and writes records with.
 */
public class DataBuffer extends ByteStream {
}
