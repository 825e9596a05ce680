package IxriZa;

import java.util.Vector;

/**
 * One tag of a script as it is parsed: its qualified name (prefix:keyword), its attributes, its
 * parent's context, and the element built for it.
 */
public class ParseContext {

    public ParseElement element;
    public Vector<ParseAttribute> attributes = new Vector<>();
    private final ParseContext parent;
    private final String name;

    public ParseContext(ParseContext parent, String name) {
        this.parent = parent;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * The name without its prefix.
     */
    public String getKeyword() {
        return name.substring(name.indexOf(':') + 1);
    }

    public ParseContext getParent() {
        return parent;
    }
}
