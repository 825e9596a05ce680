/*
 * Names one database and leaves to subclasses how each privilege type maps to a level.
 */
package IxriZa;

/**
 * The privilege levels of one database.
 */
abstract class PrivilegeSet {

    private final String databaseName;

    protected PrivilegeSet(String databaseName) {
        this.databaseName = databaseName;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public abstract void setPrivilege(PrivilegeType type, PrivilegeLevel level);

    /**
     * What an unset type returns is up to the subclass.
     */
    public abstract PrivilegeLevel getPrivilege(PrivilegeType type);
}
