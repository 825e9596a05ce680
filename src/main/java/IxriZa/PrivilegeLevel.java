package IxriZa;

/**
 * The value of a privilege column: N or Y.
 */
enum PrivilegeLevel {
    NO, YES
}
