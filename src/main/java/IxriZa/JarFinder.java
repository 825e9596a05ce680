package IxriZa;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.jar.JarFile;

/**
 * The classes of one jar file, loaded by a loader the factory makes for it; jars named relative to
 * it are found beside it.
 */
class JarFinder extends TypeFinder {

    private final ClassLoader jarLoader;

    public JarFinder(String jarPath, ClassLoaderFactory factory) throws IOException {
        super(new File(jarPath).getAbsoluteFile().getParent(), factory);
        new JarFile(jarPath).close();
        jarLoader = factory.create(new URL[] { new File(jarPath).toURI().toURL() });
    }

    /**
     * Classes come from this jar (or the loader's parents), through the same kind and feature
     * checks as every lookup.
     */
    @Override
    ClassLoader classLoader() {
        return jarLoader;
    }
}
