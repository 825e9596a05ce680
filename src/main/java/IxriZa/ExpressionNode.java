package IxriZa;

import java.sql.Types;
import java.util.List;

public final class ExpressionNode extends FunctionCall {
    private Result cached = null;

    public ExpressionNode(SelectStatement select, List<QueryHandler> operands) {
        super(select, "EXPR", operands);
    }

    /**
     * Computed once per node. Later calls return the first result even with a different context.
     */
    @Override
    public Result prepare(DataParams cctx) throws Exception {
        if (cached == null) {
            ConnectionInfo conn = cctx.getConnection();
            // Stays -99 when there is no range variable and the argument count is neither 1 nor 3.
            int resultType = -99;
            Integer scale = null;
            Integer width = null;
            Integer height = null;

            // A matching range variable's type, scale and size take precedence over inference from
            // the arguments.
            RangeVariable column = cctx.findRangeVariable(statement);
            if (column != null) {
                resultType = column.getType();
                scale = column.getScale();
                width = column.getWidth();
                height = column.getHeight();
            } else {
                int numArgs = getArgumentCount();
                // Three arguments are an operator string followed by two operands. CONCAT always
                // yields VARCHAR whatever the operand types.
                if (numArgs == 3) {
                    if (OperatorParser.parse((String) getArgument(0).execute(cctx, null)) == OperatorType.CONCAT) {
                        resultType = Types.VARCHAR;
                    } else {
                        Result r1 = getArgument(1).prepare(cctx);
                        Result r2 = getArgument(2).prepare(cctx);
                        resultType = TypeResolver.commonType(r1.type, r2.type);

                        if (SqlTypes.hasPrecision(resultType) ||
                                SqlTypes.hasScale(resultType)) {
                            boolean s1 = SqlTypes.hasPrecision(r1.type) || SqlTypes.hasScale(r1.type);
                            boolean s2 = SqlTypes.hasPrecision(r2.type) || SqlTypes.hasScale(r2.type);

                            // Width and height come from the larger of the sized operands, or from
                            // the only sized one. When neither operand is sized, r2's values are
                            // used.
                            if (s1 && s2) {
                                width = (r1.precision > r2.precision) ? r1.precision : r2.precision;
                                height = (r1.scale > r2.scale) ? r1.scale : r2.scale;
                            } else {
                                if (s1) {
                                    width = r1.precision;
                                    height = r1.scale;
                                } else {
                                    width = r2.precision;
                                    height = r2.scale;
                                }
                            }

                            if (conn instanceof ConnectionInfo) {
                                TypeProperties props = conn.getTypeProperties();
                                int maxWidth = props.maxWidth(resultType);
                                int maxHeight = props.maxHeight(resultType);

                                // Caps each value at the connection maximum. Example:
                                // width 40 with maxWidth 38 gives 38.
                                width = (width.intValue() < maxWidth) ? width.intValue() : maxWidth;
                                height = (height.intValue() < maxHeight) ? height.intValue() : maxHeight;
                            }
                        }
                    }
                } else if (numArgs == 1) {
                    resultType = getArgument(0).prepare(cctx).type;
                }
            }

            if (conn instanceof ConnectionInfo) {
                cached = conn.getTypeProperties().createType(resultType, scale,
                        width, height);
            } else {
                // Without ConnectionInfo, the scale and size derived above are discarded and
                // defaults for the type are used.
                int[] props = SqlTypes.defaultProperties(cctx.getConnection(), resultType, null, null, null, false);

                cached = new Result(resultType, props[0], props[1]);
            }
        }
        return cached;
    }

    @Override
    public Object evaluate(DataParams params,
                           ExecutionState state) throws Exception {
        Object value = super.evaluate(params, state);
        Result datatype = prepare(params);

        // The value is coerced to the cached type and its scale.
        return params.getConverter().convert(value, datatype.type, datatype.scale, null);
    }

    @Override
    protected Object apply(DataParams params, Object[] args) throws Exception {
        return args.length == 1 ? args[0]
                : OperatorParser.parse((String) args[0]).apply(params.getConverter(), args[1], args[2]);
    }
}
