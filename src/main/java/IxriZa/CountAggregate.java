/*
 * Defines a COUNT aggregate whose per-row evaluation always yields 1, ignoring the connector and
 * the row data.
 */
package IxriZa;

class CountAggregate extends ConditionalFlagType
{
  public CountAggregate(boolean flag)
  {
    super("COUNT", 4, flag
    );
  }

  @Override
  public Object evaluate(
      DataParams connector, Object[] data) throws Exception
  {
    return 1;
  }
}
