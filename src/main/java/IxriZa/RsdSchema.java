/*
 * Holds built-in schema scripts and view rows in static tables keyed by upper-cased provider name,
 * filled once by the static initializer, with Odoo the only provider registered. forProvider and
 * forOdoo hand out instances whose fields point at those shared tables. As a result, getScript,
 * hasScript, getScriptNames and getViews all read the same data for each provider. Script names
 * match case-insensitively because they are upper-cased. An unknown provider gets an instance with
 * empty tables rather than null.
 */
package IxriZa;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * Parsed RSD data for Odoo. Other schemas are supported also.
 */
public class RsdSchema
{
	/**
	 * Maps an upper-cased provider name to its script table, which in turn maps an upper-cased
	 * script file name to the script text.
	 */
	private static Hashtable<String, Hashtable<String, String>> scriptsByProvider = new Hashtable<String, Hashtable<String, String>>();
	/**
	 * Maps an upper-cased provider name to its view rows, each a String array laid out as
	 * described at addOdooViews.
	 */
	private static Hashtable<String, List<String[]>> viewsByProvider = new Hashtable<String, List<String[]>>();
	
	
	/**
	 * Starts as an empty table of the instance's own; forProvider replaces it with the shared
	 * static table when the provider is registered.
	 */
	private Hashtable<String, String> scripts = new Hashtable<String, String>();
	/**
	 * Like scripts: the instance's own empty list for an unknown provider, otherwise the shared
	 * static list.
	 */
	private List<String[]> views = new ArrayList<String[]>();

	/**
	 * Views are registered first. The script table is put into scriptsByProvider before it is
	 * filled, which works because the map holds the same table object that the following puts
	 * fill.
	 */
	static
	{
		initViews();
		Hashtable<String, String> scripts;
		scripts = new Hashtable<String, String>();
		scriptsByProvider.put("Odoo".toUpperCase(), scripts);
		// The FieldReferences table is a GET script that calls odooadoFieldReferences and pushes
		// each result item. Only ReferenceTable is filterable, and only with equality; no column
		// is insertable or updateable.
		scripts.put("FIELDREFERENCES.RSD", "<api:script xmlns:api=\"http://primary.example/ns?v1\" xmlns:xs=\"http://types.example/ns/schema/2\" xmlns:other=\"http://primary.example/other?v1\"><api:info title=\"FieldReferences\" desc=\"Contains mappings and metadata for Odoo relational fields (many2one, many2many) to identify dependencies, support module development, and ensure data integrity.\" other:countSupported=\"false\" other:SupportsPaginationParam=\"false\"><attr name=\"ReferenceTable\" type=\"string\" desc=\"The name of the source table that contains the reference field, which points to a key field in another table to establish a relational link.\" other:filterable=\"true\" other:supportedoperators=\"=\" other:filtername=\"referencetable\" other:IsInsertable=\"false\" other:IsUpdateable=\"false\" other:IsRequired=\"false\" other:isCaseInsensitiveEligible=\"false\" /><attr name=\"ReferenceColumn\" type=\"string\" desc=\"The specific column within the source table that holds the reference to a field in a different table. This is typically a foreign key used to enforce referential integrity.\" other:IsInsertable=\"false\" other:IsUpdateable=\"false\" other:IsRequired=\"false\" /><attr name=\"TargetTable\" type=\"string\" desc=\"The name of the target table whose primary key or unique field is referenced by the column specified in the source table. This defines the relationship endpoint.\" other:IsInsertable=\"false\" other:IsUpdateable=\"false\" other:IsRequired=\"false\" /><attr name=\"IsMultiValued\" type=\"boolean\" desc=\"Indicates whether the reference column is designed to store multiple values, meaning it can hold a list of references instead of a single one. This is common in many-to-many relationships or JSON-based field storage.\" other:IsInsertable=\"false\" other:IsUpdateable=\"false\" other:IsRequired=\"false\" /></api:info><api:script method=\"GET\"><api:call op=\"odooadoFieldReferences\" out=\"toout\"><api:push item=\"toout\" /></api:call></api:script></api:script>");
		// A connection test with a single boolean output, routed to odooadoTestConnection.
		scripts.put("SYS_CONNECT.RSD", "<api:script xmlns:api=\"http://primary.example/ns?v1\" xmlns:xs=\"http://types.example/ns/schema/2\" xmlns:other=\"http://primary.example/other?v1\"><api:info title=\"Sys_Connect\" desc=\"This is a system table that you can use to test a connection.\"><output name=\"success\" type=\"bool\" /></api:info><api:call op=\"odooadoTestConnection\"></api:call></api:script>");
		// A generic table with wildcard inputs and outputs; GET, MERGE, POST and DELETE are routed
		// to search, update, insert and delete operations.
		scripts.put("SYS_DATA.RSD", "<api:script xmlns:api=\"http://primary.example/ns?v1\" xmlns:xs=\"http://types.example/ns/schema/2\" xmlns:other=\"http://primary.example/other?v1\"><api:info title=\"sys_data\" desc=\"This is a system table that provides data from Odoo. Normally you do not use this table directly. It is used when you access data from Odoo models.\"><input name=\"*\" desc=\"Input varies depending on the table.\" /><output name=\"*\" desc=\"Output varies depending on the table.\" /></api:info><api:script method=\"GET\"><api:call op=\"odooadoSearch\" in=\"_input\"><api:push /></api:call></api:script><api:script method=\"MERGE\"><api:call op=\"odooadoUpdate\" input=\"_input\"><api:push /></api:call></api:script><api:script method=\"POST\"><api:call op=\"odooadoInsert\" input=\"_input\"><api:push /></api:call></api:script><api:script method=\"DELETE\"><api:call op=\"odooadoDelete\" input=\"_input\"><api:push /></api:call></api:script></api:script>");
		// Uses the rsb namespace and a core operation instead of an Odoo one, taking TableName as
		// input.
		scripts.put("SYS_INDEXES.RSD", "<rsb:script xmlns:rsb=\"http://legacy.example/ns/schema/2\"><rsb:info title=\"Sys_Indexes\" description=\"This is a system table that lists the indexes of the table.\"><attr name=\"IndexName\" desc=\"The name of the index.\" /><attr name=\"ColumnName\" desc=\"The name of the column.\" /><attr name=\"CatalogName\" desc=\"The name of the catalog.\" /><attr name=\"SchemaName\" desc=\"The name of the schema.\" /><attr name=\"TableName\" desc=\"The name of the table.\" /><attr name=\"IsUnique\" xs:type=\"boolean\" desc=\"Indicates whether the index value is unique.\" /><attr name=\"IsPrimary\" xs:type=\"boolean\" desc=\"Indicates whether the column is primary key.\" /><attr name=\"Type\" desc=\"The type of the column.\" /><attr name=\"SortOrder\" desc=\"The order used in the collation of the index.\" /><input name=\"TableName\" desc=\"The name of the table to list indexes for.\" /></rsb:info><rsb:push op=\"coreListIndexes\" /></rsb:script>");
		// Lists the columns of the table named by the TableName input, via odooadoListColumns.
		scripts.put("SYS_TABLECOLUMNS.RSD", "<api:script xmlns:api=\"http://primary.example/ns?v1\" xmlns:xs=\"http://types.example/ns/schema/2\" xmlns:other=\"http://primary.example/other?v1\"><api:info title=\"sys_tablecolumns\" desc=\"This is a system table that lists the fields of the Odoo models.\"><attr name=\"ColumnName\" desc=\"The name of the column.\" /><attr name=\"IsKey\" xs:type=\"boolean\" desc=\"Whether or not the column is a key.\" /><attr name=\"SystemDataType\" desc=\"The data type of the column.\" /><attr name=\"IsReadOnly\" xs:type=\"boolean\" desc=\"Whether or not the column is read-only.\" /><attr name=\"IsRequired\" xs:type=\"boolean\" desc=\"Whether or not the column is required to insert.\" /><attr name=\"Description\" desc=\"The description of the column.\" /><input name=\"TableName\" desc=\"The name of the table to describe.\" /></api:info><api:call op=\"odooadoListColumns\"><api:push /></api:call></api:script>");
		scripts.put("SYS_TABLES.RSD", "<api:script xmlns:api=\"http://primary.example/ns?v1\" xmlns:xs=\"http://types.example/ns/schema/2\" xmlns:other=\"http://primary.example/other?v1\"><api:info title=\"sys_tables\" desc=\"Lists the models a user has read-write access to.\"><input name=\"Permission\" /><attr name=\"Id\" /><attr name=\"SchemaName\" /><attr name=\"CatalogName\" /><attr name=\"TableType#\" /><attr name=\"TableName\" desc=\"The name of the table.\" /></api:info><api:call op=\"odooadoListEntities\"><api:push /></api:call></api:script>");
		// Keys ending in .RSB define operations by inputs and outputs rather than attr columns.
		// Here Model and Operation are required, and the JSON output carries the whole call
		// result.
		scripts.put("CALLPROCEDURE.RSB", "<api:script xmlns:api=\"http://primary.example/ns?v1\" xmlns:xs=\"http://types.example/ns/schema/2\" xmlns:other=\"http://primary.example/other?v1\"><api:info title=\"CallProcedure\" desc=\"Executes a server-side Remote Procedure Call (RPC) within the Odoo framework, allowing seamless interaction with business logic components such as models, workflows, and services. Typically, it triggers automated processes or retrieves computed data from the backend.\"><input name=\"Model\" desc=\"Specifies the name of the Odoo model, such as res.partner or sale.order, for executing the Remote Procedure Call (RPC). This enables targeting specific data structures within the Odoo system.\" type=\"string\" required=\"true\" /><input name=\"Operation\" desc=\"Defines the name of the operation or method to be executed on the given model. This typically corresponds to a method defined in the model's Python class, representing actions such as 'create', 'write', or custom business logic.\" type=\"string\" required=\"true\" /><input name=\"Arguments\" desc=\"A list of positional arguments to pass to the specified operation. This should be formatted as a JSON list, which can include values like record IDs, simple data values, or nested structures required by the RPC. This column is not supported in Odoo version 19 and above.\" type=\"string\" required=\"false\" /><input name=\"KeywordArgs\" desc=\"A dictionary of named arguments passed to the operation, formatted as a JSON object. This allows for more explicit parameter passing and can include options, such as context values, field updates, or flags controlling execution behavior.\" type=\"string\" required=\"false\" /><output name=\"JSON\" desc=\"The complete output returned by the remote procedure call, serialized into JSON format. This output can include created record IDs, result data, or structured error messages depending on the operation invoked.\" /></api:info><api:call op=\"odooadoCallProcedure\" out=\"toout\"><api:push item=\"toout\" /></api:call></api:script>");
		// A hidden entry. It and SYS_INSTALLTRIALLICENSE both go to coreInstallLicense and differ
		// only in the inputs they declare.
		scripts.put("SYS_ACTIVATELICENSE.RSB", "<rsb:script xmlns:rsb=\"http://legacy.example/ns/schema/2\"><rsb:info title=\"SYS_ACTIVATELICENSE\" description=\"\" other:ishidden=\"true\"><input name=\"ProductKey\" required=\"true\" desc=\"The product key to be activated.\" /><input name=\"FileLocation\" required=\"true\" desc=\"The location to store the license file.\" /></rsb:info><rsb:push op=\"coreInstallLicense\" /></rsb:script>");
		// Hidden; the values attribute lists every CacheType the script declares.
		scripts.put("SYS_CLEARMETADATACACHE.RSB", "<rsb:script xmlns:rsb=\"http://legacy.example/ns/schema/2\"><rsb:info title=\"SYS_CLEARMETADATACACHE\" description=\"\" other:ishidden=\"true\"><input name=\"CacheType\" desc=\"The cache type.\" values=\"All,Tables,Views,TableColumns,Procedures,ProcedureParameters\" /><input name=\"Name\" desc=\"The table or procedure name.\" /></rsb:info><rsb:push op=\"coreClearMetadataCache\" /></rsb:script>");
		scripts.put("SYS_INSTALLTRIALLICENSE.RSB", "<rsb:script xmlns:rsb=\"http://legacy.example/ns/schema/2\"><rsb:info title=\"SYS_INSTALLTRIALLICENSE\" description=\"\" other:ishidden=\"true\"><input name=\"Name\" required=\"true\" desc=\"The user name.\" /><input name=\"Email\" required=\"true\" desc=\"The user email address.\" /><input name=\"FileLocation\" required=\"true\" desc=\"The location to store the license file.\" /></rsb:info><rsb:push op=\"coreInstallLicense\" /></rsb:script>");
		// Internal and without a call element; it only declares the NextPageToken extension
		// column.
		scripts.put("SYS_EXTENSIONCOLUMNS.RSD", "<rsb:script xmlns:rsb=\"http://legacy.example/ns/schema/2\"><rsb:info title=\"sys_extensionColumns\" description=\"A list of extension columns\" other:isinternal=\"true\"><attr name=\"NextPageToken\" xs:type=\"string\" columnsize=\"255\" description=\"The token of the next page data.\" other:extension=\"api_call\" /></rsb:info></rsb:script>");
	}
	

	/**
	 * Private, so instances come only from forProvider or forOdoo.
	 */
	private RsdSchema()
	{
	}

	/**
	 * Returns null for a null or empty name, or for a name not in this instance's table. Otherwise
	 * the name is upper-cased, so "sys_tables.rsd" finds the SYS_TABLES.RSD entry.
	 */
	public String getScript(String name)
	{
		String result = null;
		if (name != null && name.length() > 0)
		{
			String key = name.toUpperCase();
			if (scripts.containsKey(key))
				result = scripts.get(key);
		}
		return result;
	}
	/**
	 * Returns the list object itself. For a known provider that is the shared static list, so
	 * changes to it reach every instance for that provider.
	 */
	public List<String[]> getViews()
	{
		return views;
	}

	/**
	 * False for a null or empty name as well as for an unknown one, since getScript returns null
	 * in all three cases.
	 */
	public boolean hasScript(String name)
	{
		return getScript(name) != null;
	}

	/**
	 * Returns the keys in their upper-cased form, in whatever order the Hashtable enumerates them;
	 * the array is sized from size() before the enumeration fills it.
	 */
	public String[] getScriptNames()
	{
		Enumeration keys = scripts.keys();
		String[] result = new String[scripts.size()];
		int pos = 0;
		while (keys.hasMoreElements())
		{
			result[pos++] = (String) keys.nextElement();
		}
		return result;
	}

	/**
	 * Create the schema for Odoo
	 * @throws ParseException2 Not thrown.
	 */
	public static RsdSchema forOdoo() throws ParseException2
	{
		// Equivalent to forProvider("Odoo"); the declared ParseException2 is not raised on this
		// path.
		return forProvider("Odoo");
	}

	/**
	 * A null name throws NullPointerException because toUpperCase is called first. Matching is
	 * case-insensitive, so "odoo" and "ODOO" both count.
	 */
	public static boolean isKnownProvider(String providerName)
	{
		String key = providerName.toUpperCase();
		return scriptsByProvider.containsKey(key);
	}

	/**
	 * Always returns a new instance. For a registered name its fields point at the shared tables;
	 * otherwise they keep their own empty collections. A null name throws NullPointerException.
	 */
	public static RsdSchema forProvider(String providerName) throws ParseException2
	{
		String key = providerName.toUpperCase();
		RsdSchema result = new RsdSchema();
		if (scriptsByProvider.containsKey(key))
		{
			result.scripts = scriptsByProvider.get(key);
			result.views = viewsByProvider.get(key);
		}
		return result;
	}

	/**
	 * Registers the Odoo view list before adding rows; the map holds the same list object, so rows
	 * added afterwards are visible through it.
	 */
	private static void initViews()
	{
		List<String[]> viewsList;
		viewsList = new ArrayList<String[]>();
		viewsByProvider.put("Odoo".toUpperCase(), viewsList);
		addOdooViews(viewsList);
	}

	/**
	 * Each row starts with the marker VIEW followed by alternating attribute names and values, so
	 * its length is odd. This row repeats the FieldReferences info attributes and adds
	 * isInsertable, isUpdateable and isDeletable, all false.
	 */
	private static void addOdooViews(List<String[]> viewsList)
	{
		viewsList.add(
      new String[] { "VIEW", "title", "FieldReferences", 
                 "desc", "Contains mappings and metadata for Odoo relational fields (many2one, many2many) to identify dependencies, support module development, and ensure data integrity.",
                 "other:countSupported", "false", "other:SupportsPaginationParam", "false",
                 "other:isInsertable", "false",
                 "other:isUpdateable", "false",
                 "other:isDeletable", "false"
      }
    );

	}
}
