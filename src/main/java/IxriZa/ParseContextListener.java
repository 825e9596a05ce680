package IxriZa;

/**
 * An element told when an element is built for one of its child tags.
 */
public interface ParseContextListener {
    void onElement(ParseContext context);
}
