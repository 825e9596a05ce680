package IxriZa;

import java.util.List;

public class LagFunction extends WindowFunction {
	private int offset;
	private Object lastValue = null;
	private boolean initialized;
	private boolean ignoreNulls;
	private Object defaultValue;

	public LagFunction(SessionContext session, RangeVariable range,
	        CompileContext context) {
		super(session, range, context);
		// Set only when the select has options and its "ignore_nulls" entry is true.
		ignoreNulls = (((Select) session).getOptions()) != null && Boolean.TRUE.equals(((Select)session).getOptions().get("ignore_nulls"));
	}

	private void initializeArguments(List<Operand> arguments) throws Exception {
		if (initialized) {
			return;
		}

		// With no arguments the offset is 1, and 1 is also the default handed to toInt. Zero is
		// accepted; negative offsets raise error 393217.
		offset = (arguments == null || arguments.size() < 1) ? 1
				: getConverter().toInt(arguments.get(0).getValue(), 1);

		if (offset < 0) {
			throw ErrorFactory
			        .toException(new ErrorBuilder(
			                        393217,
			                        "Offset parameter for LAG function cannot be a negative value."));
		}

		// The optional second argument is evaluated and converted to the result type. It is passed
		// along with every value, and is null when absent.
		defaultValue = (
		        arguments == null || arguments.size() < 2) ? null : getConverter()
		        .convert(arguments.get(1).getValue(), getResultType(),
		                getRange().getScale() != null ? getRange().getScale() : 0, null);
		// In a framed select this stays false, so the arguments are read again on every row.
		initialized = !getSelect().isFramed();
	}

	/**
	 * With ignoreNulls, a null is replaced by the last non-null value seen, which is null before
	 * any. Otherwise values pass through unchanged.
	 */
	private Object rememberValue(Object value) {
		// ignore nulls
		if (ignoreNulls) {
			if (value == null) {
				return lastValue;
			}
			lastValue = value;
		}
		return value;
	}

	@Override
	protected WindowState getRow(ValueList values, int pos,
	        boolean frame) {
		// A position past the end yields an empty NullWindowState instead of reading the list.
		return values.size() <= pos ? 
				new NullWindowState(
				null) : (WindowState) values.getItem(pos);
	}

	@Override
	public void checkArguments(String name, Expression scope, Expression option,
	        Expression argument, boolean orderBy) throws Exception {
		if (argument == null) {
			reportMissingArgument(name);
		}
		if (orderBy) {
			reportOrderBy(name);
		}
		if (getSelect().isRestricted()) {
			reportRestricted(name);
		}
	}

	@Override
	protected Operand visitRow(WindowState state, Operand operand)
	        throws Exception {
		Select select = getSelect();
		initializeArguments(select.getWindowArgs());

		// Clearing here keeps a remembered value from crossing into the next partition.
		if (select.isResetOnPartition()) {
			lastValue = null;
		}

		if (getSelect().isFramed()) {
			((NullWindowState) state).setValueInFrame(
					rememberValue(operand.getValue()), offset, defaultValue);
		} else {
			((NullWindowState) state).setValue(
					rememberValue(operand.getValue()), offset, defaultValue);
		}
		return state;
	}

	@Override
	public boolean isSliding() {
		return false;
	}

	@Override
	public boolean isAggregate() {
		return false;
	}

}
