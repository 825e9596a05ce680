package IxriZa;

import java.util.Set;

/**
 * The element for the info tag, which describes a script and its columns.
 */
class ParseElementMvc extends ParseElement {

    static final Set<String> KEYWORDS = Set.of("info");

    ParseElementMvc(ParseContext context) {
        super(context);
    }
}
