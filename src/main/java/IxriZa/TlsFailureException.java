package IxriZa;

/**
 * TLS failure raised as an SshException, carrying the channel id and message.
 */
class TlsFailureException extends SshException {
	TlsFailureException(int channelId, String message) {
		super(channelId, message);
	}

	TlsFailureException(Throwable innerException, int channelId, String message) {
		super(innerException, channelId, message);
	}
}
