package IxriZa;

/**
 * The settings a cursor runs with.
 */
interface CursorOptions {
}
