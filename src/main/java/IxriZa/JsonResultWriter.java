package IxriZa;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class JsonResultWriter implements MetadataPlugin, MetadataProcessor {
	private Context context;
	private HashMap mapping;

	@Override
	public void initialize(Context context) throws ParseException2 {
		this.context = context;
		// One mapping is shared by every emitted row: a single JSON column at index 0.
		mapping = new HashMap();
		mapping.put("JSON", 0);
	}

	@Override
	public String getSourceName() {
		return null;
	}

	@Override
	public void processRows(ArrayList<Row> rows) throws ParseException2 {
	}

	/**
	 * The context's input row is reused and re-emitted, with the "json" value as its only column.
	 */
	@Override
	public void processRow(Row row) throws ParseException2 {
		HashMap values = new HashMap();
		values.put("JSON", row.get("json"));
		Row out = context.currentRow();
		out.setColumnMap(mapping);
		out.setValues(values);
		context.emitRow();
	}

	@Override
	public void complete(Context context) throws ParseException2 {

	}

}
