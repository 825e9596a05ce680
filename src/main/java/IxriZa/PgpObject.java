package IxriZa;

/**
 * The root of the OpenPGP key-ring objects.
 */
abstract class PgpObject {
}
