package IxriZa;

/**
 * Adds nothing to BaseContainer; all behaviour comes from the base class.
 */
class PlainContainer extends BaseContainer {
}
