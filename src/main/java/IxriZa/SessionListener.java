package IxriZa;

/**
 * A type of the SessionHandler contract; no member of it is used in the code.
 */
interface SessionListener {
}
