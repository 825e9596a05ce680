package IxriZa;

import java.util.Vector;

/**
 * The options a command takes, in the order added.
 */
public class OptionGroup {

    private final Vector<Option> options = new Vector<>();

    public OptionGroup addOption(Option option) {
        options.add(option);
        return this;
    }

    /**
     * The group's own list, not a copy.
     */
    public Vector<Option> getOptions() {
        return options;
    }
}
