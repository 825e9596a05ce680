package IxriZa;

/**
 * What a cursor is asked for.
 */
interface CursorSpec {
}
