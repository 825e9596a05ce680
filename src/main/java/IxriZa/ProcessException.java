package IxriZa;

import java.util.Hashtable;

/**
 * The project's checked exception: a message with an error code, a category and named properties.
 * ParseException2 is the same exception under its other name; the error factories create that.
 */
public class ProcessException extends Exception {

    private final int code;
    private final ErrorCategory category;
    private final Hashtable<String, String> properties = new Hashtable<>();

    public ProcessException(int code, ErrorCategory category, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
        this.category = category;
    }

    public int getCode() {
        return code;
    }

    public ErrorCategory getCategory() {
        return category;
    }

    public String getProperty(String name) {
        return properties.get(name);
    }

    public void setProperty(String name, String value) {
        properties.put(name, value);
    }
}
