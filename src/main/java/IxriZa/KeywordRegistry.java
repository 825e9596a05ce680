package IxriZa;

import java.util.Set;

/**
 * The prefixes of the script dialect (api:, and rsb: of the older scripts); a tag with one of them
 * names a keyword.
 */
final class KeywordRegistry {

    private static final Set<String> PREFIXES = Set.of("api", "rsb");

    static boolean isKeyword(String tagName) {
        int colon = tagName.indexOf(':');
        return colon > 0 && PREFIXES.contains(tagName.substring(0, colon));
    }
}
