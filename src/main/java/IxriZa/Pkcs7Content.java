package IxriZa;

import java.util.ArrayList;

/**
 * What a PKCS#7 blob holds: its signedData ContentInfos, in blob order.
 */
class Pkcs7Content {
    final Items items = new Items();

    static class Items extends ArrayList<SignedData> {
        int count() {
            return size();
        }
    }
}
