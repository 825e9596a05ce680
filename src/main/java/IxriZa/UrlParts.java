/*
 * Parses a URL once with java.net.URI and answers its scheme, host and port, rejecting text that
 * has no scheme or host.
 */
package IxriZa;

import java.net.URI;

/**
 * The scheme, host and port of a URL.
 */
public class UrlParts {

    private final URI uri;

    public UrlParts(String url) throws Exception {
        uri = new URI(url);
        if (uri.getScheme() == null || uri.getHost() == null) {
            throw new IllegalArgumentException("Invalid URL: " + url);
        }
    }

    public String getScheme() {
        return uri.getScheme();
    }

    public String getHost() {
        return uri.getHost();
    }

    public boolean hasDefaultPort() {
        return uri.getPort() == -1
                || (uri.getPort() == 443 && "https".equalsIgnoreCase(uri.getScheme()))
                || (uri.getPort() == 80 && "http".equalsIgnoreCase(uri.getScheme()));
    }

    public int getPort() {
        return uri.getPort();
    }
}
