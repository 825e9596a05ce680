package IxriZa;

/**
 * DataValue under the name its subclasses extend.
 */
public abstract class AbstractValue extends DataValue {
}
