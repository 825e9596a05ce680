package IxriZa;

abstract class ConditionalFlagType extends BaseType {
	private boolean nullable;

	/**
	 * The flag given here is exactly what isNullable reports.
	 */
	public ConditionalFlagType(String name, int type, boolean nullable) {
		super(name, type, 1, 1);
		this.nullable = nullable;
	}

	@Override
	public boolean isDeterministic() {
		return true;
	}

	@Override
	public boolean isNullable() {
		return nullable;
	}

}
