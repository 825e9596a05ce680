package IxriZa;

/**
 * An attribute of a Node, named in QueryListener's change calls.
 */
public class Attribute {
}
