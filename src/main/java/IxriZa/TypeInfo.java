package IxriZa;

/**
 * A class a TypeLocator found.
 */
class TypeInfo {
    public Class javaClass;
}
