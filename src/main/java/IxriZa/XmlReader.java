/*
 * Parses XML text into a DOM and walks a slash-separated path to pick one element, which current
 * then wraps for getName, getValue and child counts. load must come before selectPath, and each
 * load clears the selection. Each step looks among the element children of the previous match, or
 * at the root alone for the first step.
 */
package IxriZa;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Reads an XML document (JDK DOM) and selects an element by path: "/Root/" the root element by
 * name, "/Root/[i]" its i-th child element (1-based). A path that selects nothing throws when strict,
 * else leaves no element selected.
 */
class XmlReader {

    /** The selected element. */
    public Selection current;
    private Element root;
    private boolean strict;

    public XmlReader(Object target, Object context) {
    }

    public void setStrict(boolean strict) {
        this.strict = strict;
    }

    public void load(String xml) throws Exception {
        root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
        current = null;
    }

    public void selectPath(String path) throws ParseException2 {
        Element e = null;
        // Empty steps from leading, trailing or doubled slashes are skipped, so "/Root/" and
        // "Root" select the same element, and a path of only slashes selects nothing.
        for (String step : path.split("/")) {
            if (step.isEmpty()) {
                continue;
            }
            List<Element> candidates = e == null ? List.of(root) : children(e);
            e = null;
            if (step.startsWith("[")) {
                // The text between the brackets is the position: "[2]" picks the second element
                // child, an out-of-range position matches nothing, and non-numeric text throws
                // NumberFormatException.
                int i = Integer.parseInt(step.substring(1, step.length() - 1));
                e = i >= 1 && i <= candidates.size() ? candidates.get(i - 1) : null;
            } else {
                // The first child with that tag wins, so later same-named siblings cannot be
                // reached by name.
                e = candidates.stream().filter(c -> c.getTagName().equals(step)).findFirst().orElse(null);
            }
            if (e == null) {
                break;
            }
        }
        if (e == null && strict) {
            throw ErrorFactory.create(ErrorCategory.CORE, "No element at the path {0}.", path);
        }
        current = e == null ? null : new Selection(e);
    }

    /**
     * Needs a selected element; with current null this throws NullPointerException.
     */
    public String getName() {
        return current.element.getTagName();
    }

    public String getValue() {
        return current.element.getTextContent();
    }

    private static List<Element> children(Element e) {
        List<Element> list = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                list.add((Element) n);
            }
        }
        return list;
    }

    /**
     * A selected element.
     */
    static class Selection {
        final Element element;

        Selection(Element element) {
            this.element = element;
        }

        public int getChildCount() {
            return children(element).size();
        }
    }
}
