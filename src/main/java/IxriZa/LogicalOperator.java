package IxriZa;

/**
 * AND or OR.
 */
public enum LogicalOperator {
    And, Or
}
