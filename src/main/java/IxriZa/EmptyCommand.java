package IxriZa;

import java.util.ArrayList;

public class EmptyCommand implements Command {

	@Override
	public void execute(Context aContext) throws ParseException2 {
		//Collect input.
		ConnectionResolver tInput = new ConnectionResolver(aContext);
		Connection tConnection = tInput.resolve();
		Query tQuery = tInput.getQuery();
		//Define data.
		OdooUtils.initConnection(aContext, tConnection);
		boolean tExpandReferences = tConnection.getBoolean("ExpandReferences", false);
		String tFromModel = tQuery.getTable().getName();
		OdooSearchVisitor tVisitor = OdooUtils.newSearchVisitor(tQuery,
				ColumnInfoFactory.getColumns(aContext, tFromModel),
				ColumnInfoFactory.getDefinition(tConnection, tFromModel, true),
				tConnection.getProperty("OdooEdition"),
				tConnection.getBoolean("_localtime", true),
				tConnection.getProperty("PreferredDateFormats"));
		tVisitor.setModelResolver((ModelResolver) aContext.getAttribute("nameconvert"));
		tVisitor.setLocalTime(true);
		tVisitor.setConnection(tConnection);
		tVisitor.parse();
		//Collect id from filter.
		ArrayList<String> tIdValues = OdooUtils.collectIdFields(tVisitor.getFilterMap(), tVisitor.getOperators());
		// No id or several ids in the filter writes nothing and reports 0 affected rows.
		if (tIdValues.size() != 1) {
			aContext.setValue("@affectedrows", "0");
			aContext.emitRow();
			return;
		}
		//Search record.
		Row[] tRows = OdooUtils.searchRecords(tFromModel, "id = " + tIdValues.get(0), "", tConnection,
				tExpandReferences);
		ArrayList<String> tFilterIdValues = OdooUtils.uniqueIds(tRows);
		// An id that matches no record also reports 0 without sending any request.
		if (tFilterIdValues.isEmpty()) {
			aContext.setValue("@affectedrows", "0");
			aContext.emitRow();
			return;
		}
		//Send values for record.
		String tId = tFilterIdValues.get(0);
		JsonBuilder tJsonRequest = new JsonBuilder();
		// The id is sent as a JSON number in the ids array.
		tJsonRequest.put("/json/ids[0]", tId, ValueType.NUMBER);
		OdooUtils.writeFieldValues(tJsonRequest, tVisitor.getFieldValues(), tConnection, true,
				"/json/vals");
		OdooUtils.writeLang(tJsonRequest, tConnection.getProperty("Language"));
		OdooRequest tOdooRequest = new OdooRequest(OdooUtils.buildRequest(tConnection,
				tVisitor.getRequestPath()), null, true);
		tOdooRequest.setResponseHandler(new JsonResponseHandler());
		tOdooRequest.setBody(tJsonRequest.toString());
		tOdooRequest.execute();
		// Failure is the default, so only a result read as true reports affected rows.
		boolean tSuccess = StringUtil.toBoolean(tOdooRequest.getResult(), false);
		if (tSuccess) {
			// With expanded references, each found row yields its own result row with the same id
			// but its own id:multi, and the count is the number of rows found.
			if (tExpandReferences) {
				aContext.setValue("@affectedrows", StringUtil.valueOf(tRows.length));
				aContext.emitRow();
				for (Row tRow : tRows) {
					aContext.setValue("id", tId);
					aContext.setValue("id:multi", tRow.get("id:multi"));
					aContext.emitRow();
				}
			} else {
				aContext.setValue("@affectedrows", "1");
				aContext.emitRow();
				aContext.setValue("id", tId);
				aContext.emitRow();
			}
		} else {
			aContext.setValue("@affectedrows", "0");
			aContext.emitRow();
		}
	}
	
	@Override
	public String getName() {
		return "";
	}
	
}
