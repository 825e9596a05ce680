package IxriZa;

public class Session extends BaseNode {
    protected boolean active = false;
    protected boolean attached = false;
    protected int mode = 0;
    protected String label = "";
    protected int count = 0;
    protected HostConnection owner = null;
    protected Object handle = null;
    protected SshException error = null;

    public Session(String name) {
        super(null, "session", name);
    }

    public Session(NodeContainer parent, String name, String label) {
        super(parent, name, label);
    }

    public void setActive(boolean b) {
        active = b;
    }

    public boolean getActive() {
        return active;
    }

    public boolean getAttached() {
        return attached;
    }

    public int getCount() {
        return count;
    }

    public void setError(int code, String msg) {
        error = new SshException(code, msg);
    }

    public void onStart() {
    }

    public void onSession(Session session) {
    }

    public void onStop() {
    }

    public void onClose() {
    }

    public void onRequest(Payload request) {
    }

    public void onExecute(String command, Payload stdinWriter, boolean[] exitCode) {
    }

    public void onResult(Payload result) {
    }

    /**
     * Reads owner.getHandle() right after storing the connection, so a null connection fails here
     * before any state is registered. Registers under the connection's scope keyed by the id as a
     * string.
     */
    public void attach(HostConnection connection) {
        attached = true;
        owner = connection;
        handle = owner.getHandle();

        setParent(owner);
        setClosed(false);
        setFailed(false);
        SessionRegistry.register(connection.getScope(), "" + getId(), this);

        // InternalSession instances attach silently; only other sessions are announced to the
        // parent container.
        if (!(this instanceof InternalSession)) {
            connection.notifyChild(this, null);
        }
    }

    /**
     * Returns the session fields to their constructor defaults and detaches the parent. The label,
     * the closed/failed flags and the registry entry are left as they are.
     */
    public void reset() {
        attached = false;
        active = false;
        mode = 0;
        count = 0;
        owner = null;
        handle = null;
        error = null;
        setParent(null);
    }
}
