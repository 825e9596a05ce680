package IxriZa;

/**
 * Interface for a value sink.
 */
public interface ValueSink {

	/**
	 * Put text to sink.
	 * @param aElement Element.
	 * @param aRow Row.
	 * @param aValue Value.
	 */
	public void putText(String aElement, int aRow, String aValue);

	/**
	 * Append text to sink.
	 * @param aElement Element.
	 * @param aRow Row.
	 * @param aValue Value.
	 */
	public void appendText(String aElement, int aRow, String aValue);

	/**
	 * Replace text of element.
	 * @param aElement Element.
	 * @param aRow Row.
	 * @param aValue Value.
	 */
	public void replaceText(String aElement, int aRow, String aValue);

	/**
	 * Put flag values to sink.
	 * @param aElement Element.
	 * @param aRow Row.
	 * @param aMultiValues Values.
	 */
	public void putFlags(String aElement, int aRow, boolean[] aMultiValues);

	/**
	 * Put bytes to sink.
	 * @param aElement Element.
	 * @param aValue Value.
	 * @param aRow Row.
	 * @param aBytesPerLine Number.
	 */
	public void putBytes(String aElement, byte[] aValue, int aRow, int aBytesPerLine);

	/**
	 * Append bytes to sink.
	 * @param aElement Element.
	 * @param aValue Value.
	 * @param aRow Row.
	 * @param aPosition Number.
	 */
	public void appendBytes(String aElement, byte[] aValue, int aRow, int aPosition);

	/**
	 * Put object value.
	 * @param aRow Row.
	 * @param aRecordPath Record path.
	 */
	public void putObject(Object aRow, String aRecordPath);

}
