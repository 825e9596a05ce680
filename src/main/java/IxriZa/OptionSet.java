package IxriZa;

import java.util.Properties;

/**
 * A set of named options, read from "Name=Value" settings; load takes several separated by ";".
 */
public class OptionSet extends Properties {

    private boolean enabled;

    public OptionSet(Properties defaults) {
        super(defaults);
    }

    /**
     * Whether the set is in use; close ends that and drops the options.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void applySetting(String setting) {
        int eq = setting.indexOf('=');
        setProperty(setting.substring(0, eq).trim(), setting.substring(eq + 1).trim());
    }

    public void load(String settings) {
        for (String setting : settings.split(";")) {
            if (!setting.isBlank()) {
                applySetting(setting);
            }
        }
    }

    public void close() {
        enabled = false;
        clear();
    }
}
