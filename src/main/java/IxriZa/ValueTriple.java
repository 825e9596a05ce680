package IxriZa;

class ValueTriple {

    public Value first;
    public Value second;
    public Value third;

    /**
     * Every slot starts as a new Value, so none is null.
     */
    public ValueTriple() {
        this.first = new Value();
        this.second = new Value();
        this.third = new Value();
    }

    public ValueTriple(Value first, Value second, Value third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
