package IxriZa;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Values learnt about a connection's server, kept for the connection's life.
 */
public class MetadataCache extends ConcurrentHashMap<String, Object> {
}
