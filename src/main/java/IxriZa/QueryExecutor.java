package IxriZa;

/**
 * Runs a SELECT through the driver's own read command and returns its rows: the command runs on a
 * context of its own, page after page, for as long as a call leaves the token of a next page. A
 * SELECT of "*" is translated first, so that the command is given the table's columns.
 */
public class QueryExecutor {

    public static Row[] execute(String sql, ConnectionInfo connectionInfo) throws ParseException2 {
        return execute(Query.parse(sql), connectionInfo);
    }

    public static Row[] execute(Query query, ConnectionInfo connectionInfo) throws ParseException2 {
        if (query.getResult().getSelectItems().stream().anyMatch(item -> item instanceof WildcardItem)) {
            query = Query.parse(QueryTranslator.create(query, connectionInfo).getResult().toString());
        }
        Context context = new Context();
        context.setAttribute("connection", connectionInfo);
        context.setAttribute("query", query);
        PageProvider pages = OdooUtils.checkJsonSupport(context, connectionInfo) ? new OffsetPageProvider() : new PageProvider();
        context.setAttribute("pageprovider", pages);
        do {
            pages.setNextToken(null);
            new ReadRecordsCommand().execute(context);
            context.getParameters().setValue("rows@next", pages.getNextToken());
        } while (pages.getNextToken() != null);
        return context.getOutput().toArray(new Row[0]);
    }
}
