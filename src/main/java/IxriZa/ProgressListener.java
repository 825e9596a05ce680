package IxriZa;

public interface ProgressListener {

	void update(int type, int value);
}
