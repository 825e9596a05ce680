package IxriZa;

/**
 * An OPTIONAL SEQUENCE: absent until set present or decoded.
 */
class OptionalSequence extends AsnType {
    private boolean present;

    OptionalSequence() {
        tag = 0x30;
    }

    boolean isPresent() {
        return present;
    }

    void setPresent(boolean present) {
        this.present = present;
    }
}
