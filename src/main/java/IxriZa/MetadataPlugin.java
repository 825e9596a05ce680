package IxriZa;

/**
 * Result handler that also takes an initialization context and reports a source name.
 */
public interface MetadataPlugin extends ResultHandler {
	void initialize(Context context) throws ParseException2;

	String getSourceName();
}
