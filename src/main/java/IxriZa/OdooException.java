package IxriZa;

/**
 * Being an SshException subtype, it is also caught by handlers of SshException.
 */
class OdooException extends SshException {

    OdooException(int code, String message) {
        super(code, message);
    }

    OdooException(Throwable cause, int code, String message) {
        super(cause, code, message);
    }

}
