package IxriZa;

import java.util.ArrayList;

/**
 * Emits one row per XML-RPC array value, carrying its integer id and optionally a page token.
 */
public class IdListWriter implements MetadataPlugin
{
    private Context context;
    private boolean includePageToken;
    private int rowIndex;
    
    public IdListWriter(int rowIndex, boolean includePageToken)
    {
        this.rowIndex = rowIndex;
        this.includePageToken = includePageToken;
    }

    @Override
    public void initialize(Context context)
    {
        this.context = context;
    }

    @Override
    public void complete(Context context) throws ParseException2
    {
    }

    @Override
    public void processRows(ArrayList<Row> rows) throws ParseException2
    {
        for (Row row : rows)
        {
            XmlRpcRequest.flattenValue(row);
            
            String id = row.getValue("int");
            
            // XML-RPC integers may be tagged int or i4; int is tried first.
            if (StringUtil.isEmpty(id))
                id = row.getValue("i4");
            
            context.setValue(
                "id", id);
            if (includePageToken)
            {
                // rowIndex carries over between processRows calls, so tokens keep counting from
                // the constructor value.
                context.setValue("rowPageToken", StringUtil.valueOf(rowIndex));
            }
            rowIndex++;
            context.emitRow();
        }
    }

    @Override
    public String getSourceName()
    {
        return "/methodResponse/params/param/value/array/data/value";
    }
}
