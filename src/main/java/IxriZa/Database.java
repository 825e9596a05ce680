package IxriZa;

/**
 * The host's store of result tables, to which schema elements belong.
 */
public class Database {
}
