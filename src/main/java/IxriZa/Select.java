package IxriZa;

import java.util.List;
import java.util.Map;

/**
 * The window a window function runs in: its PARTITION BY and ORDER BY columns, whether it has a
 * frame clause (restricted), whether each row reads the function's arguments again (framed), the
 * call's options (such as "ignore_nulls") and its further arguments (LAG's offset and default).
 * While rows are walked it also holds the partition being walked.
 */
public class Select implements SessionContext {

    int[] partitionColumns = {};
    int[] orderColumns = {};
    boolean restricted;
    boolean framed;
    Map<String, Object> options;
    List<Operand> windowArgs;
    List<?> partition;
    boolean resetOnPartition;

    public Map<String, Object> getOptions() {
        return options;
    }

    public List<Operand> getWindowArgs() {
        return windowArgs;
    }

    public boolean isRestricted() {
        return restricted;
    }

    public boolean isFramed() {
        return framed;
    }

    /**
     * True on the first row of each partition.
     */
    public boolean isResetOnPartition() {
        return resetOnPartition;
    }

    /**
     * The rows of the partition being walked.
     */
    public List<?> getPartitionBy() {
        return partition;
    }

    public int[] getOrderBy() {
        return orderColumns;
    }
}
