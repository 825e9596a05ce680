package IxriZa;

/**
 * Where a RecordProcessor reads its records from.
 */
public interface RecordSource {
}
