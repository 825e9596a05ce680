package IxriZa;

import java.io.IOException;
import java.net.URL;

/**
 * Makes the class loader for the classes of a jar file.
 */
interface ClassLoaderFactory {
    ClassLoader create(URL[] urls) throws IOException;
}
