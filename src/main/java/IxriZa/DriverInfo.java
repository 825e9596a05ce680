package IxriZa;

/**
 * The base of the driver descriptors; each names its driver class.
 */
abstract class DriverInfo implements DriverDescriptor {
}
