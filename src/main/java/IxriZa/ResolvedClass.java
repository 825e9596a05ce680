package IxriZa;

/**
 * A class a resolver found.
 */
class ResolvedClass {
    public Class type;
}
