package IxriZa;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Reads records page by page. The iterator is kept in the page info, so a later call with a
 * rows@next token continues the same response instead of querying again.
 */
public class ReadRecordsCommand extends UpdateCommandBase implements Command {

	private PageProvider pageProvider;

	private ResponseIterator responseIterator = null;

	private PageInfo pageInfo = null;

	private int pageSize = 1000;

	private String countAlias;

	private int pageIndex = 0;

	private String pageToken;

	private boolean hasMorePages = false;

	public ReadRecordsCommand() {
	}

	@Override
	public String getName() {
		return null;
	}

	@Override
	public void execute(Context context) throws ParseException2 {
		if (OdooUtils.checkJsonSupport(context,
				(ConnectionInfo) context.getAttribute("connection"))) {
			RecordsExporter recordsExporter = new RecordsExporter();
			context.delegate(recordsExporter, context.getOutput());
			return;
		}

		prepare(context);

		pageProvider = (PageProvider) context
				.getAttribute("pageprovider");

		pageInfo = ColumnInfoFactory.getPageInfo(context);

		responseIterator = (ResponseIterator) pageInfo.get("iterator");

		// Defaults to 1000 rows per page when the option is missing or not a number.
		pageSize = StringUtil.toInt(options.get("pagesize"), 1000);

		String nextToken = context.getParameters().getValue("rows@next");
		if (!StringUtil.isEmpty(nextToken)) {

			// The token has the form "pageIndex|pageToken", for example "2|1500". "none" in the
			// second part means no further pages.
			String[] parts = StringUtil.split(nextToken, '|');

			pageIndex = StringUtil.toInt(parts[0], 0);

			pageToken = parts[1];

			hasMorePages = !("none".equals(pageToken));
		}

		boolean initialTrip = responseIterator == null;
		if (initialTrip) {
			executeQuery();
		}

		readPage(initialTrip);
	}

	private void executeQuery() throws ParseException2 {

		// -1 when there is no numeric token, which starts from the first page.
		int token = StringUtil.toInt(pageToken, -1);

		Query query = (Query) context.getAttribute("query");
		QueryResult queryResult = query.getResult();
		String modelName = queryResult.getTable().getName();
		String newModelName = nameConverter.convert(modelName);
		Connection connection = (Connection) context.getAttribute("connection");

		SearchQuery searchQuery = new SearchQuery();

		try {
			searchQuery.configurePaged(query, connection, token, pageSize, localTime,
					dateFormats);
		} catch (Exception e) {
			throw ErrorFactory.wrap(e);
		}

		context.setAttribute("unhandledparts", searchQuery.getUnhandledParts());

		if (!searchQuery.isValid())
			return;

		int offset = searchQuery.getOffset();

		ExpressionList expressionList = queryResult.getSelectItems();

		boolean hasGroupBy = queryResult.getGroupBy() != null
				& queryResult.getOrderBy() == null;

		boolean optimizeIdsOnly = false;

		if (expressionList.size() > 0
				&& (expressionList.get(0) instanceof IdSelectItem)) {

			optimizeIdsOnly = true;

		} else if (expressionList.size() == 1) {

			optimizeIdsOnly = StringUtil.isEqual(
					((SelectItem) expressionList.get(0)).getName(), "id")
					|| (expandReferences && StringUtil.isEqual(
							((SelectItem) expressionList.get(0)).getName(), "id:multi"));

		} else if (expressionList.size() == 2 && expandReferences) {

			// check for combined selection of id and id:multi.

			optimizeIdsOnly = (StringUtil.isEqual(
					((SelectItem) expressionList.get(0)).getName(), "id") && StringUtil
					.isEqual(((SelectItem) expressionList.get(1)).getName(), "id:multi"))
					|| (StringUtil.isEqual(
							((SelectItem) expressionList.get(1)).getName(), "id") && StringUtil
							.isEqual(((SelectItem) expressionList.get(0)).getName(),
									"id:multi"));
		}

		// isCountQuery also records countAlias, but it is evaluated only when expandReferences is
		// false.
		boolean useCountQueries = !expandReferences && isCountQuery(query);

		SearchFilter filter = searchQuery.getDomain();

		// With id constraints in the domain, records are read by explicit ids, which excludes
		// further paging.
		boolean useObjectIds = !useCountQueries
				&& (!optimizeIdsOnly || !hasGroupBy) && filter != null
				&& filter.getValues("id") != null;

		searchQuery.writeFlags(options, useObjectIds);

		RowSet columnInfos = ColumnInfoFactory
				.getColumns(context, modelName);

		// Adds "active in (true, false)" so that archived and active records both match. Nothing
		// is added when the model has no active field.
		if (StringUtil.toBoolean(options.get("IncludeArchived"),
				false)) {

			String archiveName = OdooUtils.findActiveField(columnInfos);

			if (!StringUtil.isEmpty(archiveName)) {

				SearchFilter archiveFilter = new SearchFilter();

				ArrayList<Object> domain = new ArrayList<Object>();
				domain.add(Boolean.valueOf(true));
				domain.add(Boolean.valueOf(false));
				archiveFilter.add(archiveName,
						"in", domain);

				filter = SearchFilter.and(filter, archiveFilter);
			}

		}

		if (filter != null)
			filter.write(options);

		XmlRpcRequest request = null;

		if (useCountQueries) {

			CountRequestWriter requestWriter = new CountRequestWriter(
					newModelName);
			CountResultWriter methodWriter = new CountResultWriter(offset, false, countAlias);

			request = new XmlRpcRequest(requestWriter, methodWriter,
					"/xmlrpc/2/object");

		} else if (optimizeIdsOnly && hasGroupBy) {

			// we can omit all non-id columns:
			SearchRequestWriter requestWriter = new SearchRequestWriter(newModelName);
			IdListWriter methodWriter = new IdListWriter(offset, true);
			hasMorePages = true;

			request = new XmlRpcRequest(requestWriter, methodWriter,
					"/xmlrpc/2/object");

		} else {

			FieldListWriter methodWriter = new FieldListWriter(
					modelName, offset, true);

			HashSet<String> columns = new HashSet<String>();

			for (int i = 0; i < expressionList.size(); i++) {

				String colname = ((SelectItem) expressionList.get(i)).getName();
				String internalColName = columnInfos.getCustomData(colname,
						"internalcolumnname");

				// A many2one's _label column is read through its field, as a many2one.
				String sqlType = StringUtil.isEqual(colname, internalColName + "_label") ? "many2one"
						: columnInfos.getCustomData(colname, "DataSourceDataType");
				methodWriter.setType(internalColName,
						sqlType);

				// "id:multi" is the driver's own column; the server has no such field.
				if (!StringUtil.isEqual(internalColName, "id:multi"))
					columns.add(internalColName);
			}

			String[] cols = new String[columns.size()];
			int index = 0;
			for (Iterator<String> it = columns.iterator(); it.hasNext();) {
				cols[index] = it.next();
				index++;
			}

			ReadRequestWriter requestWriter = new ReadRequestWriter(
					newModelName, cols);

			if (useObjectIds) {
				methodWriter.setIncludeIds(false);
				hasMorePages = false;
			} else {
				hasMorePages = true;
			}

			request = new XmlRpcRequest(requestWriter, methodWriter,
					"/xmlrpc/2/object");
		}

		ResponseReader response = context.sendRequest(request, options);

		response.setPageSize(pageSize);

		response.setTimeout(connection.getInt("Timeout", 120));

		responseIterator = new ResponseIterator(response);

		PageInfo lastPageinfo = ColumnInfoFactory.getPageInfo(context);

		lastPageinfo.put("iterator", responseIterator);
	}

	/**
	 * A query counts when its first select item is a statement named COUNT. Any failure, such as
	 * an empty list or another item type, means false.
	 */
	private boolean isCountQuery(Query aQuery) {
		QueryResult queryResult = aQuery.getResult();

		try {
			SelectStatement selectStatement = (SelectStatement) queryResult
					.getSelectItems().get(0);

			countAlias = selectStatement.hasAlias() ? selectStatement.getAlias() : selectStatement.toString();

			if (!StringUtil.isEqual(selectStatement.getName(), "COUNT")) {
				return false;
			} else {
				return true;
			}

		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * On a parse error the stored iterator is dropped, so the next call starts a new query instead
	 * of resuming a broken response.
	 */
	private void readPage(boolean initialTrip) throws ParseException2 {

		if (responseIterator == null) {
			return;
		}
		try {
			readRecords(responseIterator.response, initialTrip);
		} catch (ParseException2 ex) {

			pageInfo.remove("iterator");

			throw ex;
		}
	}

	/**
	 * Copies at most pageSize rows and publishes the next token.
	 */
	private void readRecords(ResponseReader response,
			boolean initialTrip) throws ParseException2 {

		int count = 0;

		if (!response.hasNext()) {

			// On a later page with more pages possible, the finished response is closed and a new
			// request is sent from the last token. Passing true stops a second empty answer from
			// recursing.
			if (!initialTrip && hasMorePages) {

				response.close();
				executeQuery();

				readPage(true);
			}
			return;
		}
		do {

			Row row = response.next();

			// Rows may carry a continuation token. The last non-empty one is the one used for the
			// next page.
			String key = row.getString("rowPageToken");
			if (!StringUtil.isEmpty(key)) {
				pageToken = key;
			}

			count++;
			Row newRow = context.addRow();

			if (row.isStatusRow()) {
				newRow.setStatusRow(true);
				newRow.setStatusCode(row.getStatusCode());
				newRow.setStatusText(row.getStatusText());
			} else {
				StringUtil.copyRow(row, newRow, true);
			}

			context.emitRow();

		} while (response.hasNext() && count < pageSize);

		pageIndex++;

		// For example pageIndex 3 and no token give "3|none".
		pageProvider.setNextToken(pageIndex + "|" + StringUtil.defaultIfEmpty(pageToken, "none"));

	}
}
