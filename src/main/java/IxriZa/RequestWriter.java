package IxriZa;

/**
 * Writes the XML of a request from the options row; clearSettings leaves out an empty keyword
 * argument struct.
 */
public interface RequestWriter {
    String buildRequestXml(Row filters, boolean clearSettings) throws ParseException2;
}
