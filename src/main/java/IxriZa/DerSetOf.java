package IxriZa;

/**
 * SET OF: a SequenceBase whose elements are made by newElement.
 */
abstract class DerSetOf extends SequenceBase {

    protected abstract AsnType newElement();

    @Override
    protected AsnType newComponent() {
        return newElement();
    }
}
