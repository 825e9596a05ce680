package IxriZa;

/**
 * A command that starts with the context and is then handed rows one by one. Run as a command, it
 * starts.
 */
public interface MetadataProcessor extends Command {
    void initialize(Context context) throws ParseException2;

    void processRow(Row row) throws ParseException2;

    @Override
    default void execute(Context context) throws ParseException2 {
        initialize(context);
    }

    @Override
    default String getName() {
        return "";
    }
}
