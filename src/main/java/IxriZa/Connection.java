package IxriZa;

/**
 * ConnectionInfo under the name its callers use.
 */
public class Connection extends ConnectionInfo {
}
