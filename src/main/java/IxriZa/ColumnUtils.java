package IxriZa;

/**
 * Questions about column names.
 */
public final class ColumnUtils {

    /**
     * Whether two identifiers name the same thing: quotes and brackets aside, case ignored.
     */
    public static boolean sameName(String a, String b) {
        return a != null && b != null && bare(a).equalsIgnoreCase(bare(b));
    }

    private static String bare(String name) {
        return name.replaceAll("^[\"`\\[](.*)[\"`\\]]$", "$1");
    }
}
