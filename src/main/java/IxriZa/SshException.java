package IxriZa;

/**
 * The product's general unchecked error: a message with an error code.
 */
public class SshException extends RuntimeException {

    private final int code;

    public SshException(String message) {
        super(message);
        this.code = 0;
    }

    public SshException(int code, String message) {
        super(message);
        this.code = code;
    }

    public SshException(Throwable cause) {
        super(cause);
        this.code = 0;
    }

    public SshException(Throwable cause, int code, String message) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
