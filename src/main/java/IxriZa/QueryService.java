package IxriZa;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs a query plan on its connection through the driver's read command (QueryExecutor): the rows
 * it yields, at most the plan's number, and their columns — a table column as the table's metadata
 * describes it, under the item's alias; a function under its alias or name, with its own type.
 */
public class QueryService {

    public ExecutionState execute(ExecuteRequest request, Object listener, int fetchMode) throws Exception {
        Connection connection = request.getConnection();
        Query query = request.getPlan().getQuery();
        QueryResult select = query.getResult();
        if (request.getPlan().getMaxRows() > 0 && select.getTop() == null) {
            select.setTop(new NumberConstant(String.valueOf(request.getPlan().getMaxRows())));
        }
        RangeVariable[] tableColumns = connection.getColumns(null, null, select.getTable().getName());
        DataParams params = new DataParams(connection);
        List<RangeVariable> columns = new ArrayList<>();
        for (SelectItem item : select.getSelectItems()) {
            if (item instanceof WildcardItem) {
                columns.addAll(List.of(tableColumns));
            } else if (item instanceof ColumnReference) {
                for (RangeVariable column : tableColumns) {
                    if (column.getColumnName().equalsIgnoreCase(item.getName())) {
                        columns.add(RangeVariable.copyWith(column, columns.size() + 1, item.hasAlias() ? item.getAlias() : item.getName()));
                    }
                }
            } else {
                Result type = item instanceof QueryHandler ? ((QueryHandler) item).prepare(params) : new Result(Types.VARCHAR);
                columns.add(new RangeVariable(null, item.hasAlias() ? item.getAlias() : item.getName(), type.type));
            }
        }
        Row[] rows = QueryExecutor.execute(query, connection);
        Object[][] values = new Object[rows.length][];
        for (int r = 0; r < rows.length; r++) {
            values[r] = new Object[columns.size()];
            for (int c = 0; c < columns.size(); c++) {
                values[r][c] = rows[r].getValue(columns.get(c).getLabel());
            }
        }
        return new RowListState(columns.toArray(new RangeVariable[0]), values);
    }
}
