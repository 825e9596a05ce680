package IxriZa;

/**
 * The host's connection that sessions attach to, handed in by the caller: a container for its
 * sessions, with the handle they share and the scope they are registered under.
 */
interface HostConnection extends NodeContainer {
    Object getHandle();

    Object getScope();
}
