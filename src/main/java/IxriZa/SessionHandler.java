package IxriZa;

/**
 * Session contract covering listener registration, connect and disconnect, authentication, item
 * operations by index, and request submission.
 */
public interface SessionHandler {
    void register(SessionListener listener);

    void connect() throws Exception;

    void disconnect();

    void authenticate(String first, String second, String third) throws Exception;

    void bindParameter(String name, String value) throws Exception;

    void setProperty(String name, Object value) throws Exception;

    void sendRequest(String first, String second, int value) throws Exception;

    void setOption(String name, Resolver resolver);

    /**
     * Messages are logged with an integer level and three text fields.
     */
    void logMessage(int level, String first, String second, String third);

    void selectItem(int index) throws Exception;

    void removeItem(int index) throws Exception;

    void moveItem(int index) throws Exception;

    void expandItem(int index) throws Exception;

    void setEnabled(boolean enabled) throws Exception;

    void submit(SessionRequest request) throws Exception;

    void rename(String oldName, String newName) throws Exception;

    SessionState getState();

    void reset();
}
