package IxriZa;

abstract class ConditionalFlagType extends BaseType {
	private boolean flag;

	/**
	 * The flag given here is exactly what isNullable reports.
	 */
	public ConditionalFlagType(String name, int id, boolean flag) {
		super(name, id, 1, 1);
		this.flag = flag;
	}

	@Override
	public boolean isDeterministic() {
		return true;
	}

	@Override
	public boolean isNullable() {
		return flag;
	}

}
