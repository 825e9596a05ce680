/*
 * Extends ProcessException with shorter constructors and with setters that record flags as named
 * string properties.
 */
package IxriZa;

/**
 * The project's checked exception as most of the code names it; see ProcessException.
 */
public class ParseException2 extends ProcessException {

    public ParseException2(int code, ErrorCategory category, String message, Throwable cause) {
        super(code, category, message, cause);
    }

    /**
     * Builds the exception with code 0 and the CORE category; source is not passed to the
     * superclass.
     */
    public ParseException2(String source, String message, Throwable cause) {
        this(0, ErrorCategory.CORE, message, cause);
    }

    public ParseException2(String source, String message) {
        this(source, message, null);
    }

    public ParseException2() {
        this(null, null, null);
    }

    /**
     * Stores the flag as the retryable property through StringUtil.fromBoolean and returns this,
     * so calls can be chained; setLogged and setHandled work the same way.
     */
    public ParseException2 setRetryable(boolean retryable) {
        setProperty("retryable", StringUtil.fromBoolean(retryable));
        return this;
    }

    public ParseException2 setLogged(boolean logged) {
        setProperty("logged", StringUtil.fromBoolean(logged));
        return this;
    }

    public ParseException2 setHandled(boolean handled) {
        setProperty("handled", StringUtil.fromBoolean(handled));
        return this;
    }
}
