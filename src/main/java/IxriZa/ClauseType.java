package IxriZa;

/**
 * The clause of a statement a visitor is in.
 */
public enum ClauseType {
    SELECT, FROM, CRITERIA, GROUP_BY, HAVING, ORDER_BY, VALUES
}
