package IxriZa;

/**
 * An attribute of a script tag.
 */
public class ParseAttribute {

    private final String name;
    public final String value;

    public ParseAttribute(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }
}
