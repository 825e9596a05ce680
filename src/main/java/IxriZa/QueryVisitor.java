package IxriZa;

/**
 * AbstractQueryVisitor under the name its callers use.
 */
public class QueryVisitor extends AbstractQueryVisitor {
}
