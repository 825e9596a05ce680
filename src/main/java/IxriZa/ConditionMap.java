package IxriZa;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

/**
 * Conditions keyed by column, ordered by the dialect's comparator. Each column also keeps a
 * combinator, and AND is assumed when none is recorded.
 */
class ConditionMap extends TreeMap<ColumnRef, ConditionValue> {
	private final CompileContext dialect;
	private final Hashtable<ColumnRef, Combinator> combinators;

	public ConditionMap(ColumnRef key, ConditionValue value,
			CompileContext dialect) {
		this(key, value, dialect, Combinator.AND);
	}

	public ConditionMap(ColumnRef key, ConditionValue value,
			CompileContext dialect, Combinator comb) {
		super(dialect.getComparator());
		this.dialect = dialect;
		combinators = new Hashtable<ColumnRef, Combinator>();
		addEntry(key, value, comb);
	}

	/**
	 * Columns that all agree give their shared combinator, and any disagreement or MIXED entry
	 * gives MIXED. An empty map gives AND. For example, AND, AND gives AND, while AND, OR gives
	 * MIXED.
	 */
	public Combinator getCombinator() {
		Combinator c = Combinator.NULL;
		for (ColumnRef ref : keySet()) {
			Combinator cc = getCombinator(ref);
			if (cc == Combinator.MIXED) {
				return Combinator.MIXED;
			}
			if (c != Combinator.NULL) {
				if (c == cc) {
					continue;
				}
				return Combinator.MIXED;
			} else {
				c = cc;
			}
		}
		if (c == Combinator.NULL) {
			c = Combinator.AND;
		}

		return c;
	}

	private Combinator getCombinator(ColumnRef key) {
		return getCombinator(key, Combinator.AND);
	}

	private Combinator getCombinator(ColumnRef key, Combinator other) {
		return combinators.containsKey(key) ? 
				combinators.get(key) : other;
	}

	private void addEntry(ColumnRef key, ConditionValue value,
			Combinator comb) {
		put(key, value);
		combinators.put(key, comb);
	}

	/**
	 * NULL is neutral and yields the other side. Equal values stay, and different ones give MIXED.
	 */
	private Combinator mergeCombinators(Combinator a, Combinator b) {
		if (a == Combinator.NULL) {
			return b;
		}
		if (b == Combinator.NULL) {
			return a;
		}

		return a == b ? a : Combinator.MIXED;
	}

	/**
	 * ANDs this map with another, which may be null. Columns on only one side still pass through
	 * andWith with null. Columns whose result is null are dropped, and null is returned when none
	 * survive.
	 */
	public ConditionMap propagateAnd(ConditionMap map,
			OptimizationLevel level, OptimizerContext optimizer)
			throws Exception {
		Assertions.check(level == OptimizationLevel.ValuePropagation
				|| level == OptimizationLevel.Optimized);

		ConditionMap result = null;
		for (ColumnRef key : keySet()) {
			ConditionValue value = get(key);
			ConditionValue other = (map != null && map
					.containsKey(key)) ? map.get(key) : null;

			ConditionValue merged = value.andWith(other, level, optimizer,
					dialect);
			if (merged == null) {
				continue;
			}

			Combinator comb;
			if (map == null) {
				comb = getCombinator(key);
			} else {
				Combinator combA = getCombinator(key);
				// The other map falls back to this map's combinator, so a column without its own
				// entry there keeps ours unchanged.
				Combinator combB = map.getCombinator(key, combA);
				comb = mergeCombinators(combA, combB);
			}

			if (result == null) {
				result = new ConditionMap(key, merged, dialect, comb);
			} else {
				result.addEntry(key, merged, comb);
			}
		}

		if (map != null) {
			for (ColumnRef key : map.keySet()) {
				if (containsKey(key)) {
					continue;
				}

				ConditionValue value = map.get(key);
				value = value.andWith(null, level, optimizer, dialect);
				if (value == null) {
					continue;
				}
				Combinator comb = map.getCombinator(key);
				if (result == null) {
					result = new ConditionMap(key, value, dialect, comb);
				} else {
					result.addEntry(key, value, comb);
				}
			}
		}

		return result;
	}

	/**
	 * ORs this map with another, which may be null. A column found on one side only is marked OR,
	 * or MIXED if it was AND. Null results are dropped, and null is returned when none survive.
	 */
	public ConditionMap propagateOr(ConditionMap map,
			OptimizationLevel level, OptimizerContext optimizer)
			throws Exception {
		Assertions.check(level == OptimizationLevel.ValuePropagation
				|| level == OptimizationLevel.Optimized);

		ConditionMap result = null;
		for (ColumnRef key : keySet()) {
			ConditionValue value = get(key);
			ConditionValue other = (map != null && map
					.containsKey(key)) ? map.get(key) : null;

			ConditionValue merged = value.orWith(other, level, optimizer,
					dialect);
			if (merged == null) {
				continue;
			}

			Combinator comb;
			if (map == null || !map.containsKey(key)) {
				comb = mergeCombinators(Combinator.OR,
						getCombinator(key));
			} else {
				// A shared column merges both combinators with AND added. AND with AND stays AND,
				// while OR with OR becomes MIXED.
				Combinator combA = getCombinator(key);
				Combinator combB = map.getCombinator(key);
				comb = mergeCombinators(Combinator.AND,
						mergeCombinators(combA, combB));
			}

			if (result == null) {
				result = new ConditionMap(key, merged, dialect, comb);
			} else {
				result.addEntry(key, merged, comb);
			}
		}

		if (map != null) {
			for (ColumnRef key : map.keySet()) {
				if (containsKey(key)) {
					continue;
				}

				ConditionValue value = map.get(key);
				Combinator comb = mergeCombinators(Combinator.OR,
						map.getCombinator(key));
				value = value.orWith(null, level, optimizer, dialect);
				if (value == null) {
					continue;
				}
				if (result == null) {
					result = new ConditionMap(key, value, dialect, comb);
				} else {
					result.addEntry(key, value, comb);
				}
			}
		}

		return result;
	}

	/**
	 * Simplifies each condition and drops those that become null. Returns null when every
	 * condition drops.
	 */
	public ConditionMap optimize(OptimizationLevel level,
			OptimizerContext optimizer) throws Exception {
		ConditionMap result = null;
		for (ColumnRef key : keySet()) {
			ConditionValue value = get(key);
			value = value.simplify(level, optimizer, dialect);
			if (value == null) {
				continue;
			}

			Combinator comb = getCombinator(key);
			if (result == null) {
				result = new ConditionMap(key, value, dialect, comb);
			} else {
				result.addEntry(key, value, comb);
			}
		}

		return result;
	}

	/**
	 * Sets the index on every condition column and every assignment's left column whose name
	 * matches the table reference's name.
	 */
	public void setColumnIndex(TableRef table, int index)
			throws Exception {
		for (ConditionValue value : values()) {
			ColumnRef l = value.getColumn();
			if (ColumnUtils.sameName(l.getName(), table.getName())) {
				l.setIndex(index);
			}

			Iterator<ExpressionList<Assignment>> lists = value.iterator();
			while (lists.hasNext()) {
				for (Assignment a : lists.next()) {
					ColumnRef r = a.getLeft();
					if (ColumnUtils
							.sameName(r.getName(), table.getName())) {
						r.setIndex(index);
					}
				}
			}
		}
	}

	/**
	 * Entries that are non-empty but prune to null are removed from this map in place; empty
	 * entries are kept. Returns null instead of an empty map when every entry would go.
	 */
	public ConditionMap removeEmpty(OptimizationLevel level) {
		List<ColumnRef> empty = null;
		for (ColumnRef key : keySet()) {
			ConditionValue value = get(key);
			if (value.size() > 0 && value.prune(level) == null) {
				if (empty == null) {
					empty = new ArrayList<ColumnRef>();
				}
				empty.add(key);
			}
		}

		if (empty == null) {
			return this;
		}

		if (empty.size() == size()) {
			return null;
		}

		// Removal happens after the keySet loop, because removing while iterating would break that
		// iteration.
		for (ColumnRef key : empty) {
			remove(key);
		}
		return this;
	}

	public CompileContext getDialect() {
		return dialect;
	}

	enum Combinator {
		AND, OR, MIXED, NULL
	}
}
