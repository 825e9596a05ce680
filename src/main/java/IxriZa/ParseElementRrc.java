package IxriZa;

import java.util.Set;

/**
 * An element of the script dialect; none of its keywords occurs in the built-in scripts.
 */
class ParseElementRrc extends ParseElement {

    static final Set<String> KEYWORDS = Set.of();

    ParseElementRrc(ParseContext context) {
        super(context);
    }
}
