package IxriZa;

/**
 * A command-line option for HelpFormatter: a short name (-x) and/or a long name (--name), whether
 * it takes an argument and the argument's name, and a description.
 */
public class Option {

    private final String opt;
    private final String longOpt;
    private final boolean hasArg;
    private final String argName;
    private final String description;

    /**
     * opt or longOpt may be null, not both; argName may be null for an unnamed argument.
     */
    public Option(String opt, String longOpt, boolean hasArg, String argName, String description) {
        this.opt = opt;
        this.longOpt = longOpt;
        this.hasArg = hasArg;
        this.argName = argName;
        this.description = description;
    }

    public String getOpt() {
        return opt;
    }

    public String getLongOpt() {
        return longOpt;
    }

    public boolean hasLongOpt() {
        return longOpt != null;
    }

    public boolean hasArg() {
        return hasArg;
    }

    public boolean hasArgName() {
        return argName != null && !argName.isEmpty();
    }

    public String getArgName() {
        return argName;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The short name, else the long name.
     */
    public String getKey() {
        return opt != null ? opt : longOpt;
    }
}
