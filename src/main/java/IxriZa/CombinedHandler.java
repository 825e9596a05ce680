package IxriZa;

// Combines the Operand and Executable interfaces
interface CombinedHandler extends Operand, Executable {}
