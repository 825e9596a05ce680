package IxriZa;

/**
 * Finds the function a call names among those FunctionCall knows.
 */
public class FunctionResolver {

    /**
     * The function, or null when the name is not a known function.
     */
    public static FunctionInfo resolve(SelectStatement call, QueryContext context) {
        return call.getName() == null ? null : FunctionCall.FUNCTIONS.get(call.getName());
    }
}
