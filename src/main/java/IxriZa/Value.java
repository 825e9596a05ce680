package IxriZa;

/**
 * A slot of the buffer holders (BufferSet, QuadBuffer, TextBuffers, ValueTriple); they only create it.
 */
class Value {
}
