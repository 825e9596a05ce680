package IxriZa;

/**
 * A data source's function, made for one call: execute runs it.
 */
public interface DatasourceFunction {
    Table execute() throws Exception;
}
