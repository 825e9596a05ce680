package IxriZa;

/**
 * ByteStream under the name ByteWindowBuffer keeps its window in.
 */
class ByteStore extends ByteStream {
}
