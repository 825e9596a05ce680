package IxriZa;

import java.util.List;

/**
 * The NTILE state: numbers a partition's rows, in the order they come, into n buckets as even as
 * they can be, the first buckets one row larger when the rows do not divide evenly. Its value is
 * the current row's bucket.
 */
public class NtileState extends WindowState {

    private long row;

    public NtileState(long bucket) {
        super(bucket);
    }

    /**
     * Takes the next row of the partition, whose rows are numbered into n buckets.
     */
    public void configure(long n, List<?> partition, int[] orderBy) {
        row++;
        long size = partition.size() / n, extra = partition.size() % n, large = extra * (size + 1);
        setValue(row <= large ? (row - 1) / (size + 1) + 1 : extra + (row - 1 - large) / size + 1);
    }
}
