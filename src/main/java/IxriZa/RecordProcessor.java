package IxriZa;

import java.util.List;

/**
 * Two overloads; the second also receives a list of rows.
 */
public interface RecordProcessor {
	int process(RecordSource recordSource, ProcessContext context) throws Exception;

	int process(RecordSource recordSource, ProcessContext context, List<Row> rows) throws Exception;
}
