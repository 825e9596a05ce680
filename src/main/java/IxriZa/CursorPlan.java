package IxriZa;

/**
 * The plan a cursor is part of.
 */
interface CursorPlan {
}
