package IxriZa;

import java.util.Hashtable;
import java.util.List;

/**
 * A result's status, errors, values, and the values of each clause kind found for it.
 */
public interface ResultJson {
    ResultStatus getStatus();

    List<Object> getErrors();

    Hashtable<QueryProperty, List<Object>> getMultiValues();

    Hashtable<Object, Object> getValues();
}
