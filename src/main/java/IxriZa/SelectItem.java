package IxriZa;

/**
 * An item of a SELECT list.
 */
public interface SelectItem extends Expression {
    String getName();

    String getAlias();
}
