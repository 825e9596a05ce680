package IxriZa;

/**
 * PgpConstants under the name its callers use.
 */
class PgpDefaults extends PgpConstants {
}
