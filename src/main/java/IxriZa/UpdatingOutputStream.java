package IxriZa;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Bytes go to the wrapped stream first, then to the updater; if the stream throws, the updater
 * never sees them. Either target may be null.
 */
class UpdatingOutputStream extends OutputStream {

	// Passes written bytes on to an optional stream and reports them to an
	// optional StreamUpdater.

	private StreamUpdater updater = null;
	private String channel = null;
	/**
	 * Reused by every write(int), so single bytes need no new array.
	 */
	private byte[] singleByte = new byte[1];
	private OutputStream out = null;

	public UpdatingOutputStream(OutputStream out, StreamUpdater updater, String channel) {
		this.updater = updater;
		this.channel = channel;
		this.out = out;
	}

	@Override
	public void write(int obyte) throws IOException {
		if (out != null) {
			out.write(obyte);
		}
		if (updater != null) {
			singleByte[0] = (byte) (obyte & 0xFF);
			updater.update(channel, singleByte, 0, 1);
		}
	}


	@Override
	public void write(byte[] buffer) throws IOException {
		write(buffer, 0, buffer.length);
	}


	@Override
	public void write(byte[] buffer, int offset, int count) throws IOException {
		if (out != null) {
			out.write(buffer, offset, count);
		}
		if (updater != null) {
			updater.update(channel, buffer, offset, count);
		}
	}


	/**
	 * flush and close reach only the wrapped stream, never the updater.
	 */
	@Override
	public void flush() throws IOException {
		if (out != null) {
			out.flush();
		}
	}


	@Override
	public void close() throws IOException {
		if (out != null) {
			out.close();
		}
	}
}
