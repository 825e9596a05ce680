package IxriZa;

/**
 * Base of the XML-DSig settings structures: clear() restores a structure's defaults. The
 * constructor does not call it, since a subclass's fields are not set up yet then.
 */
abstract class XmlStructure {
    public abstract void clear();
}
