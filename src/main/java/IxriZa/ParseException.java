package IxriZa;

/**
 * An error in a script, with the context of the tag it was found at.
 */
public class ParseException extends ParseException2 {

    public final ParseContext context;

    public ParseException(String code, String message, ParseContext context) {
        super(code, message);
        this.context = context;
    }
}
