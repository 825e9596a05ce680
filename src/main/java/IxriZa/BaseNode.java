package IxriZa;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A node of the connection tree: its parent container, name and caption, closed and failed
 * flags, and an id unique in the process.
 */
class BaseNode {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private final int id = NEXT_ID.incrementAndGet();
    final String name;
    final String caption;
    NodeContainer parent;
    boolean closed;
    boolean failed;

    BaseNode(NodeContainer parent, String name, String caption) {
        this.parent = parent;
        this.name = name;
        this.caption = caption;
    }

    int getId() {
        return id;
    }

    void setParent(NodeContainer parent) {
        this.parent = parent;
    }

    void setClosed(boolean closed) {
        this.closed = closed;
    }

    void setFailed(boolean failed) {
        this.failed = failed;
    }
}
