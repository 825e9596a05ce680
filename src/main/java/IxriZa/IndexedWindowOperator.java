package IxriZa;

public class IndexedWindowOperator extends WindowFunctionBase {
	public IndexedWindowOperator(SessionContext session, RangeVariable range, CompileContext comparator) {
		super(session, range, comparator, true);
	}

	@Override
	protected WindowState getRow(ValueList data, int key, boolean isList) {
		// Keys past the end of data yield a new empty state instead of an index error.
		return data.size() <= key ? new EmptyWindowState() : (WindowState)data.getItem(key);
	}
}
