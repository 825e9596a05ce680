package IxriZa;

public class FunctionEvaluator extends AbstractStringFunction implements StringFunction {

  @Override
  public String evaluate(String fullname, String args[]) throws ParseException2 {
    try {
      String firstArgument = null;

      // Only the first argument is used. With null or empty args, firstArgument stays null.
      if (args != null && args.length > 0)
        firstArgument = args[0];

      DatasourceFunction func = StringUtil.createFunction(fullname, FunctionContext.current(), firstArgument);

      Table result = func.execute();
      return StringUtil.tableToString(result);
    }
    catch (Exception e) {
      // Any failure while creating or executing the function is rethrown as ParseException2,
      // tagged with this object's source name.
      throw new ParseException2(StringUtil.getSourceName(this), StringUtil.getMessage(e));
    }

  }

}
