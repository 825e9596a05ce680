package IxriZa;

import java.io.IOException;
import java.io.InputStream;

public class DualInputStream extends InputStream {
    private InputStream underlying;
    private int mode;
    private PrimaryInputStream primary;
    private SecondaryInputStream secondary;
    private boolean closeUnderlying;

    /**
     * Reads primary in mode 0 and secondary in any other mode; close closes underlying when
     * closeUnderlying is set.
     */
    public DualInputStream(InputStream underlying, InputStream primary, InputStream secondary, int mode, boolean closeUnderlying) {
        this.underlying = underlying;
        this.primary = new PrimaryInputStream(primary);
        this.secondary = new SecondaryInputStream(secondary);
        this.mode = mode;
        this.closeUnderlying = closeUnderlying;
    }

    @Override
    public int read() throws IOException {
        // Mode 0 reads from the primary stream; any other value reads from the secondary.
        if (this.mode == 0) {
            return this.primary.read();
        }
        return this.secondary.read();
    }

    @Override
    public int read(final byte[] buf, final int offset, final int length) throws IOException {
        if (this.mode == 0) {
            return this.primary.read(buf, offset, length);
        }
        return this.secondary.read(buf, offset, length);
    }

    @Override
    public void close() {
        // The primary and secondary streams are not closed here; the underlying stream is closed
        // only when the flag is set.
        if (this.closeUnderlying) {
            try {
                this.underlying.close();
            } catch (IOException ex) {
                // This close declares no IOException, so failures are wrapped in SshException.
                throw new SshException(ex);
            }
        }
    }
}
