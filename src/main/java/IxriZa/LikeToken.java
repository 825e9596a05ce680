package IxriZa;

/**
 * A piece of a LIKE pattern: one wildcard (% or _), or a run of literal text, escaped when the
 * escape string made a character of it literal.
 */
public class LikeToken {

    private final boolean wildcard;
    private final boolean escaped;

    public LikeToken(boolean wildcard, boolean escaped) {
        this.wildcard = wildcard;
        this.escaped = escaped;
    }

    public boolean isWildcard() {
        return wildcard;
    }

    public boolean isEscaped() {
        return escaped;
    }
}
