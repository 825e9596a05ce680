/*
 * Defines a COUNT aggregate whose per-row evaluation always yields 1, ignoring the connector and
 * the row data.
 */
package IxriZa;

import java.sql.Types;

class CountAggregate extends ConditionalFlagType
{
  public CountAggregate(boolean nullable)
  {
    super("COUNT", Types.INTEGER, nullable
    );
  }

  @Override
  public Object evaluate(
      DataParams params, Object[] args) throws Exception
  {
    return 1;
  }
}
