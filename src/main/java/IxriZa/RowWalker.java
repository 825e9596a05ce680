package IxriZa;

/**
 * WindowFunction under the name the walkers use.
 */
public class RowWalker extends WindowFunction {

    public RowWalker(SessionContext session, RangeVariable range, CompileContext context) {
        super(session, range, context);
    }
}
