package IxriZa;

/**
 * A value bound to a plan node from a remote source.
 */
interface Binding {
}
