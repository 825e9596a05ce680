package IxriZa;

/**
 * Reads an optional object-type keyword. If none matches, no token is consumed and the type stays
 * TABLE.
 */
final class ObjectTypeParser {

    private final Tokenizer tokenizer;
    private ObjectType objectType = ObjectType.TABLE;

    public ObjectTypeParser(Tokenizer tokenizer) {
        this.tokenizer = tokenizer;
    }

    public void parseObjectType() throws Exception {
        Token t = tokenizer.currentToken();

        if (t.isKeyword("TABLE")) {
            objectType = ObjectType.TABLE;
            tokenizer.advance();
        } else if (t.isKeyword("FUNCTION")) {
            objectType = ObjectType.FUNCTION;
            tokenizer.advance();
        } else if (t.isKeyword("PROCEDURE")) {
            objectType = ObjectType.PROCEDURE;
            tokenizer.advance();
        }
    }

    public ObjectType getObjectType() {
        return objectType;
    }
}
