package IxriZa;

import java.util.Set;

/**
 * An element of the script dialect; none of its keywords occurs in the built-in scripts.
 */
class ParseElementXvc extends ParseElement {

    static final Set<String> KEYWORDS = Set.of();

    ParseElementXvc(ParseContext context) {
        super(context);
    }
}
