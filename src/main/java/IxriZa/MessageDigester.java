package IxriZa;

/**
 * Digest under the name its callers use.
 */
class MessageDigester extends Digest {
}
