package IxriZa;

/**
 * The columns of a cursor's rows.
 */
interface CursorSchema {
}
