package IxriZa;

import java.util.Map;
import java.util.Properties;

/**
 * A set of named options, read from "Name=Value" settings; load takes several separated by ";".
 * Made from one setting, it also stands for that setting: "Name=Value" sets the option, and a bare
 * "Name" is a query for it, which leaves the set empty.
 */
public class OptionSet extends Properties {

    private boolean enabled;
    private String name;

    public OptionSet(Properties defaults) {
        super(defaults);
    }

    static OptionSet fromSetting(String setting) {
        OptionSet options = new OptionSet(null);
        int eq = setting.indexOf('=');
        options.name = (eq < 0 ? setting : setting.substring(0, eq)).trim();
        if (eq >= 0) {
            options.applySetting(setting);
        }
        return options;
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

    /**
     * True when the setting or query it was made from names the option.
     */
    boolean has(String option) {
        return name != null && name.equalsIgnoreCase(option);
    }

    /**
     * The setting's value as a flag: "true" or "1".
     */
    boolean getFlag() {
        String value = getProperty(name);
        return Boolean.parseBoolean(value) || "1".equals(value);
    }

    /**
     * Applies the setting to store and returns "", or answers a query from it ("" when unset).
     */
    String applyTo(Map<String, String> store) {
        if (isEmpty()) {
            return store.getOrDefault(name.toLowerCase(), "");
        }
        store.put(name.toLowerCase(), getProperty(name));
        return "";
    }
}
