package IxriZa;

/**
 * Converts values between SQL types.
 */
public interface TypeConverter {
    boolean toBoolean(Object value, boolean defaultValue);
}
