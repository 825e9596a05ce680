package IxriZa;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * The user's groups and what they may do with each model (by model id): create, write and unlink
 * for the models they may change, read only for the others they may read. Kept per connection;
 * it needs loading until a group is known.
 */
public class PermissionsCache {

    private final Set<String> groups = new HashSet<>();
    private final HashMap<String, boolean[]> models = new HashMap<>();
    private final Set<String> readOnly = new HashSet<>();

    public boolean needsLoad() {
        return groups.isEmpty();
    }

    public void addGroup(String group) {
        groups.add(group);
    }

    public boolean hasGroup(String group) {
        return groups.contains(group);
    }

    /**
     * Adds to the access the model has from other rules.
     */
    public void addModel(String model, boolean create, boolean write, boolean unlink) {
        boolean[] access = models.computeIfAbsent(model, m -> new boolean[3]);
        access[0] |= create;
        access[1] |= write;
        access[2] |= unlink;
    }

    public void addReadOnly(String model) {
        readOnly.add(model);
    }

    public boolean hasWriteAccess(String model) {
        return models.containsKey(model);
    }

    public boolean hasReadAccess(String model) {
        return hasWriteAccess(model) || readOnly.contains(model);
    }

    public boolean canInsert(String model) {
        return hasWriteAccess(model) && models.get(model)[0];
    }

    public boolean canUpdate(String model) {
        return hasWriteAccess(model) && models.get(model)[1];
    }

    public boolean canDelete(String model) {
        return hasWriteAccess(model) && models.get(model)[2];
    }
}
