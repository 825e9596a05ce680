package IxriZa;

/**
 * OdooException without a code or message of its own.
 */
class OdooBaseException extends OdooException {

    OdooBaseException() {
        super(0, null);
    }
}
