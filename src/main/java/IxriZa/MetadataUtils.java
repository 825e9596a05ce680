package IxriZa;

/**
 * OdooUtils under the name its callers use.
 */
public class MetadataUtils extends OdooUtils {
}
