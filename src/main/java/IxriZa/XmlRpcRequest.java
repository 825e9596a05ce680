/*
 * Sends an XML-RPC call over HTTP and turns the answer into rows through a reader plugin. execute
 * builds the POST from the context's connection, parses the reply, and throws a fault's
 * faultString as a data-source error. It then serialises each node the reader asks for into a row
 * and passes the rows in batches between initialize and complete. flattenValue and its helpers
 * decode one serialised value into named row values.
 */
package IxriZa;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * An XML-RPC request: the writer's XML is POSTed to the server's URL plus the path (such as
 * /xmlrpc/2/object), a fault in the answer is an error, and the answer's elements at the reader's
 * source path are handed to the reader as rows holding their XML under "xml", a page size at a
 * time. The rows the reader emits are the request's rows; without a reader the answer is not read.
 */
public class XmlRpcRequest {

    /**
     * The default source path: the value of each top-level param in the response.
     */
    static final String RESULT = "/methodResponse/params/param/value";
    private final RequestWriter writer;
    private final MetadataPlugin reader;
    private final String path;

    public XmlRpcRequest(RequestWriter writer, MetadataPlugin reader, String path) {
        this.writer = writer;
        this.reader = reader;
        this.path = path;
    }

    Row[] execute(Context context, Row options, int pageSize, int timeout) throws ParseException2 {
        HttpRequest spec = OdooUtils.buildRequest((ConnectionInfo) context.getAttribute("connection"), path, true);
        spec.setContentType("text/xml");
        if (timeout > 0) {
            spec.setTimeout(timeout);
        }
        HttpRequest http = new HttpRequest(spec, null, true);
        http.setBody(writer.buildRequestXml(options, true));
        http.execute();
        Node response = parse(http.getResult());
        // A fault carries its details as a struct; flattening it puts faultString among the row's
        // values, and that becomes the error message.
        NodeList fault = select(response, "/methodResponse/fault/value");
        if (fault.getLength() > 0) {
            Row row = toRow(fault.item(0));
            flattenValue(row);
            throw ErrorFactory.create(ErrorCategory.DATA_SOURCE, row.get("faultString"));
        }
        if (reader == null) {
            return new Row[0];
        }
        // A reader with no source name gets RESULT.
        NodeList nodes = select(response, StringUtil.defaultIfEmpty(reader.getSourceName(), RESULT));
        // The reader works on a child context whose output collects the rows returned.
        Context rows = new Context(context);
        reader.initialize(rows);
        ArrayList<Row> batch = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            batch.add(toRow(nodes.item(i)));
            // A batch is flushed at pageSize or at the last node, so 5 nodes with pageSize 2 go as
            // 2, 2 and 1; a pageSize of 0 or less sends everything in one final batch.
            if (batch.size() == pageSize || i == nodes.getLength() - 1) {
                reader.processRows(batch);
                batch = new ArrayList<>();
            }
        }
        reader.complete(rows);
        return rows.getOutput().toArray(new Row[0]);
    }

    /**
     * Turns the XML-RPC value in the row's "xml" into values: a struct's members by their names,
     * another value under its type's name (int, string, boolean, ...). For a struct member the
     * member's name is the value "name". Booleans read "true" or "false", arrays their items
     * joined by ",".
     */
    public static void flattenValue(Row row) throws ParseException2 {
        // The xml entry is removed first, so a second call on the same row returns at once and the
        // raw XML does not remain among the row's values.
        String xml = row.getValues().remove("xml");
        if (xml == null) {
            return;
        }
        Element value = (Element) parse(xml).getFirstChild();
        // A struct member is unwrapped: its name goes to "name" and its value is decoded below.
        if (value.getTagName().equals("member")) {
            row.setValue("name", child(value, "name").getTextContent());
            value = child(value, "value");
        }
        // A value with text directly inside and no type element is a string under XML-RPC, hence
        // the "string" key.
        Element typed = child(value, null);
        if (typed != null && typed.getTagName().equals("struct")) {
            // Example: a struct with members id 7 and name x sets "id" to "7" and "name" to "x".
            for (Element member : children(typed, "member")) {
                row.setValue(child(member, "name").getTextContent(), text(child(member, "value")));
            }
        } else {
            row.setValue(typed == null ? "string" : typed.getTagName(), text(value));
        }
    }

    private static String text(Element value) {
        Element typed = child(value, null);
        if (typed == null) {
            return value.getTextContent();
        }
        switch (typed.getTagName()) {
            case "boolean":
                // XML-RPC booleans are 1 or 0; only 1 reads as true.
                return StringUtil.fromBoolean(typed.getTextContent().trim().equals("1"));
            case "nil":
                return null;
            case "array":
                StringJoiner items = new StringJoiner(",");
                for (Element item : children(child(typed, "data"), "value")) {
                    // A nil item becomes the text "null" through String.valueOf; items 1, nil, 2
                    // join as "1,null,2".
                    items.add(String.valueOf(text(item)));
                }
                return items.toString();
            default:
                return typed.getTextContent();
        }
    }

    /**
     * A null name takes every element child; text and comment nodes are skipped.
     */
    private static List<Element> children(Element parent, String name) {
        List<Element> children = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (name == null || n.getNodeName().equals(name))) {
                children.add((Element) n);
            }
        }
        return children;
    }

    private static Element child(Element parent, String name) {
        List<Element> children = children(parent, name);
        return children.isEmpty() ? null : children.get(0);
    }

    private static Row toRow(Node node) throws ParseException2 {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            // Without a declaration the row's xml is just the element, which flattenValue
            // re-parses as a document of its own.
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter xml = new StringWriter();
            transformer.transform(new DOMSource(node), new StreamResult(xml));
            Row row = new Row();
            row.setValue("xml", xml.toString());
            return row;
        } catch (Exception e) {
            throw ErrorFactory.toException(e);
        }
    }

    private static Node parse(String xml) throws ParseException2 {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            // A reply that is not well-formed XML becomes a data-source error carrying the
            // parser's message.
            throw ErrorFactory.wrap(e, new ErrorBuilder(ErrorCategory.DATA_SOURCE, "The server did not answer in XML-RPC: " + ErrorFactory.getMessage(e)));
        }
    }

    private static NodeList select(Node document, String path) throws ParseException2 {
        try {
            return (NodeList) XPathFactory.newInstance().newXPath().evaluate(path, document, XPathConstants.NODESET);
        } catch (Exception e) {
            throw ErrorFactory.toException(e);
        }
    }
}
