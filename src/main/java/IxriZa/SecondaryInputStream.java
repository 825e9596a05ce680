package IxriZa;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * The stream DualInputStream reads in any mode but 0.
 */
class SecondaryInputStream extends FilterInputStream {

    SecondaryInputStream(InputStream in) {
        super(in);
    }
}
