package IxriZa;

/**
 * A session the host opens for itself: it attaches without being announced to its parent.
 */
class InternalSession extends Session {
    InternalSession(String name) {
        super(name);
    }
}
