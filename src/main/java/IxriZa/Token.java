package IxriZa;

/**
 * A token of SQL text: a word (keyword or name), a [bracketed] or "quoted" name, a 'string', a
 * number, a @parameter, a symbol, or the end.
 */
public class Token {

    public enum Kind {
        WORD, NAME, STRING, NUMBER, PARAMETER, SYMBOL, END
    }

    private final Kind kind;
    private final String text;

    public Token(Kind kind, String text) {
        this.kind = kind;
        this.text = text;
    }

    public Kind getKind() {
        return kind;
    }

    /**
     * The text: a string's or a name's without quotes or brackets, a parameter's name without @.
     */
    public String getText() {
        return text;
    }

    public boolean isKeyword(String keyword) {
        return kind == Kind.WORD && text.equalsIgnoreCase(keyword);
    }

    public boolean isSymbol(String symbol) {
        return kind == Kind.SYMBOL && text.equals(symbol);
    }

    public boolean isName() {
        return kind == Kind.WORD || kind == Kind.NAME;
    }

    @Override
    public String toString() {
        return kind == Kind.END ? "end of statement" : text;
    }
}
