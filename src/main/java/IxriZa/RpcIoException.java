package IxriZa;

import java.io.IOException;

/**
 * An IOException subtype, so existing IOException handlers also catch it.
 */
public class RpcIoException extends IOException {

	public RpcIoException() {
		super();
	}

	public RpcIoException(String msg) {
		super(msg);
	}
}
