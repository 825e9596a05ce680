package IxriZa;

import java.sql.Types;
import java.util.List;

/**
 * Presents one bound row as an execution state. next succeeds once after bindRow or moveTo(-1).
 */
class SingleRowState implements ExecutionState {

	private RangeVariable[] columns;

	private Operand[] values;

	private KeyColumn[] keys;

	private boolean reverse;

	public static KeyColumn newKey(Operand op) {
		KeyColumn col = ColumnFactory.create(true, "", null, new int[] { 1 },
				new int[] { 1 });
		col.setOperand(op);
		return col;
	}

	/**
	 * Builds one lookup key per column from columnNames, which must hold at least columns.length
	 * entries.
	 */
	public SingleRowState(RangeVariable[] columns, List<String> columnNames,
			boolean aReverseOrder) {
		this.columns = columns;
		values = new Operand[columns.length];
		keys = new KeyColumn[columns.length];
		for (int i = 0; i < columns.length; i++) {
			keys[i] = newKey(new NamedOperand(columnNames.get(i), Types.VARCHAR,
					false));
		}
		reverse = aReverseOrder;
	}

	public void bindRow(Operand aRow) {
		OperandMap map = (OperandMap) aRow.getValue();
		for (int i = 0; i < columns.length; i++) {
			// A missing column gets MAX when reversed and MIN otherwise, so it sorts at the
			// boundary of the ordering.
			if (map.containsKey(keys[i])) {
				values[i] = map.getEntry(keys[i]).getOperand(0);
			} else {
				// the row lacks this column, so a boundary value is used
				values[i] = reverse ? Operands.MAX : Operands.MIN;
			}
		}
		// Resets the cursor so the newly bound row can be read once.
		currentRow = -1;
	}

	private int currentRow = -1;

	@Override
	public boolean isBeforeFirst() throws Exception {
		return currentRow == -1;
	}

	@Override
	public boolean next() throws Exception {
		if (currentRow + 1 > 0) {
			return false;
		}
		currentRow++;
		return true;
	}

	@Override
	public boolean moveTo(int pos) throws Exception {
		// Only rewinding to before the row is supported. Any other position fails.
		if (pos == -1) {
			currentRow = -1;
			return true;
		}
		return false;
	}

	@Override
	public void close() throws Exception {
	}

	@Override
	public RangeVariable[] getColumns() throws Exception {
		return columns;
	}

	@Override
	public Object getValue(int columnIndex) throws Exception {
		// Out-of-range indexes give null rather than an exception.
		if (columnIndex < 0 || columnIndex >= columns.length) {
			return null;
		}
		return values[columnIndex];
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) throws Exception {
		return getValue(columnIndex);
	}

	@Override
	public int getColumnCount() {
		return columns.length;
	}

	@Override
	public int getRowCount() throws Exception {
		return 0;
	}

	@Override
	public void setCancelHandler(CancelHandler handler) {
	}
}
