package IxriZa;

/**
 * ConditionalFlagType under the name AverageFunction extends.
 */
abstract class SqlFunction extends ConditionalFlagType {

    SqlFunction(String name, int type, boolean flag) {
        super(name, type, flag);
    }
}
