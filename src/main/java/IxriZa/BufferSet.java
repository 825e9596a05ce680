package IxriZa;

/**
 * Four Value holders, all created at construction so none starts null.
 */
class BufferSet
{
    public Value primary;
    public Value secondary;
    public Value tertiary;
    public Value quaternary;
    
    BufferSet()
    {
        primary    = new Value();
        secondary  = new Value();
        tertiary   = new Value();
        quaternary = new Value();
    }
}
