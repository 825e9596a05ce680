package IxriZa;

class PreconfiguredType extends ConfigurableType {
    public PreconfiguredType() {
        // Configuration is fixed here and takes nothing from the caller.
        super.configure(23, 4, false);
        super.kind = 3;
    }

}
