package IxriZa;

/**
 * Holds two items fixed at construction; there are no setters, and either item may be null.
 */
class Pair<Item, Second> {
    private Item first;
    private Second second;

    public Pair(Item first, Second second) {
        this.first = first;
        this.second = second;
    }

    public Item getFirst() {
        return first;
    }

    public Second getSecond() {
        return second;
    }
}
