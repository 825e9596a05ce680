package IxriZa;

/**
 * A text value of an XML-DSig setting, empty when cleared.
 */
class XmlText {
    String text = "";

    void setText(String text) {
        this.text = text;
    }

    void clear() {
        text = "";
    }
}
