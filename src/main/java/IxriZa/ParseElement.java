package IxriZa;

/**
 * The element built for a script tag; KeywordElementFactory picks its class by the tag's keyword.
 */
public abstract class ParseElement {

    protected final ParseContext context;

    protected ParseElement(ParseContext context) {
        this.context = context;
    }
}
