package IxriZa;

import java.util.Set;

/**
 * An element of the script dialect; none of its keywords occurs in the built-in scripts.
 */
class ParseElementFvc extends ParseElement {

    static final Set<String> KEYWORDS = Set.of();

    ParseElementFvc(ParseContext context) {
        super(context);
    }
}
