package IxriZa;

/**
 * A data source's connect step: login checks the credentials, and loadUserId receives the rows of
 * the user lookup. Run as a command, it logs in.
 */
public interface Authenticator extends Command, TransformCallback {
    void login(Context ctx) throws ParseException2;

    void loadUserId(Context ctx) throws ParseException2;

    @Override
    default void execute(Context ctx) throws ParseException2 {
        login(ctx);
    }

    @Override
    default void handleRow(Context ctx) throws ParseException2 {
        loadUserId(ctx);
    }
}
