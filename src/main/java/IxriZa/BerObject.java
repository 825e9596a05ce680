package IxriZa;

/**
 * AsnType under the name its callers use.
 */
class BerObject extends AsnType {
}
