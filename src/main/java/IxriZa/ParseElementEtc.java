package IxriZa;

import java.util.Set;

/**
 * An element of the script dialect; none of its keywords occurs in the built-in scripts.
 */
class ParseElementEtc extends ParseElement {

    static final Set<String> KEYWORDS = Set.of();

    ParseElementEtc(ParseContext context) {
        super(context);
    }
}
