package IxriZa;

import java.util.Collection;

/**
 * Values kept in the order of their keys.
 */
public interface SortedCollection<K, V> {

    Collection<K> keys();

    Collection<V> values();

    boolean isEmpty();
}
