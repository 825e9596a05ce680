package IxriZa;

/**
 * Change callbacks for nodes. There are no default methods, so implementors must provide every one
 * of them.
 */
public interface QueryListener {
    void notifyCreated(Node node);

    void notifyCreatedNamed(Node newNode, String deskNode);

    void notifyCreatedWith(Node node, Attribute attribute, String value);

    void notifyTimed(Node node, long modifiedTime, String owner);

    void notifyTimedUpdate(Node node, long modifiedTime, String newOwner);

    void notifyChanged(Node node, Attribute attribute);

    void notifyChangedNamed(Node node, Attribute attribute, String name);

    void notifyRemoved(Node node, String deskNode);

    void notifyMovedNamed(Node node, Attribute attribute, String value);

    void notifyMoved(Node node, String newDeskNode);

    void notifyCopied(Node node, Attribute attribute, String newDeskNode);

    void notifyRenamed(Node node, Attribute attribute, String value);

    void notifyHidden(Node node, Attribute attribute, String deskHidden);

    void notifyUnlocked(Node node, Attribute attribute, String unlockedBy);

    void notifyArchived(Node node, Attribute attribute, String archived);

    void notifyDeleted(Node node);

    void notifyDeletedWith(Node node, Attribute attribute);

    /**
     * Passes the last indexing status together with its error message.
     */
    void notifyIndexed(Node node, int lastIndexingStatus, String lastIndexingErrorMsg);

    void notifyRestored(Node node);

    void notifyTagged(Node node, String taggedBy);

    void notifyPublished(Node node);

    void notifyShown(Node node, String sharedByMe);

    void notifyExported(Node node, String exportedByMe);

    void notifyLocked(Node node, String deskLocked);
}
