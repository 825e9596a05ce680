package IxriZa;

import java.text.MessageFormat;

/**
 * Creates the project's exceptions. ExceptionFactory, ErrorMapper and Errors are the same factory
 * under the names their callers use.
 */
public class ErrorFactory {

    public static ParseException2 create(int code, ErrorCategory category, String message, Object... params) {
        String text = params == null || params.length == 0 ? message : MessageFormat.format(message, params);
        return new ParseException2(code, category, text, null);
    }

    public static ParseException2 create(ErrorCategory category, String message, Object... params) {
        return create(0, category, message, params);
    }

    public static ParseException2 toException(ErrorBuilder error) {
        return toException(null, error);
    }

    public static ParseException2 toException(Throwable cause, ErrorBuilder error) {
        ParseException2 e = new ParseException2(error.code, error.category, error.message, cause);
        error.properties.forEach(e::setProperty);
        return e;
    }

    /**
     * Keeps the cause, and its code when it has one, under the message and category of the error.
     */
    public static ParseException2 wrap(Exception cause, ErrorBuilder error) {
        if (cause instanceof ProcessException && error.code == 0) {
            error.code = ((ProcessException) cause).getCode();
        }
        return toException(cause, error);
    }

    public static ParseException2 wrap(Throwable cause) {
        return toException(cause);
    }

    /**
     * Keeps the cause's message and code under the category.
     */
    public static ParseException2 wrap(Exception cause, ErrorCategory category) {
        return wrap(cause, new ErrorBuilder(category, getMessage(cause)));
    }

    /**
     * The exception itself when it is already the project's, else one that carries it as cause.
     */
    public static ParseException2 toException(Throwable e) {
        if (e instanceof ParseException2) {
            return (ParseException2) e;
        }
        return new ParseException2(0, ErrorCategory.CORE, getMessage(e), e);
    }

    public static String getMessage(Throwable e) {
        return e.getMessage() != null ? e.getMessage() : e.getClass().getName();
    }
}
