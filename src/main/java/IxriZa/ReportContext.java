package IxriZa;

/**
 * What a report is made from: its source, such as the query it runs.
 */
public class ReportContext {

    private final Object source;

    public ReportContext(Object source) {
        this.source = source;
    }

    public Object getSource() {
        return source;
    }
}
