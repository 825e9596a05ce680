package IxriZa;

/**
 * A cipher or key-derivation failure.
 */
class CipherException extends Exception {
    CipherException(String message) {
        super(message);
    }
}
