package IxriZa;

/**
 * A statement's work, run once by the host with the statement's context.
 */
public interface Command {
    void execute(Context ctx) throws ParseException2;

    String getName();
}
