package IxriZa;

public final class ReportFieldLoader extends ResultLoader
{
    public ReportFieldLoader(ReportContext context)
    {
        super(context);
    }

    /**
     * The result is built once and then returned for any later params. If the query does not
     * select exactly one item, nothing is cached and null is returned.
     */
    @Override
    public Result load(DataParams params) throws Exception
    {
    	if (cachedResult == null)
    	{
        	QueryResult result = ((ResultHolder) context.getSource()).getQueryResult();
        	ExpressionList list = result.getSelectItems();
        	if (list.size() == 1)
        	{
	        	SelectItem item = (SelectItem) list.get(0);
	        	// When params have no entry for the item, the columns are fetched by running the
	        	// report query, and params are replaced.
	        	if (params.find(item) == null)
	        	{
	        	    Connection connection = (Connection) params.getConnection();
	        	    RangeVariable [] ranges = loadFieldsFromReport(result, connection);
	        	    params = new ConnectionParams(connection, result, ranges);
	        	}
	        	
	        	cachedResult = new ResultBuilder().forItem(item).build(params);
        	}
    	}

        return cachedResult;
    }

    private static RangeVariable[] loadFieldsFromReport(QueryResult reportResult,
            Connection connection) throws Exception
    {
        // Cloned so that resetting the flags does not alter the caller's query.
        QueryResult result = (QueryResult) reportResult.clone();
        result.setFlags(ParseFlags.DEFAULT);
        ExecutionState state = null;
        try
        {
            state = connection.getService().execute(new ExecuteRequest(connection,
                new QueryPlan(new Query(result), 1)), null, 2);
            return state.getColumns();
        }
        finally
        {
            // The state is closed even when execution or getColumns throws.
            if (state != null)
                state.close();
        }
    }
}
