package IxriZa;

/**
 * A running hash context of the record layer (such as a handshake transcript hash), made by
 * OpenPGP hash id; duplicate() forks it.
 */
class Codec extends Digest {

    static Codec create(int kind) {
        Codec codec = new Codec();
        codec.init(CryptoUtils.hashName(kind));
        return codec;
    }

    Codec duplicate() throws CloneNotSupportedException {
        return (Codec) clone();
    }

    void update(byte[] data) {
        update(data, 0, data.length);
    }

    /** Absorbs input and copies it to output. */
    void process(byte[] input, byte[] output) {
        transformBlock(input, 0, input.length, output, 0);
    }

    void feed(byte[] input) {
        update(input);
    }

    /** Finishes the hash and starts over. */
    byte[] getOutput() {
        return digest();
    }
}
