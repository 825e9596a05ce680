package IxriZa;

/**
 * Resolves a class by name; mode is passed through unchanged.
 */
interface FallbackResolver {
    ResolvedClass resolveClass(String className, int mode) throws ParseException2;
}
