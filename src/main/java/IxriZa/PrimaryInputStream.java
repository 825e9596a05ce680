package IxriZa;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * The stream DualInputStream reads in mode 0.
 */
class PrimaryInputStream extends FilterInputStream {

    PrimaryInputStream(InputStream in) {
        super(in);
    }
}
