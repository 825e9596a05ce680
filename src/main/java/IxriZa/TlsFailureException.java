package IxriZa;

/**
 * TLS failure raised as an SshException, carrying the error code and message.
 */
class TlsFailureException extends SshException {
	TlsFailureException(int code, String message) {
		super(code, message);
	}

	TlsFailureException(Throwable innerException, int code, String message) {
		super(innerException, code, message);
	}
}
