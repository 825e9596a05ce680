package IxriZa;

/**
 * "*" in a SELECT list or in COUNT(*).
 */
public final class WildcardItem implements SelectItem {

    @Override
    public String getName() {
        return "*";
    }

    @Override
    public String getAlias() {
        return null;
    }

    @Override
    public Object clone() {
        return this;
    }
}
