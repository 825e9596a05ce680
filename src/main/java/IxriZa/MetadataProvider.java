package IxriZa;

/**
 * A command under the name load; run as a command, it loads.
 */
public interface MetadataProvider extends Command {
    void load(Context context) throws ParseException2;

    @Override
    default void execute(Context context) throws ParseException2 {
        load(context);
    }
}
