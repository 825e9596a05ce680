package IxriZa;

public class SearchReadRunner extends SearchRunner
{
    public SearchReadRunner (ConnectionInfo c)
    {
        super(c);
    }

    /**
     * Runs the request, then merges its rows with what ExpandingVisitor selects from the same
     * request.
     */
    public ResultSet runSearch(Query request) throws Exception
    {
       ResultSet rs = execute(request);
       return new ExpandingVisitor(rs).evaluate(request);
    }
}
