package IxriZa;

import java.util.List;

public final class ConnectionFunction extends FunctionCall {
	public ConnectionFunction(SelectStatement statement, String name, List<QueryHandler> operands) {
		super(statement, name, operands);
	}

	@Override
	public Object evaluate(DataParams params, ExecutionState state) throws java.lang.Exception {
		// With no operands there is nothing to evaluate, so the result is null.
		if (this.getArgumentCount() <= 0) {
			return null;
		} else {
			QueryHandler operand = this.getArgument(0);
			if (operand instanceof ParameterExpression) {
				ParameterExpression param = (ParameterExpression)operand;
				String key = param.getName();
				// The options object is cached in params under the parameter's name, so later
				// evaluations with the same params reuse it instead of loading the text again.
				ConnectionFunction.SessionOptions options = (ConnectionFunction.SessionOptions)params.get(key);
				if (options == null) {
					String text = (String)operand.execute(params, state);
					// A null or empty parameter value yields null and caches nothing.
					if (StringUtil.isEmpty(text)) {
						return null;
					}

					options = new ConnectionFunction.SessionOptions();
					options.addOption(text);
					params.put(key, options);
				}

				FunctionInfo function = this.resolveFunction(params);
				// The first argument is replaced by the option set. The remaining operands are
				// evaluated in order.
				this.arguments[0] = options.options;

				for(int i = 1; i < this.arguments.length; ++i) {
					this.arguments[i] = this.getArgument(i).execute(params, state);
				}

				return function.invoke(this.getTarget(params), this.arguments);
			} else {
				return super.evaluate(params, state);
			}
		}
	}

	/**
	 * Option set with fixed settings applied before the caller's text is loaded. Closing it closes
	 * the set.
	 */
	class SessionOptions implements Disposable {
		public final OptionSet options = new OptionSet(null);

		public SessionOptions() {
			this.options.setEnabled(true);
			this.options.applySetting("CacheContent=False");
			this.options.applySetting("FireEventsOnBrackets=True");
			this.options.applySetting("StringProcessingOptions=1");
		}

		public void addOption(String option) {
			this.options.load(option);
		}

		@Override
		public void close() throws java.lang.Exception {
			this.options.close();
		}
	}
}
