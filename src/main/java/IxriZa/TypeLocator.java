package IxriZa;

/**
 * Finds jar files and the classes in them.
 */
interface TypeLocator {

    TypeLocator findJar(String name) throws ParseException2;

    TypeInfo findClass(String name, int kind) throws ParseException2;
}
