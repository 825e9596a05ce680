package IxriZa;

/**
 * AsnType under the name its callers use.
 */
class BaseContainer extends AsnType {
}
