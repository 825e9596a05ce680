package IxriZa;

class ResultPair {
    public SignedDataWrapper first = null;
    public KeyStoreEntry second = null;
}
