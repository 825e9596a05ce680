package IxriZa;

/**
 * Defaults: null checks, case sensitivity and trimming are on. All other flags are off.
 */
public class OptionFlags {
    public boolean checkNulls = true;
    public boolean caseSensitive = true;
    public boolean trimValues = true;
    public boolean strict = false;
    public boolean verbose = false;
    public boolean debug = false;
    public boolean useCache = false;
}
