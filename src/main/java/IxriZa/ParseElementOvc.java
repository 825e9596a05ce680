package IxriZa;

import java.util.Set;

/**
 * An element of the script dialect; none of its keywords occurs in the built-in scripts.
 */
class ParseElementOvc extends ParseElement {

    static final Set<String> KEYWORDS = Set.of();

    ParseElementOvc(ParseContext context) {
        super(context);
    }
}
