package IxriZa;

/**
 * Reads a named result table from a ResultSource.
 */
public class DataSetLoader {

    public static DataSet load(ResultSource source, String name, Object columns, Object filter, boolean lock, boolean all)
            throws ParseException2 {
        throw ErrorFactory.create(ErrorCategory.DATA_SOURCE, "Result tables cannot be read until the write commands are joined: {0}", name);
    }

    public static void release(ResultSource source, String name) {
    }
}
