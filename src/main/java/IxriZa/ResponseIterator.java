package IxriZa;

/**
 * Holds the response a paged read continues from.
 */
public class ResponseIterator {

    public final ResponseReader response;

    public ResponseIterator(ResponseReader response) {
        this.response = response;
    }
}
