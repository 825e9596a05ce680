package IxriZa;

/**
 * Turns a parsed statement into the SQL the driver runs. Failure is reported by exception.
 */
public interface Translator {

    /**
     * Translates the given statement.
     */
    QueryTranslator translate(Query command) throws Exception;

}
