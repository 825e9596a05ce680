package IxriZa;

/**
 * Splits an XMPP stream into its opening tag, top-level stanzas and closing tag, passing the raw
 * text of each to target.
 */
class XmlStreamHandler extends XmlHandlerBase
{
    private XmlTarget target = null;

    private int depth = 0;

    private StringBuffer buffer = null;

    public XmlStreamHandler(XmlTarget target, Object context) {
        super(null, context);

        setValidating(false);
        this.target = target;

        if(target != null)
            buffer = new StringBuffer();
    }

    @Override
    public void characters(String text) throws SshException {
        if(text == null || text.length() == 0)
            return;

        // Characters are fed one at a time and parsed after each. When a callback fires, buffer
        // holds exactly the text up to that point.
        for(int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);

            if(buffer != null)
                buffer.append(ch);

            super.characters(ByteUtils.substring(text, i, i + 1));
            parseBuffered();
        }
    }

    @Override
    public void reset() {
        depth = 0;

        if(buffer != null)
            buffer.setLength(0);

        super.reset();
    }

    private String takeText() {
        String text = buffer.toString();
        buffer.setLength(0);

        return text;
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             boolean precede) {
        if (target != null) {
            // The root must be a "stream" element in the streams namespace. If it is not, an error
            // is set, but onStreamStart is still called.
            if (depth == 0) {
                if (!localName.equalsIgnoreCase("stream") || !uri.equalsIgnoreCase("http://etherx.jabber.org/streams")) {
                    String message = "XML data is invalid: expected \"stream\" open tag but found \"" +
                            localName + "\".";
                    setError(new SshException(603, message));
                }

                target.onStreamStart(takeText());
            }

            depth++;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName,
                           boolean follow) {
        if (target != null) {
            depth--;

            if (depth == 0) {
                if (!localName.equalsIgnoreCase("stream") || !uri.equalsIgnoreCase("http://etherx.jabber.org/streams")) {
                    String message = "XML data is invalid: expected \"stream\" close tag but found \"" +
                            localName + "\".";
                    setError(new SshException(603, message));

                    // In lenient mode, a closing tag whose local name is "stream:stream" clears
                    // the error.
                    if (lenient && localName.equalsIgnoreCase("stream:stream")) {
                        setError(null);
                    }
                }

                target.onStreamEnd(takeText());
            } else if (depth == 1) {
                target.onElement(takeText());
            }
        }
    }
}
