package IxriZa;

/**
 * A node that holds child nodes and is told when one joins.
 */
interface NodeContainer {
    void notifyChild(BaseNode child, Object[] args);
}
