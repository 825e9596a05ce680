package IxriZa;

import java.util.HashMap;
import java.util.Map;

/**
 * The base of the crypto handlers: config("Name") queries a setting and config("Name=Value") sets
 * it, through formatOption, which by default keeps the settings here.
 */
class BaseCryptoHandler {
    final Object source;
    final Object target;
    private final Map<String, String> settings = new HashMap<>();

    BaseCryptoHandler(Object source, Object target) {
        this.source = source;
        this.target = target;
    }

    public String config(String setting) throws SshException {
        return formatOption(OptionSet.fromSetting(setting));
    }

    protected String formatOption(OptionSet options) throws SshException {
        return options.applyTo(settings);
    }

    /** Whether large data goes through a temporary file instead of memory. */
    protected boolean useTempFile() {
        return false;
    }

    public String getName() {
        return getBaseName();
    }

    public String getBaseName() {
        return getClass().getSimpleName();
    }
}
