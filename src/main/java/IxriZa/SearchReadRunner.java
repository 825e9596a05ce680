package IxriZa;

public class SearchReadRunner extends SearchRunner
{
    public SearchReadRunner (RunnerContext c)
    {
        super(c);
    }

    /**
     * Runs the request, then merges its rows with what ExpandingVisitor selects from the same
     * request.
     */
    public ResultSet runSearch(SearchRequest request) throws Exception
    {
       ResultSet rs = execute(request);
       return new ExpandingVisitor(rs).evaluate(request);
    }
}
