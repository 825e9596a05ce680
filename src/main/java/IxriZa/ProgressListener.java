package IxriZa;

public interface ProgressListener {

	void update(int type, int value);

	/** Gets each decoded chunk with the input bytes read so far and their percent of the expected size. */
	void onProgress(byte[] data, String text, long bytesRead, int percent);
}
