package IxriZa;

/**
 * AsnType under the name its callers use.
 */
class Asn1Element extends AsnType {
}
