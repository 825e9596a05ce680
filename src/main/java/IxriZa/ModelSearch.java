package IxriZa;

/**
 * SearchRequestWriter under the name its callers use.
 */
public class ModelSearch extends SearchRequestWriter {

    public ModelSearch(String modelName) {
        super(modelName);
    }
}
