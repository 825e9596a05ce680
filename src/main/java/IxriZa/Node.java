package IxriZa;

/**
 * A document node whose changes a QueryListener is told of.
 */
public class Node {
}
