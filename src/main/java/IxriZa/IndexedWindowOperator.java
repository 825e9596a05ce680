package IxriZa;

public class IndexedWindowOperator extends WindowFunctionBase {
	public IndexedWindowOperator(SessionContext session, RangeVariable range, CompileContext context) {
		super(session, range, context, true);
	}

	@Override
	protected WindowState getRow(ValueList states, int index, boolean framed) {
		// Indexes past the end of states yield a new empty state instead of an index error.
		return states.size() <= index ? new EmptyWindowState() : (WindowState)states.getItem(index);
	}
}
