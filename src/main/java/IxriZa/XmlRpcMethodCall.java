/*
 * Builds an XML-RPC call as a DOM document addressed by slash paths, creating missing elements on
 * the way, and serialises it with the JDK transformer. writeHeader fills the first five execute_kw
 * parameters; callers add further params by path before writeTo. The clearSettings flag, fixed at
 * construction, decides whether writeTo drops an empty seventh param.
 */
package IxriZa;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * An XML-RPC method call built by paths such as "/methodCall/params/param[5]/value/array/data":
 * each step is an element and "[n]" its n-th (from 0) sibling of that name, created as the path
 * needs it. With clearSettings an empty keyword argument struct (param 6) is left out.
 */
public class XmlRpcMethodCall {

    private final Document document;
    private final boolean clearSettings;

    public XmlRpcMethodCall(boolean clearSettings) {
        try {
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        this.clearSettings = clearSettings;
    }

    /**
     * The method execute_kw with its first five parameters.
     */
    public void writeHeader(String database, int uid, String password, String model, String method) {
        setValue("/methodCall/methodName", "execute_kw");
        setValue("/methodCall/params/param[0]/value/string", database);
        setValue("/methodCall/params/param[1]/value/int", String.valueOf(uid));
        setValue("/methodCall/params/param[2]/value/string", password);
        setValue("/methodCall/params/param[3]/value/string", model);
        setValue("/methodCall/params/param[4]/value/string", method);
    }

    public Element createNode(String path) {
        Node node = document;
        for (String step : path.split("/")) {
            if (step.isEmpty()) {
                continue;
            }
            int open = step.indexOf('[');
            String name = open < 0 ? step : step.substring(0, open);
            // A step without brackets means index 0, so "value" and "value[0]" are the same
            // element.
            int index = open < 0 ? 0 : Integer.parseInt(step.substring(open + 1, step.length() - 1));
            Node found = null;
            int count = 0;
            for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
                // Counts every same-named child; the one reached when the count equals index is
                // the match, and afterwards count is the number of same-named children.
                if (child.getNodeName().equals(name) && count++ == index) {
                    found = child;
                }
            }
            // Missing siblings are appended up to the wanted one: with two "param" children,
            // "param[4]" appends three and lands on the last, so gaps are filled with empty
            // elements.
            for (; found == null && count <= index; count++) {
                found = node.appendChild(document.createElement(name));
            }
            node = found;
        }
        return (Element) node;
    }

    public void setValue(String path, String value) {
        createNode(path).setTextContent(value);
    }

    public void writeTo(XmlOutput output) throws ParseException2 {
        // getElementsByTagName searches the whole document in document order, so item(6) is the
        // seventh "param"; it is removed only if no "member" element lies below it.
        Node settings = document.getElementsByTagName("param").item(6);
        if (clearSettings && settings != null && ((Element) settings).getElementsByTagName("member").getLength() == 0) {
            settings.getParentNode().removeChild(settings);
        }
        try {
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(output));
        } catch (Exception e) {
            throw ErrorFactory.toException(e);
        }
    }
}
