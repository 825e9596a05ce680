package IxriZa;

/**
 * AsnType under the name its callers use.
 */
class PayloadElement extends AsnType {
}
