package IxriZa;

/**
 * A SELECT block, with DISTINCT, its joins and the query it is a UNION with.
 */
public class QueryBlock extends QueryResult {

    private boolean distinct;
    private ExpressionList<Expression> joins = new ExpressionList<>();
    private QueryBlock union;
    private QueryResult source;

    public QueryBlock(Table table) {
        super(table);
    }

    /**
     * A block with the parts of another, under an identifier of its own.
     */
    protected QueryBlock(QueryBlock block) {
        super(block);
        distinct = block.distinct;
        joins = block.joins;
        union = block.union;
        source = block.source;
    }

    public boolean isDistinct() {
        return distinct;
    }

    public void setDistinct(boolean distinct) {
        this.distinct = distinct;
    }

    public ExpressionList<Expression> getJoins() {
        return joins;
    }

    public QueryBlock getUnion() {
        return union;
    }

    /**
     * The query this one selects from (FROM (SELECT ...) alias), or null.
     */
    public QueryResult getSource() {
        return source;
    }

    public void setSource(QueryResult source) {
        this.source = source;
    }
}
