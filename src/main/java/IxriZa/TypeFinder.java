package IxriZa;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

/**
 * Locates types for runtime purposes.
 */
class TypeFinder implements TypeLocator {

    private String basePath;

    private ClassLoaderFactory loaderFactory;

    private Hashtable jarCache = new Hashtable();

    public TypeFinder(String basePath, ClassLoaderFactory loaderFactory) {
        this.basePath = basePath;
        this.loaderFactory = loaderFactory;
    }

    @Override
    public TypeLocator findJar(String name) throws ParseException2 {
        String path = name;

        // Resolve relative Jar file path.
        if (isRelativePath(path)) {
            path = new File(basePath, name).getPath();
        }

        // Return from cache if already loaded.
        JarFinder jar = (JarFinder) jarCache.get(path);

        if (jar == null) {
            try {
                jar = new JarFinder(path, loaderFactory);
                jarCache.put(path, jar);
            } catch (IOException e) {
                throw new ParseException2("rsb:typefinder", "Could not load Jar file '" + path + "'. Reason: " + e.getMessage());
            }
        }

        return jar;
    }

    @Override
    public TypeInfo findClass(String name, int kind) throws ParseException2 {
        // Some kinds of lookup depend on enabled features.
        if (kind == 1 && !FeatureFlags.isEnabled(2)) {
            return null;
        }

        if ((kind == 2 || kind == 3 || kind == 4) && !FeatureFlags.isEnabled(3)) {
            return null;
        }

        if ((kind == 5) && !FeatureFlags.isEnabled(4)) {
            return null;
        }

        // Find the class.
        TypeInfo type = new TypeInfo();

        try {
            type.javaClass = Class.forName(name, true, classLoader());
        } catch (ClassNotFoundException e) {
            // the class is not available
            return null;
        } catch (NoClassDefFoundError e) {
            // the class is not available
            return null;
        }

        return type;
    }

    /**
     * The loader the classes are looked up in, after the kind and feature checks.
     */
    ClassLoader classLoader() {
        return this.getClass().getClassLoader();
    }

    private boolean isRelativePath(String path) {
        File p = new File(path);
        return !p.isAbsolute();
    }

}
