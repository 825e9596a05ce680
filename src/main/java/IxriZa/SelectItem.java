package IxriZa;

/**
 * An item of a SELECT list (or of a FROM), with its alias.
 */
public interface SelectItem extends Expression {
    String getName();

    String getAlias();

    default boolean hasAlias() {
        return getAlias() != null;
    }
}
