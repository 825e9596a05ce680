package IxriZa;

import java.util.Set;

/**
 * The element for the push tag, which pushes an item out.
 */
class ParseElementPush extends ParseElement {

    static final Set<String> KEYWORDS = Set.of("push");

    ParseElementPush(ParseContext context) {
        super(context);
    }
}
