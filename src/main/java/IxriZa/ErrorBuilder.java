package IxriZa;

import java.text.MessageFormat;
import java.util.Hashtable;

/**
 * The parts of an error: code, category, message and properties. ErrorFactory turns it into an
 * exception.
 */
public class ErrorBuilder {

    int code;
    ErrorCategory category;
    String message;
    final Hashtable<String, String> properties = new Hashtable<>();

    public ErrorBuilder(ErrorCategory category, String message) {
        this.category = category;
        this.message = message;
    }

    public ErrorBuilder(String message) {
        this(ErrorCategory.CORE, message);
    }

    /**
     * An SQL error in a call of the function; like ParseException2's source, the name is not part
     * of the message.
     */
    public static ParseException2 create(String function, String message, Object... params) {
        return ErrorFactory.create(ErrorCategory.SQL, message, params);
    }

    /**
     * The category is the one the code carries in its high 16 bits, CORE for codes without one.
     */
    public ErrorBuilder(int code, String message) {
        this(code >> 16 >= 4 && code >> 16 <= 6 ? ErrorCategory.values()[(code >> 16) - 3] : ErrorCategory.CORE, message);
        this.code = code;
    }

    public static class Builder {
        private final ErrorBuilder error = new ErrorBuilder(null);

        public Builder withCode(int code) {
            error.code = code;
            return this;
        }

        public Builder withCategory(ErrorCategory category) {
            error.category = category;
            return this;
        }

        /**
         * The translator gives the message for the key; where it gives none, the key itself is
         * formatted with the parameters.
         */
        public Builder withMessage(MessageTranslator translator, String key, Object... params) {
            String text = translator == null ? null : translator.translate(key, null);
            text = text != null ? text : key;
            error.message = params == null || params.length == 0 ? text : MessageFormat.format(text, params);
            return this;
        }

        public Builder withProperty(String name, String value) {
            error.properties.put(name, value);
            return this;
        }

        public ErrorBuilder build() {
            return error;
        }
    }
}
