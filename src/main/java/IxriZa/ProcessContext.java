package IxriZa;

/**
 * The state a RecordProcessor works in.
 */
public interface ProcessContext {
}
