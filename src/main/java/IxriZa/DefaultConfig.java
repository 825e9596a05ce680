package IxriZa;

class DefaultConfig extends ConfigurableType {
    public DefaultConfig() {
        this.init(24, 1, false);
        // The type is assigned after init, so it is 3 whatever init sets.
        this.type = 3;
    }
}
