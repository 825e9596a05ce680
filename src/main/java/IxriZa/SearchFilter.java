package IxriZa;

import java.util.ArrayList;

public class SearchFilter {

	/**
	 * Each entry is either a three-element list [field, operator, value] or an operator string
	 * "&", "|" or "!" placed before its operands, so the list reads in prefix order.
	 */
	private ArrayList<Object> terms = new ArrayList<Object>();

	/**
	 * Add filter.
	 * @param aField Field.
	 * @param aOperator Operator.
	 * @param aValue Value.
	 */
	public void add(String aField, String aOperator, Object aValue) {
		ArrayList<Object> tValues = new ArrayList<Object>();
		tValues.add(aField);
		tValues.add(aOperator);
		tValues.add(aValue);
		terms.add(tValues);
	}

	private void addAll(SearchFilter aValues) {
		for (int i = 0; i < aValues.terms.size(); i++) {
			// Term lists are shared by reference with the source filter, not copied.
			terms.add(aValues.terms.get(i));
		}
	}

	/**
	 * Adds the terms of a filter as one operand: terms side by side are ANDed, so an "&" goes
	 * before each but the last of them.
	 */
	private void addOperand(SearchFilter aValues) {
		int tOperands = 0;
		for (Object tTerm : aValues.terms) {
			// A term adds an operand, "&" and "|" join two into one, "!" keeps the count.
			tOperands += tTerm instanceof ArrayList ? 1 : "!".equals(tTerm) ? 0 : -1;
		}
		for (int i = 1; i < tOperands; i++) {
			terms.add("&");
		}
		addAll(aValues);
	}

	/**
	 * Retrieve values.
	 * @param aField Field.
	 * @return Values.
	 */
	public Object[] getValues(String aField) {
		Object[] rValues = null;
		// Only a filter holding exactly one plain term yields values; any combined filter returns
		// null.
		if (terms.size() == 1 && terms.get(0) instanceof ArrayList) {
			@SuppressWarnings("unchecked")
			ArrayList<Object> tValues = (ArrayList<Object>) terms.get(0);
			if (StringUtil.isSame((String) tValues.get(0), aField)) {
				String tOperator = (String) tValues.get(1);
				// "=" gives a one-element array and "in" expects an ArrayList value and spreads
				// it. Any other operator returns null.
				if (tOperator.equals("=")) {
					rValues = new Object[] { tValues.get(2) };
				} else if (tOperator.equals("in")) {
					@SuppressWarnings("unchecked")
					ArrayList<Object> tIdValues = (ArrayList<Object>) tValues.get(2);
					rValues = tIdValues.toArray(new Object[tIdValues.size()]);
				}
			}
		}
		return rValues;
	}

	/**
	 * Combine filters.
	 * @param aFilter1 Filter 1.
	 * @param aFilter2 Filter 2.
	 * @return Combined filter.
	 */
	public static SearchFilter and(SearchFilter aFilter1, SearchFilter aFilter2) {
		// If one side is null, the other filter itself is returned, not a copy; both null gives
		// null.
		SearchFilter rFilter = null;
		if (aFilter1 == null) {
			rFilter = aFilter2;
		} else if (aFilter2 == null) {
			rFilter = aFilter1;
		} else {
			rFilter = new SearchFilter();
			// The prefix goes before both operands, e.g. "&", [a,=,1], [b,=,2].
			rFilter.terms.add("&");
			rFilter.addAll(aFilter1);
			rFilter.addAll(aFilter2);
		}
		return rFilter;
	}

	/**
	 * Combine filters.
	 * @param aFilter1 Filter 1.
	 * @param aFilter2 Filter 2.
	 * @return Combined filter.
	 */
	public static SearchFilter or(SearchFilter aFilter1, SearchFilter aFilter2) {
		SearchFilter rFilter = null;
		// Unlike and(), a null on either side makes the result null.
		if (aFilter1 != null && aFilter2 != null) {
			rFilter = new SearchFilter();
			rFilter.terms.add("|");
			rFilter.addOperand(aFilter1);
			rFilter.addOperand(aFilter2);
		}
		return rFilter;
	}

	/**
	 * Return inverted filter.
	 * @return Inverted filter.
	 */
	public SearchFilter not() {
		SearchFilter rFilter = new SearchFilter();
		rFilter.terms.add("!");
		rFilter.addOperand(this);
		return rFilter;
	}

	/**
	 * Write filter to row.
	 * @param aRow Row.
	 * @throws ParseException2 Thrown, if the filter could not be written.
	 */
	public void write(Row aRow) throws ParseException2 {
		boolean tLocaltime = StringUtil.toBoolean(aRow.get("localtime"), true);
		PathWriter tWriter = new PathWriter(tLocaltime);
		tWriter.setBase("/array/data/");
		for (int i = 0; i < terms.size(); i++) {
			// Each term gets its own indexed path, value[0], value[1] and so on, keeping the
			// prefix order.
			tWriter.put("/array/data/value[" + i + "]", terms.get(i));
		}
		tWriter.writeTo(aRow, "querypaths", "queryvalues");
	}

}
