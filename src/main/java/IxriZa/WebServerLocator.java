package IxriZa;

/**
 * The web server this code runs under, as the host sets it; null when not hosted by one.
 */
public final class WebServerLocator {

    static volatile WebServer current;

    public static WebServer getCurrent() {
        return current;
    }
}
