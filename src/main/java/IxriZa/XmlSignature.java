package IxriZa;

import java.util.Vector;

class XmlSignature extends XmlStructure {

    private XmlText transforms = new XmlText();
    public XmlText inputTransforms = new XmlText();
    public XmlText canonicalizationMethod = new XmlText();
    public XmlText signatureMethod = new XmlText();
    public XmlText digestMethods = new XmlText();
    public XmlText referenceData = new XmlText();
    public XmlText keyInfo = new XmlText();
    public XmlText objects = new XmlText();
    public boolean signed;
    public Vector references = new Vector();
    public KeyInfoData keyInfoHelper = new KeyInfoData();

    public XmlSignature() {
        // A new instance starts with the same defaults that clear() restores.
        clear();
    }

    @Override
    public void clear() {
        reset(false);
    }

    /**
     * Restores C14N and RSA-SHA1 and empties the per-signature lists. preserveKeyInfo keeps the
     * key info helper, and transforms and keyInfo are never touched here.
     */
    public void reset(boolean preserveKeyInfo) {
        inputTransforms.clear();
        canonicalizationMethod.setText("C14N");
        signatureMethod.setText("RSA-SHA1");
        digestMethods.clear();
        referenceData.clear();
        references.clear();
        objects.clear();
        if (!preserveKeyInfo) {
            keyInfoHelper.clear();
        }
        signed = false;
    }
}
