package IxriZa;

/**
 * The unchecked error of the crypto, SSH and archive code: a message with a numeric code (0 when
 * none is given).
 */
public class SshException extends RuntimeException {

    private final int code;

    public SshException(String message) {
        this(0, message);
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
