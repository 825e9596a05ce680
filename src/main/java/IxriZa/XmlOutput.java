package IxriZa;

/**
 * Receives the text of an XML document.
 */
public class XmlOutput extends java.io.StringWriter {
}
