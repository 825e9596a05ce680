package IxriZa;

import java.util.ArrayList;

/**
 * Receives the rows of a response in batches, then the end of the response.
 */
public interface ResultHandler {
    void processRows(ArrayList<Row> rows) throws ParseException2;

    void complete(Context context) throws ParseException2;
}
