package IxriZa;

final class IifToCaseRewriter implements ExpressionRewriter {
	IifToCaseRewriter() {
	}

	@Override
	public Expression rewrite(SelectItem function) throws java.lang.Exception {
		if (!StringUtil.equalsIgnoreCase("IIF", function.getName())) {
			return function;
		} else {
			SelectStatement source = (SelectStatement)function;
			ExpressionList newParameters = new ExpressionList<>();
			// A leading null slot comes before the three IIF arguments in order, so CASE receives
			// four parameters.
			newParameters.add(null);
			newParameters.add(source.getParameters().get(0));
			newParameters.add(source.getParameters().get(1));
			newParameters.add(source.getParameters().get(2));
			SelectStatement caseFunction;
			// The alias is carried over when present.
			if (function.hasAlias()) {
				caseFunction = new SelectStatement("CASE", source.getAlias(), newParameters);
			} else {
				caseFunction = new SelectStatement("CASE", newParameters);
			}

			return caseFunction;
		}
	}

	@Override
	public boolean matches(SelectItem function) {
		if (!(function instanceof SelectStatement)) {
			return false;
		} else {
			SelectStatement sourceFunction = (SelectStatement)function;
			// Only IIF with exactly three parameters matches, so rewrite can read indexes 0 to 2.
			return StringUtil.equalsIgnoreCase("IIF", sourceFunction.getName()) && 3 == sourceFunction.getParameters().size();
		}
	}
}
