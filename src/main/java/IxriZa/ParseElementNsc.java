package IxriZa;

import java.util.Set;

/**
 * An element of the script dialect; none of its keywords occurs in the built-in scripts.
 */
class ParseElementNsc extends ParseElement {

    static final Set<String> KEYWORDS = Set.of();

    ParseElementNsc(ParseContext context) {
        super(context);
    }
}
