package IxriZa;

/**
 * execute also receives the ExecutionState; prepare and describe work from the parameters alone.
 */
public interface QueryHandler {
	public Object execute(DataParams p, ExecutionState state) throws Exception;
	public Result prepare(DataParams p) throws Exception;
	public Columns describe(DataParams p) throws Exception;
	public boolean hasNext() throws Exception;
}
