/*
 * Declares a query plan node: an Expression with a table name and alias. It can be checked and
 * resolved against remote and local binding tables, rebuilt from rewritten children and evaluated.
 * hasNext, setLimit and reset control its iteration.
 */
package IxriZa;

import java.util.Hashtable;
import java.util.List;

interface PlanNode extends Expression {

    String getTableName();

    String getAlias();

    boolean isResolved(Hashtable<String, Binding> remoteBindings, Hashtable<String, Pair<BindingKey, ValueList>> localBindings);

    void resolve(ValueList values, int key, Hashtable<String, Binding> remoteBindings, Hashtable<String, Pair<BindingKey, ValueList>> localBindings) throws Exception;

    List<Expression> rewriteChildren(List<Expression> rewrittenChildren);

    Operand buildExpression(ValueList values, ValueList metadata, int flags) throws Exception;

    EvalResult evaluate(CompileContext context, int depth, Hashtable<String, Binding> remoteBindings, Hashtable<String, Pair<BindingKey, ValueList>> localBindings) throws Exception;

    boolean hasNext();

    void setLimit(int limit);

    void reset();
}
