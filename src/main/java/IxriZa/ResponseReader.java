package IxriZa;

/**
 * The rows of an XML-RPC request, which is sent when they are first asked for: the page size is
 * the number of rows handed to the request's reader at a time, the timeout (seconds) the
 * request's.
 */
public class ResponseReader {

    private final Context context;
    private final XmlRpcRequest request;
    private final Row options;
    private int pageSize;
    private int timeout;
    private Row[] rows;
    private int position;

    ResponseReader(Context context, XmlRpcRequest request, Row options) {
        this.context = context;
        this.request = request;
        this.options = options;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public boolean hasNext() throws ParseException2 {
        if (rows == null) {
            rows = request.execute(context, options, pageSize, timeout);
        }
        return position < rows.length;
    }

    public Row next() throws ParseException2 {
        hasNext();
        return rows[position++];
    }

    public void close() {
        rows = new Row[0];
    }
}
