package IxriZa;

/**
 * A query block to be run as it stands, inside the query that wraps it: paged, with its own ORDER
 * BY handed on through the ParamCollector.
 */
public class InlineQueryNode extends QueryBlock {

    public enum Mode {
        Immediate
    }

    private final boolean paged;
    private final Mode mode;

    public InlineQueryNode(QueryBlock block, boolean paged, Mode mode) {
        super(block);
        this.paged = paged;
        this.mode = mode;
    }

    public boolean isPaged() {
        return paged;
    }

    public Mode getMode() {
        return mode;
    }
}
