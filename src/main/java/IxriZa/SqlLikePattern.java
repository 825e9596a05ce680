package IxriZa;

public class SqlLikePattern {

    // The kind of pattern: 0 empty, 1 plain text, 2 wildcard at the end,
    // 3 wildcard at the start, 4 wildcards at both ends, 5 embedded wildcards.
    public final int kind;

    // The pattern text without its unescaped leading and trailing wildcards.
    public final String pattern;

    // The text of the parsed input.
    public final String source;

    // The escape string.
    public final String escape;

    public SqlLikePattern(int kind, String pattern, String source, String escape) {
        this.kind = kind;
        this.pattern = pattern;
        this.source = source;
        this.escape = escape;
    }

    public static SqlLikePattern parse(String input, String escapeString, boolean parseWildcards) {
        // A missing input gives an empty pattern.
        if (input == null) {
            return new SqlLikePattern(0, null, null, escapeString);
        }

        if (parseWildcards) {
            LikeTokenizer tokenizer = new LikeTokenizer(input, escapeString);

            LikeToken[] tokens = tokenizer.getTokens();

            String source = tokenizer.getText();
            String pattern = null;
            int kind = 0;

            // An empty list of tokens gives an empty pattern.
            int n = tokens.length;

            if (tokens == null || tokens.length == 0) {
                return new SqlLikePattern(0, null, null, escapeString);
            }

            if (tokens.length == 1) {
                // A single wildcard token gives an empty pattern,
                // any other single token is plain text.
                if (tokens[0].isWildcard()) {
                    kind = 0;
                } else {
                    kind = 1;
                    pattern = source;
                }
            } else {
                // There are multiple tokens. Find out if the pattern begins or ends
                // with an unescaped wildcard.
                int len = source.length();

                boolean hasWildcardAtStart = (tokens[0].isWildcard() && !tokens[0].isEscaped());
                boolean hasWildcardAtEnd = (tokens[n - 1].isWildcard() && !tokens[n - 1].isEscaped());
                boolean hasEmbeddedWildcard = false;

                // Check for embedded wildcards.
                for (int i = 1; i < n - 1; i++) {
                    LikeToken token = tokens[i];
                    if (token.isWildcard() && !token.isEscaped()) {
                        hasEmbeddedWildcard = true;
                    }
                }

                // Set the pattern and the kind.
                if (hasEmbeddedWildcard) {
                    kind = 5;
                    pattern = source;
                } else if (hasWildcardAtStart && hasWildcardAtEnd) {
                    kind = 4;
                    pattern = source.substring(1, len - 1);
                } else if (hasWildcardAtStart) {
                    kind = 3;
                    pattern = source.substring(1, len);
                } else if (hasWildcardAtEnd) {
                    kind = 2;
                    pattern = source.substring(0, len - 1);
                } else {
                    kind = 1;
                    pattern = source;
                }
            }

            return new SqlLikePattern(kind, pattern, source, escapeString);
        } else {
            // Wildcards are not parsed; the input is taken as plain text.
            int kind = 1;
            String pattern = input;

            return new SqlLikePattern(kind, pattern, input, escapeString);
        }
    }

}
