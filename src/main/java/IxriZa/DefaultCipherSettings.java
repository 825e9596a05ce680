package IxriZa;

/**
 * Preset set entirely in the constructor; algorithm is assigned after configure runs.
 */
class DefaultCipherSettings extends ConfigurableType
{
	public DefaultCipherSettings()
	{
		configure(9, 6, false);
		kind = 3;
	}
}
