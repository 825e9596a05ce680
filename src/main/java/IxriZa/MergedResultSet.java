package IxriZa;

/**
 * The rows of a search merged with the request's own result: the search's rows, under the
 * request's columns when it has any. hasSearchFilter tells that the request's conditions were
 * filterable by the search, includeAll that the request has no condition, so the search's rows
 * are all of them.
 */
public class MergedResultSet extends ResultSet {

    final boolean hasSearchFilter;
    final boolean includeAll;

    public MergedResultSet(ResultSet parent, ResultSet child, boolean hasSearchFilter, boolean includeAll) {
        super(child.columns.isEmpty() ? parent.columns : child.columns, parent.rows);
        this.hasSearchFilter = hasSearchFilter;
        this.includeAll = includeAll;
    }
}
