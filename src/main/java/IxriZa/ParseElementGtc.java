package IxriZa;

import java.util.Set;

/**
 * The element for the script tag, which holds a whole script.
 */
class ParseElementGtc extends ParseElement {

    static final Set<String> KEYWORDS = Set.of("script");

    ParseElementGtc(ParseContext context) {
        super(context);
    }
}
