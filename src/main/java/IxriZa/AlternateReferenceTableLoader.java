package IxriZa;

/**
 * The FieldReferences listing on JSON-2 servers: the same scan of the connection's tables and
 * columns, which the JSON-2 metadata readers give there.
 */
public class AlternateReferenceTableLoader extends ReferenceTableLoader {
}
