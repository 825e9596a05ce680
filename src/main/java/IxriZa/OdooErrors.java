package IxriZa;

/**
 * Builds ProcessExceptions with this shared instance as the message translator.
 */
public class OdooErrors implements MessageTranslator {

    public static OdooErrors instance = new OdooErrors();;

    @Override
    public String translate(String key, String language) {
        // Returns null for every key and language.
        return null;
    }

    public static ProcessException dataSourceError(int errorCode, String messageKey, Object... params) {
        return ErrorMapper.toException(new ErrorBuilder.Builder()
                .withCode(errorCode)
                .withCategory(ErrorCategory.DATA_SOURCE)
                .withMessage(instance, messageKey, params)
                .build());
    }

    public static ProcessException error(int errorCode, ErrorCategory errorCat, String msg,
                                        Object... msgParms) {
        return ErrorMapper.toException(new ErrorBuilder.Builder()
                .withCode(errorCode)
                .withCategory(errorCat)
                .withMessage(instance, msg, msgParms)
                .build());
    }

    public static ProcessException httpError(String message, int responseCode) {

        int errorCode;

        // Status 500 and above gets one code. Everything below, including non-error statuses, gets
        // the other.
        if (responseCode >= 500)
            errorCode = 262149;
        else
            errorCode = 262146;

        // The HTTP status is also kept as a string property.
        return ErrorMapper.toException(new ErrorBuilder.Builder()
                .withCategory(ErrorCategory.HTTP)
                .withCode(errorCode)
                .withMessage(instance, message)
                .withProperty("http.status_code", StringUtils.valueOf(responseCode))
                .build());
    }
}
