package IxriZa;

/**
 * Gives the text of a message key in a language, or null when it has none.
 */
public interface MessageTranslator {
    String translate(String key, String language);
}
