package IxriZa;

class CloudSqlDriverInfo extends DriverInfo {

	/**
	 * Each call returns a new instance of this same descriptor type.
	 */
	@Override
	public DriverDescriptor newFactory() {
		return new CloudSqlDriverInfo();
	}

	@Override
	public String getDriverClassName() {
		return "com.google.cloud.sql.Driver";
	}
}
