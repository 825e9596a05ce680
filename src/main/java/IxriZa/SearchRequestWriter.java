package IxriZa;

/**
 * Writes the XML-RPC "search" call for one model.
 */
public class SearchRequestWriter implements RequestWriter {

	private String modelName;

	public SearchRequestWriter(String modelName) {
		this.modelName = modelName;
	}

	/**
	 * Query entries are numbered from 1, with their count under "querypaths". Each path is
	 * appended below the first domain value.
	 */
	public static void addQueryParams(XmlRpcMethodCall request, Row filters)
			throws ParseException2 {

		String path = "/methodCall/params/param[5]/value/array/data/value[0]";
		request.createNode(path + "/array/data");

		int count = filters.getInt("querypaths");
		for (int i = 1; i <= count; i++) {
			String key = filters.getString("querypaths#" + i);
			String value = filters.getString("queryvalues#" + i);
			request.setValue(path + key, value);
		}
	}

	/**
	 * Flags fill struct members from index startIndex. For example, without a language, flag 1
	 * goes to member[0]; with a language, it goes to member[1].
	 */
	public static void addFlagParams(XmlRpcMethodCall request, Row filters, int startIndex)
			throws ParseException2 {

		int count = filters.getInt("flagnames");
		for (int i = 1; i <= count; i++) {
			String name = filters.getString("flagnames#" + i);
			String type = filters.getString("flagtypes#" + i);
			String value = filters.getString("flagvalues#" + i);

			String path = "/methodCall/params/param[6]/value/struct/member["
					+ (i + startIndex - 1) + "]/";
			request.setValue(path + "name", name);
			request.setValue(path + "value/" + type, value);
		}
	}

	@Override
	public String buildRequestXml(Row filters, boolean clearSettings)
			throws ParseException2 {

		XmlRpcMethodCall request = new XmlRpcMethodCall(clearSettings);

		int startIndex = 0;

		int userToken = StringUtil.toInt(
				filters.getString("_usertoken"), -1);
		request.writeHeader(filters.getString("database"),
				userToken,
				filters.getString("password"), modelName,
				"search");

		addQueryParams(request, filters);

		// The options struct is created even when no language or flags follow.
		request.createNode("/methodCall/params/param[6]/value/struct");

		String language = filters.getString("language");
		if (!StringUtil.isEmpty(language)) {

			startIndex++;

			String path = "/methodCall/params/param[6]/value/struct/member[0]/name";
			request.setValue(path, "context");

			path = "/methodCall/params/param[6]/value/struct/member[0]/value/struct/member[0]/name";
			request.setValue(path, "lang");

			path = "/methodCall/params/param[6]/value/struct/member[0]/value/struct/member[0]/value/";
			request.setValue(path,
					filters.getString("language"));
		}

		addFlagParams(request, filters, startIndex);

		XmlOutput writer = new XmlOutput();
		request.writeTo(writer);
		return writer.toString();
	}
}
