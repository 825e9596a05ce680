package IxriZa;

/**
 * Finds a class by its slash-separated name (a/b/C), or gives null.
 */
interface ClassLocator {
    Class findClass(String slashName);
}
