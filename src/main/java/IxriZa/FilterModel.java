package IxriZa;

/**
 * The rows of a query's filter, as the filter popup shows them.
 */
public class FilterModel {

    /** One filter row: a query column, its value, and how the value is edited. */
    public static class FilterData {

        /** The choices of a true/false value. */
        public static final String[] FIXED_CHOICES = {"true", "false"};

        public String columnName;
        public Object value;
        public boolean isPassword;
        public boolean hasPicker;
        public boolean isList;
        /** The values a list row chooses from. */
        public String[] listItems;

        public FilterData(String columnName, Object value) {
            this.columnName = columnName;
            this.value = value;
        }

        /** A Boolean value is chosen from FIXED_CHOICES. */
        public boolean hasFixedChoices() {
            return value instanceof Boolean;
        }
    }
}
