package IxriZa;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

/**
 * What the rewrite rules work on: the query, its properties (such as an Offset for paging), the
 * state of each query by identifier, the settings that switch rules on, and the aliases in use.
 */
public class QueryContext {

    private final QueryNode query;
    private final Hashtable<QueryProperty, Object> properties = new Hashtable<>();
    private final Hashtable<QueryIdentifier, Object> states = new Hashtable<>();
    private final Hashtable<String, String> settings = new Hashtable<>();
    private final Set<String> aliases = new HashSet<>();

    public QueryContext(QueryNode query) {
        this.query = query;
    }

    public QueryNode getQuery() {
        return query;
    }

    public Object getProperty(QueryProperty property) {
        return properties.get(property);
    }

    public void setProperty(QueryProperty property, Object value) {
        properties.put(property, value);
    }

    public Object getState(QueryIdentifier identifier) {
        return states.get(identifier);
    }

    public void setState(QueryIdentifier identifier, Object state) {
        states.put(identifier, state);
    }

    public String getSetting(String name) {
        return settings.get(name);
    }

    public void setSetting(String name, String value) {
        settings.put(name, value);
    }

    /**
     * The name itself when no alias of the statement has it yet, else the name with the first
     * free number after it.
     */
    String newAlias(String name) {
        String alias = name;
        for (int i = 1; !aliases.add(alias.toLowerCase()); i++) {
            alias = name + i;
        }
        return alias;
    }
}
