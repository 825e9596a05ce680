package IxriZa;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * What the host hands a command: named attributes ("connection", "query", "nameconvert",
 * "pageprovider"), the statement's parameters (inputs such as TableName, TableType and rows@next),
 * the response row being handled, and the rows the command outputs. A command sets values on the
 * row it builds and emits it; emitRow without values set emits the row being handled.
 */
public class Context {

    private final Hashtable<String, Object> attributes = new Hashtable<>();
    private final Row parameters = new Row();
    private Row currentRow;
    private Row pending = new Row();
    private List<Row> output = new ArrayList<>();

    public Context() {
        parameters.setIgnoreCase(true);
    }

    /**
     * A context for a step of the command: the same attributes and parameters, rows of its own.
     */
    public Context(Context parent) {
        this();
        attributes.putAll(parent.attributes);
        parameters.getValues().putAll(parent.parameters.getValues());
    }

    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    public void setAttribute(String name, Object value) {
        attributes.put(name, value);
    }

    public Row getParameters() {
        return parameters;
    }

    public Row currentRow() {
        return currentRow;
    }

    void setCurrentRow(Row row) {
        currentRow = row;
    }

    public List<Row> getOutput() {
        return output;
    }

    public void setValue(String name, String value) {
        pending.setValue(name, value);
    }

    /**
     * Emits the row being built, if a value or a status was set on it, and returns the next one.
     */
    public Row addRow() {
        if (!pending.getValues().isEmpty() || pending.isStatusRow()) {
            output.add(pending);
        }
        pending = new Row();
        return pending;
    }

    /**
     * Emits the row being built, or a copy of the row being handled when nothing was set.
     */
    public void emitRow() {
        if (pending.getValues().isEmpty() && !pending.isStatusRow() && currentRow != null) {
            Row copy = new Row();
            StringUtil.copyRow(currentRow, copy, false);
            output.add(copy);
        } else {
            addRow();
        }
    }

    /**
     * Runs another command on this context, its rows going to the given list.
     */
    public void delegate(Command command, List<Row> out) throws ParseException2 {
        List<Row> saved = output;
        output = out;
        try {
            command.execute(this);
        } finally {
            output = saved;
        }
    }

    /**
     * Sends an XML-RPC request with the options; its rows are read when asked for.
     */
    public ResponseReader sendRequest(XmlRpcRequest request, Row options) {
        return new ResponseReader(this, request, options);
    }

    public Row[] execute(XmlRpcRequest request, Row options) throws ParseException2 {
        return request.execute(this, options, 0, 0);
    }

    /**
     * Sends an XML-RPC request and hands each of its rows to the processor.
     */
    public void execute(XmlRpcRequest request, Row options, MetadataProcessor processor) throws ParseException2 {
        for (Row row : execute(request, options)) {
            processor.processRow(row);
        }
    }
}
