package IxriZa;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * Merges the status and multi-valued columns of two results. getValues is never filled and
 * getErrors is always null.
 */
class CombinedResultJson implements ResultJson {

	private Hashtable<Object, Object> values = new Hashtable<Object, Object>();

	private Hashtable<QueryProperty, List<Object>> multiValues = new Hashtable<QueryProperty, List<Object>>();

	private ResultStatus status = ResultStatus.Complete;

	private boolean storedProcedures;

	private boolean singleConnection;

	CombinedResultJson(ResultJson aResultJson1, ResultJson aResultJson2, boolean aSingleConnection,
			boolean storedProcedures) {

		singleConnection = aSingleConnection;
		this.storedProcedures = storedProcedures;

		combine(aResultJson1, aResultJson2);
	}

	/**
	 * Stored procedures always yield None. A None on either side yields Partial on a single
	 * connection, otherwise None. Otherwise the second status wins, except that Partial followed
	 * by Complete becomes Complete.
	 */
	private void combine(ResultJson aResultJson1, ResultJson aResultJson2) {

		if (storedProcedures) {
			status = ResultStatus.None;
			return;
		}

		ResultStatus result = aResultJson1.getStatus();
		ResultStatus result2 = aResultJson2.getStatus();

		status = result2;

		if (result == ResultStatus.None || result2 == ResultStatus.None) {

			status = singleConnection ? ResultStatus.Partial : ResultStatus.None;

		} else {

			if (result2 == ResultStatus.Complete && result == ResultStatus.Partial) {
				if (multiValues.size() == 0)
					status = ResultStatus.Complete;
			}

		}

		// Multi values are copied only for a Partial result, first from the first result, then
		// from the second.
		if (status == ResultStatus.Partial) {

			Hashtable<QueryProperty, List<Object>> arrays1 = aResultJson1
					.getMultiValues();
			Hashtable<QueryProperty, List<Object>> arrays2 = aResultJson2
					.getMultiValues();

			addMultiValues(arrays1);
			addMultiValues(arrays2);
		}
	}

	/**
	 * Appends the lists per key, keeping order. A null map or a null list adds nothing.
	 */
	private void addMultiValues(Hashtable<QueryProperty, List<Object>> aMultiValues) {

		if (aMultiValues == null)
			return;

		Enumeration<QueryProperty> keys = aMultiValues.keys();

		while (keys.hasMoreElements()) {

			QueryProperty key = keys.nextElement();

			List<Object> arr = null;

			if (multiValues.containsKey(key))
				arr = multiValues.get(key);
			if (arr == null)
				arr = new ArrayList<Object>();

			List<Object> values = aMultiValues.get(key);
			if (values != null) {
				for (Object value : values) {
					arr.add(value);
				}
			}
			multiValues.put(key, arr);
		}
	}

	@Override
	public ResultStatus getStatus() {
		return status;
	}

	@Override
	public List<Object> getErrors() {
		return null;
	}

	@Override
	public Hashtable<QueryProperty, List<Object>> getMultiValues() {
		return multiValues;
	}

	@Override
	public Hashtable<Object, Object> getValues() {
		return values;
	}
}
