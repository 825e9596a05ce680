package IxriZa;

import com.fasterxml.aalto.AsyncByteArrayFeeder;
import com.fasterxml.aalto.AsyncXMLStreamReader;
import com.fasterxml.aalto.stax.InputFactoryImpl;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamConstants;

/**
 * An incremental, namespace-aware XML push parser: characters() adds text to the input as it
 * arrives, and parseBuffered() reports each tag completed so far to startElement/endElement.
 * Aalto's non-blocking reader does the tokenising.
 */
class XmlHandlerBase {
    /** When set (before reset), prefixes are not resolved and names are reported as written. */
    boolean lenient = false;
    protected final Object context;
    private boolean validating;
    private Exception error;
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private AsyncXMLStreamReader<AsyncByteArrayFeeder> reader;

    XmlHandlerBase(Object owner, Object context) {
        this.context = context;
        reader = newReader();
    }

    private AsyncXMLStreamReader<AsyncByteArrayFeeder> newReader() {
        InputFactoryImpl factory = new InputFactoryImpl();
        factory.setProperty(XMLInputFactory.IS_NAMESPACE_AWARE, !lenient);
        factory.setProperty(XMLInputFactory.IS_VALIDATING, validating);
        return factory.createAsyncForByteArray();
    }

    /** Takes effect from the next reset. */
    void setValidating(boolean validating) {
        this.validating = validating;
    }

    public void characters(String text) throws SshException {
        pending.writeBytes(text.getBytes(StandardCharsets.UTF_8));
    }

    /** Parses the input added so far; a malformed document fails with error 603. */
    void parseBuffered() {
        try {
            while (true) {
                int event = reader.next();
                if (event == AsyncXMLStreamReader.EVENT_INCOMPLETE) {
                    if (pending.size() == 0) {
                        return;
                    }
                    reader.getInputFeeder().feedInput(pending.toByteArray(), 0, pending.size());
                    pending.reset();
                } else if (event == XMLStreamConstants.START_ELEMENT) {
                    startElement(uri(), reader.getLocalName(), qName(), false);
                } else if (event == XMLStreamConstants.END_ELEMENT) {
                    endElement(uri(), reader.getLocalName(), qName(), false);
                }
            }
        } catch (XMLStreamException e) {
            throw new SshException(e, 603, "XML data is invalid: " + e.getMessage());
        }
    }

    private String uri() {
        String uri = reader.getNamespaceURI();
        return uri == null ? "" : uri;
    }

    private String qName() {
        String prefix = reader.getPrefix();
        return prefix == null || prefix.isEmpty() ? reader.getLocalName() : prefix + ":" + reader.getLocalName();
    }

    /** Starts a new document: the input and the error are dropped. */
    public void reset() {
        pending.reset();
        error = null;
        reader = newReader();
    }

    public void startElement(String uri, String localName, String qName, boolean precede) {
    }

    public void endElement(String uri, String localName, String qName, boolean follow) {
    }

    /** Records the document's error; null clears it. */
    void setError(Exception error) {
        this.error = error;
    }

    Exception getError() {
        return error;
    }
}
