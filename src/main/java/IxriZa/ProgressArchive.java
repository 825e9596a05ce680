package IxriZa;

import java.io.File;
import java.io.IOException;

/**
 * An Archive whose completed bytes the extraction callback sets, with the event that may change
 * whether an entry is skipped.
 */
public class ProgressArchive extends Archive {

    public ProgressArchive(File file) throws IOException {
        super(file);
    }

    public void setCompletedBytes(long completedBytes) {
        this.completedBytes = completedBytes;
    }

    /** Event before an entry is opened: skip[0] says whether it is skipped, and may be changed. */
    public void skipEntry(int index, boolean[] skip) {
    }
}
