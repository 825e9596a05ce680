package IxriZa;

/**
 * The web server hosting this code, which maps "~/..." paths to files.
 */
public interface WebServer {
    String mapPath(String virtualPath);
}
