package IxriZa;

/**
 * A key ordered under the dialect's comparison; every key sorts after null.
 */
public interface SortKey {

    int compareTo(SortKey other, CompileContext context);
}
