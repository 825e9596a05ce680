/*
 * Pairs a signed-data wrapper with a private key entry; both start as null.
 */
package IxriZa;

class ResultPair {
    public SignedDataWrapper first = null;
    public java.security.KeyStore.PrivateKeyEntry second = null;
}
