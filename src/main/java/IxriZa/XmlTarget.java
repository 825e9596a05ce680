package IxriZa;

/**
 * Receives the raw text of an XML stream's parts: its opening tag, each top-level element and its
 * closing tag.
 */
interface XmlTarget {
    void onStreamStart(String text);

    void onElement(String text);

    void onStreamEnd(String text);
}
