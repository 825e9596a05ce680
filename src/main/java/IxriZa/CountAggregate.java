/*
 * Defines a COUNT aggregate whose per-row evaluation always yields 1, ignoring the connector and
 * the row data.
 */
package IxriZa;

import java.sql.Types;

class CountAggregate extends ConditionalFlagType
{
  public CountAggregate(boolean flag)
  {
    super("COUNT", Types.INTEGER, flag
    );
  }

  @Override
  public Object evaluate(
      DataParams connector, Object[] data) throws Exception
  {
    return 1;
  }
}
