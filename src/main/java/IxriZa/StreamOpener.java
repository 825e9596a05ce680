package IxriZa;

import java.io.InputStream;

/**
 * Opens the content of one row, described by column, over the given connection. Errors are thrown.
 */
public interface StreamOpener {

    /**
     * Opens an InputStream to read data for the given row.
     *
     * @param connection the connection
     * @param column the range/context descriptor
     * @param row the row whose data should be streamed
     * @return an open InputStream for reading the row's content
     * @throws Exception if the stream cannot be opened
     */
    InputStream open(Connection connection, RangeVariable column, Row row) throws Exception;

}
