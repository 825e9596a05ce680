package IxriZa;

import java.util.HashMap;
import java.util.Map;

/**
 * The RSA and crypto-API settings (UsePSS, UseOAEP, OAEP hashes, ...): set and queried by name,
 * or through the typed setters.
 */
class CryptoOptions {
    final Object source;
    final Object target;
    private final Map<String, String> values = new HashMap<>();

    CryptoOptions(Object source, Object target) {
        this.source = source;
        this.target = target;
    }

    void setFlag(boolean flag) {
        values.put("flag", String.valueOf(flag));
    }

    void setAlgorithm(String name) {
        values.put("algorithm", name);
    }

    void setHashAlgorithm(String name) {
        values.put("hashalgorithm", name);
    }

    void setUsePss(boolean flag) {
        values.put("usepss", String.valueOf(flag));
    }

    String handle(OptionSet options) {
        return options.applyTo(values);
    }
}
