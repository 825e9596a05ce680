package IxriZa;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Null-safe text helpers. StringUtils is the same class under its other name.
 */
public class StringUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public static boolean isSame(String a, String b) {
        return equalsIgnoreCase(a, b);
    }

    public static boolean isEqual(String a, String b) {
        return equalsIgnoreCase(a, b);
    }

    public static boolean isNullOrEmpty(String s) {
        return isEmpty(s);
    }

    /**
     * True when an item of the array equals the text.
     */
    public static boolean contains(String[] items, String s, boolean ignoreCase) {
        for (String item : items) {
            if (ignoreCase ? equalsIgnoreCase(item, s) : item.equals(s)) {
                return true;
            }
        }
        return false;
    }

    public static boolean startsWith(String s, String prefix, boolean ignoreCase) {
        return s != null && prefix != null && s.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
    }

    /**
     * True when the text contains any of the phrases in the ", "-separated list.
     */
    public static boolean containsAny(String s, String list, boolean ignoreCase) {
        if (s == null || list == null) {
            return false;
        }
        String text = ignoreCase ? s.toLowerCase(Locale.ROOT) : s;
        for (String phrase : list.split(", ")) {
            if (text.contains(ignoreCase ? phrase.toLowerCase(Locale.ROOT) : phrase)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Splits on the separator taken literally; null gives one null part.
     */
    public static String[] split(String s, String separator) {
        return s == null ? new String[]{null} : s.split(Pattern.quote(separator), -1);
    }

    public static String[] split(String s, char separator) {
        return split(s, String.valueOf(separator));
    }

    public static String[] splitOnChar(String s, char separator) {
        return split(s, separator);
    }

    public static List<String> toList(String[] parts) {
        return new ArrayList<>(Arrays.asList(parts));
    }

    public static String removeTrailing(String s, String suffix) {
        return s != null && s.endsWith(suffix) ? s.substring(0, s.length() - suffix.length()) : s;
    }

    /**
     * "https://mydb.odoo.com/web" gives "mydb.odoo.com/web".
     */
    public static String removeProtocol(String url) {
        int i = url.indexOf("://");
        return i < 0 ? url : url.substring(i + 3);
    }

    public static String replaceRegex(String s, String regex, String replacement) {
        return s == null ? null : s.replaceAll(regex, replacement);
    }

    public static String defaultIfEmpty(String s, String defaultValue) {
        return isEmpty(s) ? defaultValue : s;
    }

    public static String firstNonEmpty(String a, String b) {
        return isEmpty(a) ? b : a;
    }

    public static String toLowerCase(String s) {
        return s == null ? null : s.toLowerCase(Locale.ROOT);
    }

    public static boolean toBoolean(String s, boolean defaultValue) {
        if (isEmpty(s)) {
            return defaultValue;
        }
        if (s.equalsIgnoreCase("true") || s.equals("1") || s.equalsIgnoreCase("yes")) {
            return true;
        }
        if (s.equalsIgnoreCase("false") || s.equals("0") || s.equalsIgnoreCase("no")) {
            return false;
        }
        return defaultValue;
    }

    public static boolean parseBoolean(String s, boolean defaultValue) {
        return toBoolean(s, defaultValue);
    }

    public static String fromBoolean(boolean b) {
        return b ? "true" : "false";
    }

    public static int toInt(String s, int defaultValue) {
        return isInteger(s) ? Integer.parseInt(s.trim()) : defaultValue;
    }

    public static boolean isInteger(String s) {
        return s != null && s.trim().matches("[-+]?\\d{1,9}");
    }

    public static String valueOf(int i) {
        return Integer.toString(i);
    }

    public static double parseDouble(String s, double defaultValue) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    public static String formatDouble(double d) {
        return new DecimalFormat("0.0###############", DecimalFormatSymbols.getInstance(Locale.ROOT)).format(d);
    }

    /**
     * Reads the number in the locale, and also with a "." decimal point, so "19.0" is read in every
     * locale; text that is not wholly a number gives the default.
     */
    public static float parseFloat(String s, float defaultValue, Locale locale) {
        if (isEmpty(s)) {
            return defaultValue;
        }
        for (Locale l : new Locale[]{Locale.ROOT, locale == null ? Locale.ROOT : locale}) {
            ParsePosition pos = new ParsePosition(0);
            Number n = NumberFormat.getInstance(l).parse(s.trim(), pos);
            if (n != null && pos.getIndex() == s.trim().length()) {
                return n.floatValue();
            }
        }
        return defaultValue;
    }

    /**
     * The major.minor number of a server version ("saas~17.4+e" gives 17.4), or the default.
     */
    public static float parseVersion(String version, float defaultValue, Locale locale) {
        return parseFloat(replaceRegex(version, "(?:.*~)?([0-9]+(?:\\.[0-9]+)?)(?:[-+].*)?$", "$1"), defaultValue, locale);
    }

    /**
     * Formats with MessageFormat: "{0}" is the first argument.
     */
    public static String format(String pattern, Object... args) {
        return MessageFormat.format(pattern, args);
    }

    public static String[] getKeys(Hashtable table) {
        return (String[]) table.keySet().toArray(new String[0]);
    }

    /**
     * The names of a column map (name to index), by index when asked, else as the map gives them.
     */
    public static String[] keysOf(HashMap<String, Integer> columns, boolean byIndex) {
        List<String> names = new ArrayList<>(columns.keySet());
        if (byIndex) {
            names.sort(Comparator.comparing(columns::get));
        }
        return names.toArray(new String[0]);
    }

    /**
     * Copies the values of one row into another, after emptying the target when asked.
     */
    public static void copyRow(MetadataRow from, MetadataRow to, boolean clear) {
        if (clear) {
            to.getValues().clear();
        }
        to.getValues().putAll(from.getValues());
    }

    /**
     * Sorts rows by the value of one column, without regard to case; rows without it come first.
     */
    public static void sort(MetadataRow[] rows, String column) {
        Arrays.sort(rows, Comparator.comparing((MetadataRow r) -> r.getValue(column), Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER)));
    }

    public static String getMessage(Exception e) {
        return ErrorFactory.getMessage(e);
    }

    public static String getSourceName(Object source) {
        return source.getClass().getSimpleName();
    }

    /**
     * The call of the context's function of that name with the argument.
     */
    public static DatasourceFunction createFunction(String name, FunctionContext context, String argument) throws ParseException2 {
        java.util.function.Function<String, DatasourceFunction> function = context.functions.get(name);
        if (function == null) {
            throw ErrorFactory.create(ErrorCategory.DATA_SOURCE, "Unknown function: {0}", name);
        }
        return function.apply(argument);
    }

    public static String tableToString(Table table) {
        return table == null ? null : table.getName();
    }

    public static String getSortOrder(OrderItem item, boolean lowerCase) {
        String order = item.isDescending() ? "DESC" : "ASC";
        return lowerCase ? order.toLowerCase(Locale.ROOT) : order;
    }
}
