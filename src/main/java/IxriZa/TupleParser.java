package IxriZa;

/**
 * Splits one line of text into fields.
 */
public interface TupleParser {

	String[] splitFields(String text, String delimiter, String qualifier);
}
