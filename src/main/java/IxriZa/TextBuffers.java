package IxriZa;

/**
 * Four reusable text buffers kept together.
 */
class TextBuffers {

	public Value nameBuffer = new Value();
	public Value valueBuffer = new Value();
	public Value keyBuffer = new Value();
	public Value tagBuffer = new Value();
}
