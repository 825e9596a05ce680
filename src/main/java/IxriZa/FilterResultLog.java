package IxriZa;

/**
 * Takes certificate filter results and log lines.
 */
interface FilterResultLog {
    void filterResult(byte[] certDer, String filterName, String filterGroup, String cADN, boolean[] result);

    void writeLine(String text);
}
