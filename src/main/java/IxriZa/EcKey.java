package IxriZa;

import java.util.Arrays;

/**
 * An elliptic-curve key or point. curveType: 0 P-256, 1 P-384, 2 P-521, 3 and 5 X25519, 4 and 6
 * X448. NIST curves keep the point as x and y (big-endian, field size); X25519/X448 keep the
 * RFC 7748 u-coordinate in rawKey. privateKey is the scalar (big-endian, or RFC 7748 bytes), or
 * null for a public point.
 */
class EcKey {
    int curveType;
    byte[] rawKey;
    byte[] x;
    byte[] y;
    byte[] privateKey;

    boolean isRawKey() {
        return curveType >= 3;
    }

    int getKeyBits() {
        return new int[] {256, 384, 521, 255, 448, 255, 448}[curveType];
    }

    /** SEC1 encoding: 04 || x || y, or 02/03 || x when compressed. */
    byte[] encodePoint(boolean compressed) {
        if (compressed) {
            byte[] point = new byte[1 + x.length];
            point[0] = (byte) (2 + (y[y.length - 1] & 1));
            System.arraycopy(x, 0, point, 1, x.length);
            return point;
        }
        byte[] point = new byte[1 + 2 * x.length];
        point[0] = 4;
        System.arraycopy(x, 0, point, 1, x.length);
        System.arraycopy(y, 0, point, 1 + x.length, y.length);
        return point;
    }

    /** Reads an uncompressed SEC1 point. */
    void decodePoint(byte[] point) {
        if (point.length < 3 || point[0] != 4 || point.length % 2 == 0) {
            throw new SshException("Unsupported EC point encoding.");
        }
        int size = (point.length - 1) / 2;
        x = Arrays.copyOfRange(point, 1, 1 + size);
        y = Arrays.copyOfRange(point, 1 + size, point.length);
    }

    void copyFrom(EcKey other, boolean withPrivate) {
        curveType = other.curveType;
        rawKey = other.rawKey;
        x = other.x;
        y = other.y;
        privateKey = withPrivate ? other.privateKey : null;
    }
}
