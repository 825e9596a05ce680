package IxriZa;

/**
 * TypeConverter under the name its callers use.
 */
public class ValueConverter extends TypeConverter {
}
