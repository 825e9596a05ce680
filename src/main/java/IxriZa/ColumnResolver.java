package IxriZa;

/**
 * Maps a query node, with flags, source and fragment, to column names.
 */
public interface ColumnResolver
{
    String [] resolveColumns(Connection connection, QueryNode node, String flags,
        String from, String fragment);
}
