package IxriZa;

/**
 * Where a cursor's rows come from.
 */
interface CursorSource {
}
