package IxriZa;

import java.util.Vector;

/**
 * SEQUENCE OF: the content is a list of elements, each made by newComponent when decoding.
 */
abstract class SequenceBase extends AsnType {
    Vector<AsnType> elements = new Vector<>();

    protected abstract AsnType newComponent();

    @Override
    protected int decode(byte[] bytes, int pos) {
        elements.clear();
        int end = pos + contentLength;
        while (pos < end) {
            AsnType element = newComponent();
            pos = element.parse(bytes, pos);
            if (!element.decoded) {
                return pos;
            }
            elements.add(element);
        }
        return finishDecode(bytes, pos);
    }
}
