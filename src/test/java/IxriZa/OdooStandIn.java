/*
 * Starts a Python script as a child process with port 0 and reads its first output line to learn
 * which loopback port it bound, building the base URL from that. `context` then builds a
 * `Connection` to that URL with the same key and wraps it in a `Context`. `close` ends the
 * process, so each instance is built, used, then closed.
 */
package IxriZa;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs stubs/odoo_standin.py on a free loopback port for a test.
 */
final class OdooStandIn implements AutoCloseable {

    /**
     * Passed to the script as `--api-key` and set as the connection's `APIToken`, so the two
     * always agree.
     */
    static final String API_KEY = "standin-api-key";
    private final Process process;
    final String url;

    OdooStandIn(String... settings) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList("python3", "stubs/odoo_standin.py", "--port", "0", "--api-key", API_KEY));
        command.addAll(Arrays.asList(settings));
        // Merging stderr into stdout means a startup error from the script becomes the first line,
        // and so shows in the exception message.
        process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)).readLine();
        // `String.valueOf` turns a null line (output ended early) into "null", so the match fails
        // cleanly.
        Matcher port = Pattern.compile("127\\.0\\.0\\.1:(\\d+)").matcher(String.valueOf(line));
        if (!port.find()) {
            // Ends the child before throwing so a failed start leaves no process running.
            process.destroy();
            throw new IllegalStateException("The stand-in did not start: " + line);
        }
        url = "http://127.0.0.1:" + port.group(1);
    }

    /**
     * A connection to the stand-in, as the host builds it, in a context.
     */
    Context context(String... options) {
        Connection connection = new Connection();
        connection.setProperty("Url", url);
        connection.setProperty("User", "admin");
        connection.setProperty("APIToken", API_KEY);
        connection.setProperty("Database", "odoo");
        // Options are name/value pairs set after the defaults, so they can override them; an odd
        // count throws at `options[i + 1]`.
        for (int i = 0; i < options.length; i += 2) {
            connection.setProperty(options[i], options[i + 1]);
        }
        Context context = new Context();
        context.setAttribute("connection", connection);
        return context;
    }

    @Override
    public void close() {
        process.destroy();
    }
}
