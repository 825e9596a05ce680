package IxriZa;

/**
 * A resolver that is also told of the classes a script declares.
 */
interface ResolverListener extends FallbackResolver {
    void declareClass(String name, String parent, String source) throws ParseException2;
}
