package IxriZa;

/**
 * ConditionalFlagType under the name AverageFunction extends.
 */
abstract class SqlFunction extends ConditionalFlagType {

    SqlFunction(String name, int type, boolean nullable) {
        super(name, type, nullable);
    }
}
