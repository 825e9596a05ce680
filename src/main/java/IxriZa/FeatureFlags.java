package IxriZa;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The features switched on for this process, by id; all are off until the host enables them.
 */
final class FeatureFlags {

    static final Set<Integer> enabled = ConcurrentHashMap.newKeySet();

    static boolean isEnabled(int featureId) {
        return enabled.contains(featureId);
    }
}
