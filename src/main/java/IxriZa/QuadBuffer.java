package IxriZa;

class QuadBuffer {
    public Value first;
    public Value second;
    public Value third;
    public Value fourth;

    /**
     * All four slots start as separate Value instances and are never null.
     */
    public QuadBuffer() {
        this.first = new Value();
        this.second = new Value();
        this.third = new Value();
        this.fourth = new Value();
    }
}
