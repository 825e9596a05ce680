package IxriZa;

import java.io.IOException;

/**
 * Receives each chunk written to an UpdatingOutputStream with the stream's channel label.
 */
interface StreamUpdater {

    void update(String channel, byte[] buf, int off, int len) throws IOException;
}
