package IxriZa;

import java.util.Collection;
import java.util.Comparator;
import java.util.TreeMap;

/**
 * TreeMap ordered by SortKey.compareTo under the given compile context.
 */
class ComparatorTreeMap<K extends SortKey, V> extends TreeMap<K, V> implements SortedCollection<K, V> {
	public ComparatorTreeMap(CompileContext comparator) {
		super(new ComparatorTreeMap.KeyComparator(comparator));
	}

	@Override
	public Collection<K> keys() {
		return super.keySet();
	}

	@Override
	public Collection<V> values() {
		return super.values();
	}

	@Override
	public boolean isEmpty() {
		return super.isEmpty();
	}

	public static class KeyComparator<K extends SortKey> implements Comparator {
		private CompileContext comparator;

		public KeyComparator(CompileContext comparator) {
			this.comparator = comparator;
		}

		public int compareKeys(K k1, K k2) {
			// A null first key sorts before any non-null key, and two nulls compare equal.
			// Otherwise ordering comes from compareTo.
			return k1 == null ? (k2 == null ? 0 : -2147483647) : k1.compareTo(k2, this.comparator);
		}

		@Override
		public int compare(Object o1, Object o2) {
			return this.compareKeys((K) o1, (K) o2);
		}
	}
}
