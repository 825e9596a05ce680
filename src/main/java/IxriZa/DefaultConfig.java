package IxriZa;

class DefaultConfig extends ConfigurableType {
    public DefaultConfig() {
        this.configure(24, 1, false);
        // The kind is assigned after configure, so it is 3 whatever configure sets.
        this.kind = 3;
    }
}
