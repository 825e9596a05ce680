package IxriZa;

/**
 * The element for a keyword registered in ElementRegistry.
 */
class ParseElementGeneric extends ParseElement {
    ParseElementGeneric(ParseContext context) {
        super(context);
    }
}
