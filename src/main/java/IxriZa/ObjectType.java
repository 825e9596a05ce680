package IxriZa;

/**
 * The kind of object a grant names: ON TABLE, ON FUNCTION or ON PROCEDURE.
 */
enum ObjectType {
    TABLE, FUNCTION, PROCEDURE
}
