package IxriZa;

/**
 * The kind of an error. Error codes carry it in their high 16 bits, in this order: HTTP 0x4xxxx,
 * DATA_SOURCE 0x5xxxx, SQL 0x6xxxx. METADATA marks a failure to read metadata.
 */
public enum ErrorCategory {
    CORE, HTTP, DATA_SOURCE, SQL, METADATA
}
