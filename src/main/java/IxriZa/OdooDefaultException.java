package IxriZa;

/**
 * Adds nothing to OdooBaseException; only the type tells them apart.
 */
class OdooDefaultException extends OdooBaseException {
}
