/*
 * Turns SQL text into a list of tokens in the constructor, choosing each token's kind by its first
 * character, and always ends the list with an END token. Parsers then walk that list with
 * currentToken, peek and advance, which share the position index. END is last, and neither peek
 * nor advance moves past it, so reading beyond the end keeps returning END instead of failing.
 * Errors in the text, such as an unknown character or an unclosed quote, throw from the
 * constructor.
 */
package IxriZa;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits SQL text into tokens and walks them: currentToken is the token at hand and advance moves
 * past it.
 */
public class Tokenizer {

    /**
     * Tried in this order, so each two-character symbol must stay ahead of its one-character
     * prefix: with "<" first, "<=" would become "<" then "=".
     */
    private static final String[] SYMBOLS = {"<>", "!=", "<=", ">=", "||", "=", "<", ">", "(", ")", ",", ".", "*", "+", "-", "/", "%", ";"};
    private final List<Token> tokens = new ArrayList<>();
    private int position;

    public Tokenizer(String sql) throws ParseException2 {
        int i = 0;
        while (i < sql.length()) {
            char c = sql.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '\'') {
                StringBuilder text = new StringBuilder();
                i = quoted(sql, i, '\'', text);
                tokens.add(new Token(Token.Kind.STRING, text.toString()));
            } else if (c == '"' || c == '[' || c == '`') {
                StringBuilder text = new StringBuilder();
                i = quoted(sql, i, c == '[' ? ']' : c, text);
                tokens.add(new Token(Token.Kind.NAME, text.toString()));
            } else if (Character.isDigit(c) || c == '.' && i + 1 < sql.length() && Character.isDigit(sql.charAt(i + 1))) {
                int start = i;
                while (i < sql.length() && (Character.isDigit(sql.charAt(i)) || sql.charAt(i) == '.')) {
                    i++;
                }
                String number = sql.substring(start, i);
                // The scan takes every digit and dot, so "1.2.3" is read as one run and rejected
                // here.
                if (number.indexOf('.') != number.lastIndexOf('.')) {
                    throw ErrorFactory.create(ErrorCategory.SQL, "Malformed number ''{0}'' at position {1}.", number, start);
                }
                tokens.add(new Token(Token.Kind.NUMBER, number));
            } else if (c == '@' || c == '?' || Character.isLetter(c) || c == '_' || c == '#') {
                // The @ is dropped from the text but a ? is kept, so "@id" gives PARAMETER "id",
                // "?1" gives "?1", and a lone ? gives "?".
                int start = c == '@' ? i + 1 : i;
                i = c == '?' ? i + 1 : start;
                while (i < sql.length() && (Character.isLetterOrDigit(sql.charAt(i)) || "_#$:".indexOf(sql.charAt(i)) >= 0)) {
                    i++;
                }
                boolean parameter = c == '@' || c == '?';
                tokens.add(new Token(parameter ? Token.Kind.PARAMETER : Token.Kind.WORD, sql.substring(start, i)));
            } else {
                String symbol = null;
                for (String s : SYMBOLS) {
                    if (sql.startsWith(s, i)) {
                        symbol = s;
                        break;
                    }
                }
                if (symbol == null) {
                    throw ErrorFactory.create(ErrorCategory.SQL, "Unexpected character ''{0}'' at position {1}.", String.valueOf(c), i);
                }
                tokens.add(new Token(Token.Kind.SYMBOL, symbol));
                i += symbol.length();
            }
        }
        tokens.add(new Token(Token.Kind.END, ""));
    }

    /**
     * Reads a quoted run from the opening quote at i; a doubled closing quote stands for itself.
     */
    private static int quoted(String sql, int i, char close, StringBuilder text) throws ParseException2 {
        for (i++; i < sql.length(); i++) {
            char c = sql.charAt(i);
            if (c == close) {
                // A doubled closing character stands for one literal character, so 'it''s' reads
                // as it's.
                if (i + 1 < sql.length() && sql.charAt(i + 1) == close) {
                    i++;
                } else {
                    return i + 1;
                }
            }
            text.append(c);
        }
        throw ErrorFactory.create(ErrorCategory.SQL, "Unterminated quoted text: {0}", text);
    }

    public Token currentToken() {
        return tokens.get(position);
    }

    public Token peek(int ahead) {
        return tokens.get(Math.min(position + ahead, tokens.size() - 1));
    }

    public void advance() {
        if (position < tokens.size() - 1) {
            position++;
        }
    }
}
