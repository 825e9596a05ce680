package IxriZa;

import java.util.Map;

/**
 * One configuration setting, "Name" (a query) or "Name=Value" (a setting).
 */
class OptionSet {
    final String name;
    final String value;

    OptionSet(String setting) {
        int eq = setting.indexOf('=');
        name = (eq < 0 ? setting : setting.substring(0, eq)).trim();
        value = eq < 0 ? null : setting.substring(eq + 1).trim();
    }

    /** True for a query, which carries no value. */
    boolean isEmpty() {
        return value == null;
    }

    boolean has(String option) {
        return name.equalsIgnoreCase(option);
    }

    boolean getFlag() {
        return Boolean.parseBoolean(value) || "1".equals(value);
    }

    /** Applies the setting to store and returns "", or answers a query from it ("" when unset). */
    String applyTo(Map<String, String> store) {
        if (isEmpty()) {
            return store.getOrDefault(name.toLowerCase(), "");
        }
        store.put(name.toLowerCase(), value);
        return "";
    }
}
