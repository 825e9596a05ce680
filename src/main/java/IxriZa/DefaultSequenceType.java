package IxriZa;

class DefaultSequenceType extends AsnType {

	/**
	 * Only the tag is set; encoding and decoding come from AsnType.
	 */
	public DefaultSequenceType() {
		super();
		tag = 161;
	}
}
