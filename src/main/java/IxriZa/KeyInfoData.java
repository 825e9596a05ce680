package IxriZa;

import java.util.Vector;

/**
 * The KeyInfo items of an XML signature.
 */
class KeyInfoData extends Vector<Object> {
}
