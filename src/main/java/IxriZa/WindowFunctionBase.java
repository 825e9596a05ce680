package IxriZa;

/**
 * WindowFunction under the name the operators use; the flag tells whether it is an aggregate.
 */
public class WindowFunctionBase extends WindowFunction {

    public WindowFunctionBase(SessionContext session, RangeVariable range, CompileContext context, boolean aggregate) {
        super(session, range, context, aggregate);
    }
}
