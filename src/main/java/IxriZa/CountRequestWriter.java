package IxriZa;

/**
 * Writes the XML-RPC search_count call: the domain only, as search_count takes no offset, limit
 * or order.
 */
public class CountRequestWriter extends ReadRequestWriter {

    public CountRequestWriter(String model) {
        super(model, "search_count", null, null, false);
    }
}
