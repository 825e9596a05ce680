package IxriZa;

/**
 * Describes a JDBC driver: its class name, and a new descriptor of the same kind.
 */
interface DriverDescriptor {

    DriverDescriptor newFactory();

    String getDriverClassName();
}
