package IxriZa;

import java.util.Set;

/**
 * An element of the script dialect; none of its keywords occurs in the built-in scripts.
 */
class ParseElementBsc extends ParseElement {

    static final Set<String> KEYWORDS = Set.of();

    ParseElementBsc(ParseContext context) {
        super(context);
    }
}
