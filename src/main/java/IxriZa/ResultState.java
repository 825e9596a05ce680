package IxriZa;

/**
 * How the results of a query are fetched: whether in pages.
 */
public class ResultState {

    private final boolean paged;

    public ResultState(boolean paged) {
        this.paged = paged;
    }

    public boolean isPaged() {
        return paged;
    }
}
