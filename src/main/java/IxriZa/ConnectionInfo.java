package IxriZa;

import java.util.Locale;
import java.util.TreeMap;

/**
 * The options of one connection (Url, User, APIToken, Password, Database, ...), with the values
 * the driver derives from them (_url, _database, _localtime, _version) and a metadata cache.
 * Option names are matched without regard to case.
 */
public class ConnectionInfo {

    private final TreeMap<String, String> properties = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final MetadataCache metadataCache = new MetadataCache();
    private final TypeProperties typeProperties = new TypeProperties();

    public String getProperty(String name) {
        return properties.get(name);
    }

    public void setProperty(String name, String value) {
        properties.put(name, value);
    }

    public boolean getBoolean(String name, boolean defaultValue) {
        return StringUtil.toBoolean(getProperty(name), defaultValue);
    }

    public MetadataCache getMetadataCache() {
        return metadataCache;
    }

    public TypeProperties getTypeProperties() {
        return typeProperties;
    }

    public ConnectionInfo getSettings() {
        return this;
    }

    public Locale getLocale() {
        return Locale.getDefault();
    }
}
