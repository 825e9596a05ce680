/*
 * Scans the pattern once and closes a text token at each wildcard and at the end; tokens carry
 * only flags, while getText keeps the whole pattern.
 */
package IxriZa;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a LIKE pattern into tokens: each % or _ alone, and the text between them. A character
 * after the escape string is literal text.
 */
public class LikeTokenizer {

    private final String text;
    private final List<LikeToken> tokens = new ArrayList<>();

    public LikeTokenizer(String text, String escape) {
        this.text = text;
        boolean inText = false, escaped = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // An escape counts only when a character follows it; skipping it plus the loop's i++
            // consumes that character as text, so with escape "\" the pattern "a\%b" is one
            // escaped text token.
            if (escape != null && !escape.isEmpty() && text.startsWith(escape, i) && i + escape.length() < text.length()) {
                i += escape.length();
                inText = escaped = true;
            } else if (c == '%' || c == '_') {
                if (inText) {
                    tokens.add(new LikeToken(false, escaped));
                }
                tokens.add(new LikeToken(true, false));
                inText = escaped = false;
            } else {
                inText = true;
            }
        }
        if (inText) {
            tokens.add(new LikeToken(false, escaped));
        }
    }

    public LikeToken[] getTokens() {
        return tokens.toArray(new LikeToken[0]);
    }

    public String getText() {
        return text;
    }
}
