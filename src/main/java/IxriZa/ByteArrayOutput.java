package IxriZa;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * The JDK's ByteArrayOutputStream, with a copy of a range of what was written.
 */
class ByteArrayOutput extends ByteArrayOutputStream {

    byte[] copyRange(int from, int to) {
        return Arrays.copyOfRange(buf, from, to);
    }
}
