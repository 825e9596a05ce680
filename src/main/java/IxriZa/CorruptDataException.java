package IxriZa;

/**
 * Fixed message; no constructor takes a cause or other detail text.
 */
public class CorruptDataException extends RpcIoException {

    public CorruptDataException() {
        super("Compressed data is corrupt");
    }
}
