package IxriZa;

/**
 * Both values are passed unchanged to BasicPair.
 */
public class ObjectPair extends BasicPair implements Tuple {

	/**
	 * Constructor.
	 * @param aValue1 Value 1.
	 * @param aValue2 Value 2.
	 */
	public ObjectPair(Object aValue1, Object aValue2) {
		super(aValue1, aValue2);
	}

}
