package IxriZa;

/**
 * StringUtil under the name its callers use.
 */
public class StringUtils extends StringUtil {
}
