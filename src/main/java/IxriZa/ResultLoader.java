package IxriZa;

/**
 * Works out a Result for a report, keeping it once it is known.
 */
public abstract class ResultLoader {

    protected final ReportContext context;
    protected Result cachedResult;

    protected ResultLoader(ReportContext context) {
        this.context = context;
    }

    public abstract Result load(DataParams params) throws Exception;
}
