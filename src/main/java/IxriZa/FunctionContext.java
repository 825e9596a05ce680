package IxriZa;

import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.function.Function;

/**
 * The data source's functions by name (case ignored), each making a call from its argument; the
 * host adds them to the current context.
 */
public class FunctionContext {

    private static final FunctionContext CURRENT = new FunctionContext();

    public final Map<String, Function<String, DatasourceFunction>> functions = new ConcurrentSkipListMap<>(String.CASE_INSENSITIVE_ORDER);

    public static FunctionContext current() {
        return CURRENT;
    }
}
