package IxriZa;

/**
 * AsnType under the name its callers use.
 */
class AttributeValue extends AsnType {
}
