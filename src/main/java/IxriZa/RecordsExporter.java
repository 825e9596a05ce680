package IxriZa;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Builds an Odoo search request from a query, optionally pages it, and writes each returned record
 * as one or more rows.
 */
public class RecordsExporter implements TransformCallback, Command
{
    private RowSet catalog;
    private OdooSearchVisitor queryBuilder;
    private HashMap customColumns = null;
    private PageProvider pageProvider;
    private int pageSize;
    private int startRow;
    private boolean firstPage = true;
    private boolean expandReferences;
    private int rowCount = 0;

    @Override
    public void execute(Context context) throws ParseException2
    {
        ConnectionResolver args = new ConnectionResolver(context);
        Connection connection = args.resolve();
        Query query = args.getQuery();
        OdooUtils.initConnection(context, connection);
        expandReferences = connection.getBoolean("ExpandReferences", false);
        String tableName = query.getResult().getTable().getName();
        
        catalog = ColumnInfoFactory.getColumns(context, tableName);
        queryBuilder = OdooUtils.newSearchVisitor(query, catalog,
            ColumnInfoFactory.getDefinition(connection, tableName, true),
            connection.getProperty("OdooEdition"), connection.getBoolean("_localtime", true),
            connection.getProperty("PreferredDateFormats"));
        queryBuilder.setModelResolver((ModelResolver) context.getAttribute("nameconvert"));
        queryBuilder.setConnection(connection);
        queryBuilder.parse();
        context.setAttribute("unhandledparts", queryBuilder.getUnhandledParts());
        ArrayList operators = queryBuilder.getOperators();
        Hashtable filters = queryBuilder.getFilterMap();
        
        // Adds an active-in-(true, false) term so archived records are returned too. This applies
        // only when the model has an active field.
        if (connection.getBoolean("IncludeArchived", false))
        {
            String archiveField = OdooUtils.findActiveField(catalog);
            if (!StringUtil.isEmpty(archiveField))
            {
                ArrayList values  = new ArrayList();
                values.add("true");
                values.add("false");
                FilterDefinition term = new FilterDefinition();
                term.setFilterName(archiveField);
                term.setUnaryOrOperator("in");
                term.setColumn(catalog.findColumn(null, archiveField));
                term.setValues(values);
                String filterKey = "active_filter";
                filters.put(filterKey, term);
                // Domain operators are in prefix order. The "&" is added only when other terms
                // exist, so the new term is ANDed with them; alone, it stands by itself.
                if (!operators.isEmpty())
                    operators.add(0, "&");
                operators.add(filterKey);
            }
        }
        
        QueryResult result = query.getResult();
        // The query's offset becomes the starting row for paging.
        if (result.getOffset() != null)
            startRow = result.getOffset().getValues().getInt(0);
        
        boolean countOnly = queryBuilder.isCountOnly();
        
        // Paging applies only without a LIMIT, for non-count queries, and not for a lone id
        // filter. Page size falls back to 5000 when it is missing or not positive.
        if (result.getTop() == null && !countOnly &&
            !(queryBuilder.hasIdFilter() && operators.size() == 1))
        {
            pageSize = connection.getInt("PageSize", 5000);
            if (pageSize <= 0)
                pageSize = 5000;
            
            configurePaging(context);
        }

        JsonWriter body = new JsonWriter();
        OdooUtils.writeDomainAndFields(body, operators,
            queryBuilder.getFieldNames(),
            filters, countOnly);
        OdooUtils.writeLang(body, connection.getProperty("Language"));
        
        Hashtable aggregates = new Hashtable();
        
        for (RangeVariable column : catalog.toArray())
        {
            String agg = column.getAttribute("other:aggregate");
            if (!StringUtil.isEmpty(agg))
                aggregates.put(agg, column.getAttribute("internalcolumnname"));
        }
        
        HttpRequest request = new HttpRequest(
                OdooUtils.buildRequest(connection, queryBuilder.getRequestPath()),
                OdooUtils.createQuery(context, this, "/json", aggregates), countOnly);
        request.setResponseHandler(new JsonResponseHandler());
        request.setBody(body.toString());
        // firstPage is false only when configurePaging has just set up fresh offset paging; in
        // that case no request is sent.
        if (firstPage)
        {
            request.execute();
            
            // A count-only query emits a single row with the count and stops. Otherwise, handling
            // a full page of rows sets a next-page token.
            if (countOnly)
            {
                context.setValue(queryBuilder.getCountAlias(), request.getResult());
                context.emitRow();
                return;
            }
            else if (pageSize > 0 && rowCount >= pageSize && pageProvider != null)
                pageProvider.setNextToken("hasMore");
        }
    }

    private void configurePaging(Context context) throws ParseException2
    {
        // Without a next token, the offset provider is set up with page size and start row. With a
        // token, the parsed offset and page size go into the query; a negative offset leaves the
        // query unchanged.
        String next = context.getParameters().getValue("rows@next");
        pageProvider = (PageProvider) context.getAttribute("pageprovider");
        if (pageProvider instanceof OffsetPageProvider)
        {
            if (StringUtil.isEmpty(next))
            {
                ((OffsetPageProvider) pageProvider).setPageSize(pageSize);
                ((OffsetPageProvider) pageProvider).setStartRow(startRow);
                pageProvider.setNextToken("foo");
                firstPage = false;
            }
            else
            {
                int[] index = new int[1];
                startRow = OffsetPageProvider.parseToken(next, index);
                if (startRow >= 0)
                {
                    queryBuilder.setOffset(startRow);
                    queryBuilder.setLimit(pageSize);
                }
            }
        }
    }

    @Override
    public void handleRow(Context context) throws ParseException2
    {
        Row row = context.currentRow();
        // The column map is built once, from the first row. When expanding references, id:multi is
        // added at the next free index.
        if (customColumns == null)
        {
            customColumns = row.getColumnMap();
            
            ColumnInfoFactory.mapColumnNames(customColumns, catalog, "other:internalname", true);
            
            if (expandReferences && !customColumns.containsKey("id:multi"))
            {
                int index = customColumns.size();
                customColumns.put("id:multi", index);
            }
        }
        
        if (expandReferences)
            writeExpandedRows(context, row, StringUtil.keysOf(customColumns, true));
        else
            writeRows(context, row, row.getColumnNames());
        
        // Counts source records, not the expanded rows written for them.
        rowCount++;
    }

    private void writeRows(Context c, Row row, String[] columns) throws ParseException2
    {
        collectMultiValues(row, columns, null, null);
        c.emitRow();
    }

    /**
     * Writes one row per combination of the many2many and one2many values of the row.
     */
    private void writeExpandedRows(Context c, Row row, String[] columns) throws ParseException2
    {
        ArrayList multiFields = new ArrayList();
        ArrayList multiValues = new ArrayList();
        
        collectMultiValues(row, columns, multiFields, multiValues);
        
        String id = row.getValue("id");
        boolean makeUnique = customColumns.containsKey("id:multi");
        HashMap oldValues = row.getColumnMap();
        HashMap oldRow = (HashMap) row.getValues().clone();
        int [] positions = new int[multiFields.size()];
        int [] sizes = new int[multiFields.size()];
        
        // Output rows are the product of the non-empty list sizes, with empty lists skipped. Sizes
        // 2, 0 and 3 give 6 rows; all empty gives 1. This local shadows the field.
        int rowCount = 1;
        for (int i = 0; i < sizes.length; i++)
        {
            sizes[i] = ((ArrayList) multiValues.get(i)).size();
            
            if (sizes[i] > 0)
                rowCount *= sizes[i];
        }
        
        if (rowCount == 0)
            rowCount = 1;
        
        int r = 0;
        
        while (r < rowCount)
        {
            Row tempRow = new Row();
            tempRow.setColumnMap(oldValues);
            tempRow.setValues((HashMap) oldRow.clone());
            r++;
            
            // Each copy gets the record id plus a 1-based counter, e.g. "7:1", "7:2".
            if (makeUnique)
            	tempRow.setValue("id:multi", id + ':' + r);
            
            for (int i = 0; i < positions.length; i++)
            {
                int size = sizes[i];
                if (size == 0)
                    continue;
                
                int position = positions[i];
                
                String columnName = (String) multiFields.get(i);
                
                String value = (String) ((ArrayList) multiValues.get(i)).get(position);
                
                tempRow.setValue(columnName, value);
            }

            // Expanded values are copied into the context's current row before emitRow.
            Row writer = c.currentRow();
            writer.setColumnMap(tempRow.getColumnMap());
            writer.setValues(tempRow.getValues());
            c.emitRow();

            // Positions advance like an odometer, with the first field fastest. Sizes 2 and 3 give
            // (0,0), (1,0), (0,1), and so on; empty fields always reset to 0.
            for (int i = 0; i < positions.length; i++)
            {
                positions[i] += 1;
                if (positions[i] < sizes[i])
                    break;
                else
                    positions[i] = 0; 
            }
        }
    }

    /**
     * Many2one values are split into id and label. Many2many and one2many values are collected as
     * lists when lists are given; otherwise "false" becomes "". For other non-boolean fields,
     * "false" becomes null.
     */
    private void collectMultiValues(Row row, String[] columns, ArrayList<String> multiFields,
        ArrayList<ArrayList<String>> multiValues) throws ParseException2
    {
        for (int i = 0; i < columns.length; i++)
        {
            String name = columns[i];
            if (!customColumns.containsKey(name))
                continue;
            
            RangeVariable column = catalog.findColumn(null, name);
            if (column == null)
                continue;
            
            String internalName = column.getProperty("internalcolumnname");
            String type = column.getAttribute("DataSourceDataType");
            String value = row.getValue(name);
            
            if (StringUtil.equalsIgnoreCase(type, "many2one"))
                writeMany2one(row, internalName, value);
            else if (StringUtil.equalsIgnoreCase(type, "many2many") ||
                StringUtil.equalsIgnoreCase(type, "one2many"))
            {
                if (multiFields != null)
                {
                    ArrayList<String> field = new ArrayList<>();
                    // An empty or "false" value still adds an empty list, keeping multiFields and
                    // multiValues aligned.
                    if (!StringUtil.isEmpty(value) && !StringUtil.equalsIgnoreCase(value, "false"))
                    {
                        String[] values = StringUtil.split(value, ',');

                        for (int j = 0; j < values.length; j++)
                            field.add(values[j]);
                    }

                    multiFields.add(name);
                    multiValues.add(field);
                }
                else if (StringUtil.equalsIgnoreCase(value, "false"))
                    row.setValue(internalName, "");
            }
            else if (!StringUtil.equalsIgnoreCase(type, "boolean") &&
                StringUtil.equalsIgnoreCase(value, "false"))
            {
                row.setValue(internalName, null);
            }
        }
    }
    
    /**
     * Odoo composite many2one field value.
     * <p>Example: <code>4,Sri Lanka</code> - Its
     * output will be cached in Row under fieldiid and 
     * fieldiid_label.
     * @param r Current row
     * @param fieldiid Composite field iid
     * @param value Composite value
     * @throws ParseException2
     */
    private void writeMany2one(Row r, String fieldiid, String value)
        throws ParseException2
    {
        if (StringUtil.isEmpty(value) ||
            StringUtil.equalsIgnoreCase(value, "false"))
        {
            r.setValue(fieldiid, null);
            r.setValue(fieldiid + "_label", null);
        }
        else
        {
            int pos = value.indexOf(',');
            // Without a comma, only the id is set and the label is left untouched.
            if (pos == -1)
                r.setValue(fieldiid, value); // must be an ID, not visible name
            else
            {
                // Splits at the first comma only, so "4,Doe, Jane" gives id "4" and label "Doe,
                // Jane".
                r.setValue(fieldiid, value.substring(0, pos));
                r.setValue(fieldiid + "_label", value.substring(pos + 1));
            }
        }
    }

    @Override
    public String getName()
    {
        return "";
    }

}
