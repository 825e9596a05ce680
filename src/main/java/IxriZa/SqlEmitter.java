package IxriZa;

import java.util.HashMap;

/**
 * Callback interface for emitting SQL pieces: options, columns, values, text and index references,
 * followed by a flush.
 */
public interface SqlEmitter {
	void emitOption(String name, String value, boolean flag) throws Exception;

	void emitColumns(String schema, String table, String alias, boolean[] flags, StringBuilder buffer, Result[] results, HashMap<String, String> mapping);

	void emitValue(String name, String type, Object value) throws Exception;

	void emitText(String text) throws Exception;

	void flush() throws Exception;

	void emitIndex(String name, int index, boolean[] flags);
}
