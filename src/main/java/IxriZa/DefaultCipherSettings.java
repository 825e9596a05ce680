package IxriZa;

/**
 * Preset set entirely in the constructor; kind is assigned after configure runs.
 */
class DefaultCipherSettings extends ConfigurableType
{
	public DefaultCipherSettings()
	{
		configure(9, 6, false);
		kind = 3;
	}
}
