package IxriZa;

/**
 * Thrown when the user aborts an archive operation.
 */
class AbortException extends SshException {

    AbortException(String message) {
        super(message);
    }
}
