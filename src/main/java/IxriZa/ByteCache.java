package IxriZa;

import java.util.HashMap;

/**
 * Named byte arrays kept for the archive engine.
 */
class ByteCache extends HashMap<String, byte[]> {
}
