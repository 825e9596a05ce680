package IxriZa;

import java.util.Set;

/**
 * An element of the script dialect; none of its keywords occurs in the built-in scripts.
 */
class ParseElementHsc extends ParseElement {

    static final Set<String> KEYWORDS = Set.of();

    ParseElementHsc(ParseContext context) {
        super(context);
    }
}
