/*
 * A subclass of AbstractValue with no members of its own.
 */
package IxriZa;

public class GenericValue extends AbstractValue {
}
