package IxriZa;

import java.util.Set;

/**
 * The element for the push tag, which pushes an item out.
 */
class ParseElementXuc extends ParseElement {

    static final Set<String> KEYWORDS = Set.of("push");

    ParseElementXuc(ParseContext context) {
        super(context);
    }
}
