package IxriZa;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of a request: a domain term (column, operator, value or values), a field value to
 * write, or a setting such as limit, offset, order or model.
 */
public class FieldEntry {

    private String name;
    private String value;
    private List values;
    private Operator operator;
    private RangeVariable column;
    private String columnName;
    private String filterName;
    private String unaryOrOperator;

    public FieldEntry() {
    }

    public FieldEntry(String name, String value, Operator operator, RangeVariable column) {
        this.name = name;
        this.value = value;
        this.operator = operator;
        this.column = column;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public List getValues() {
        return values;
    }

    public void setValues(ArrayList values) {
        this.values = values;
    }

    public String getOperator() {
        return operator == null ? null : operator.getSymbol();
    }

    public void setOperator(Operator operator) {
        this.operator = operator;
    }

    public RangeVariable getColumn() {
        return column;
    }

    public void setColumn(RangeVariable column) {
        this.column = column;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public String getFilterName() {
        return filterName;
    }

    public String getUnaryOrOperator() {
        return unaryOrOperator;
    }

    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }

    public void setUnaryOrOperator(String unaryOrOperator) {
        this.unaryOrOperator = unaryOrOperator;
    }
}
