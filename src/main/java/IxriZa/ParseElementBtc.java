package IxriZa;

import java.util.Set;

/**
 * An element of the script dialect; none of its keywords occurs in the built-in scripts.
 */
class ParseElementBtc extends ParseElement {

    static final Set<String> KEYWORDS = Set.of();

    ParseElementBtc(ParseContext context) {
        super(context);
    }
}
