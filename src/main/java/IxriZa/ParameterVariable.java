package IxriZa;

/**
 * A column that stands for a statement parameter.
 */
public class ParameterVariable extends RangeVariable {

    public ParameterVariable(String name, int sqlType) {
        super(null, name, sqlType);
    }

    public static ParameterVariable copyWith(ParameterVariable column, int ordinal) {
        return (ParameterVariable) RangeVariable.copyWith(column, ordinal);
    }
}
