package IxriZa;

/**
 * Turns a parsed statement into a TranslatedQuery. Failure is reported by exception.
 */
public interface Translator {

    /**
     * Translates the given statement into a {@link TranslatedQuery}.
     */
    TranslatedQuery translate(QueryStatement command) throws Exception;

}
