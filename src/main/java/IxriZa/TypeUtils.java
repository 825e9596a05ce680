package IxriZa;

/**
 * SqlTypes under the name its callers use.
 */
public class TypeUtils extends SqlTypes {
}
