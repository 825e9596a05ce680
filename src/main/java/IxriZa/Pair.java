package IxriZa;

/**
 * Holds two items fixed at construction; there are no setters, and either item may be null.
 */
class Pair {
    private Item first;
    private Item second;

    public Pair(Item first, Item second) {
        this.first = first;
        this.second = second;
    }

    public Item getFirst() {
        return first;
    }

    public Item getSecond() {
        return second;
    }
}
