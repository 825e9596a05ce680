/*
 * Fills the context with one row per relational column found in the connection's tables, saying
 * which table and column point to which target table and whether the link holds many values. When
 * the connection passes the JSON support check, the whole job goes to
 * AlternateReferenceTableLoader with the same parameters. Otherwise prepare sets up the query, and
 * its domain may name the tables to scan; without such a list every table and view is scanned.
 * Each row is built by setting four context values and then calling addRow.
 */
package IxriZa;

public class ReferenceTableLoader extends UpdateCommandBase implements Command
{
    @Override
    public String getName()
    {
        return "";
    }

    @Override
    public void execute(Context context) throws ParseException2
    {
        Connection conn = (Connection)context.getAttribute("connection");

        // The alternate loader is this scan for JSON-2 servers.
        if (this instanceof AlternateReferenceTableLoader || !OdooUtils.checkJsonSupport(context, conn))
        {
            prepare(context);

            Query dataQuery = (Query)context.getAttribute("query");
            SearchQuery searchQuery = new SearchQuery();

            try
            {
                searchQuery.configurePaged(
                    dataQuery, conn, -1, 1000, localTime, dateFormats);
            }
            catch (Exception ex)
            {
                throw ErrorFactory.wrap(ex);
            }

            // Values given for ReferenceTable in the query's domain limit the scan to those
            // tables. A missing domain, or no such values, leaves this null and leads to the full
            // listing below.
            Object[] tableNames =
                searchQuery.getDomain() == null ? null : searchQuery.getDomain().getValues("ReferenceTable");

            if (tableNames == null)
            {
                ColumnInfo[] tables = null;
                ColumnInfo[] views = null;

                try
                {
                    tables = conn.getTables(null, null, null);
                    views = conn.getViews(null, null, null);
                }
                catch (Exception ex)
                {
                    throw ErrorFactory.wrap(ex);
                }

                // The FieldReferences table itself is left out, so the list is one shorter
                tableNames = new Object[tables.length + views.length - 1];
                // fix turns to -1 once FieldReferences is passed, so later names move back one
                // slot. With tables A, FieldReferences, B and view V, the array of three gets A at
                // 0, B at 1 and V at 2.
                int fix = 0;
                for (int i = 0; i < tables.length + views.length; i++)
                {
                    // Indexes past the end of the tables continue into the views, so one loop
                    // walks both arrays in order.
                    ColumnInfo table = i >= tables.length ? views[i - tables.length] : tables[i];
                    if (StringUtil.isEqual(table.getName(), "FieldReferences"))
                    {
                        fix = -1;
                        continue;
                    }
                    tableNames[i + fix] = table.getName();
                }
            }

            for (Object tableName_ : tableNames)
            {
                String tableName = tableName_.toString();
                RangeVariable[] refs = null;

                try
                {
                    refs = conn.getColumns(null, null, tableName);
                }
                catch (Exception ex)
                {
                    throw ErrorFactory.wrap(ex);
                }

                for (RangeVariable ref : refs)
                {
                    String relation = ref.getProperty("other:relation");
                    // Columns without a relation target are not references and produce no row.
                    if (StringUtil.isNullOrEmpty(relation)) continue;

                    boolean isMultipleRelation =
                        StringUtil.isEqual(ref.getProperty("DataSourceDataType"), "many2many") ||
                        StringUtil.isEqual(ref.getProperty("DataSourceDataType"), "one2many");

                    // The four values are set first and addRow follows, so each added row carries
                    // this column's values; the target table name goes through nameConverter rather
                    // than being used raw.
                    context.setValue("ReferenceTable", ref.getTable());
                    context.setValue("ReferenceColumn", ref.getColumnName());
                    context.setValue("TargetTable", nameConverter.toTableName(relation));
                    context.setValue("IsMultiValued",
                        isMultipleRelation ? "true" : "false");

                    context.addRow();
                }
            }
        }
        else
            context.delegate(new AlternateReferenceTableLoader(), context.getOutput());
    }
}
