package IxriZa;

import java.util.List;

/**
 * FunctionCall under the name the typed built-in functions extend.
 */
public abstract class FunctionBase extends FunctionCall {

    protected FunctionBase(SelectStatement statement, String name, List<? extends QueryHandler> operands) {
        super(statement, name, operands);
    }
}
