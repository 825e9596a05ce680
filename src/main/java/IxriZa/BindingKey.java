package IxriZa;

/**
 * What a local binding of a plan node is found by.
 */
interface BindingKey {
}
