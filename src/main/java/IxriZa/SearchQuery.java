package IxriZa;

import java.sql.Types;
import java.util.ArrayList;

public class SearchQuery {

    private Query query;
    private ConnectionInfo connection;
    private SearchFilter domain;

    private boolean localTime;

    private boolean valid;

    private int offset;

    private boolean grouped;

    /** What the domain leaves out of the WHERE, to be applied to the rows the request returns. */
    private final ArrayList<QueryPart> unhandledParts = new ArrayList<>();

    private ArrayList<String> flagNames;
    private ArrayList<Object> flagValues;


    public SearchFilter getDomain() {
        return domain;
    }

    /**
     * Names and values are parallel lists filled by configureGrouped or configurePaged, which must
     * run first. Each flag adds a name row, a value row and a type row. Values must be non-null.
     */
    public void writeFlags(Row rs, boolean ignoreLimits) throws ParseException2 {
        for (int i = 0; i < flagNames.size(); i++) {
            String flagName = flagNames.get(i);
            if (ignoreLimits && (StringUtil.isEqual(flagName, "offset") || StringUtil.isEqual(flagName, "limit")))
                continue;

            rs.addValue("flagnames#", flagName);

            Object value = flagValues.get(i);
            rs.addValue("flagvalues#", value.toString());

            if (value instanceof Integer) {
                rs.addValue("flagtypes#", "int");
            } else {
                rs.addValue("flagtypes#", "string");
            }
        }
    }

    public ArrayList<QueryPart> getUnhandledParts() {
        return unhandledParts;
    }

    public boolean isValid() {
        return valid;
    }

    public int getOffset() {
        return offset;
    }

    /**
     * A column with no table qualifier, or with the table's alias, resolves to the query's own
     * table.
     */
    private String getTableName(ColumnReference colRef) {
        String tRef = colRef.getTableName();

        if (tRef == null || tRef.equalsIgnoreCase(query.getTable().getAlias())) {
            return query.getTable().getName();
        } else {
            return tRef;
        }
    }

    /**
     * Grouped mode sets no paging flags and leaves valid and offset as they were.
     */
    public void configureGrouped(Query query, ConnectionInfo connection, boolean localTime, String dateFormats) throws Exception {
        QueryNode statement = query.getStatement();

        grouped = true;
        this.localTime = localTime;
        this.connection = connection;
        this.query = query;

        this.domain = buildDomain(statement.getWhere(), dateFormats);

        flagNames = new ArrayList<String>();
        flagValues = new ArrayList<Object>();
    }

    public void configurePaged(Query query, ConnectionInfo connection, int offset, int limit, boolean localTime, String dateFormats) throws Exception {
        QueryResult pagination = query.getResult();

        grouped = false;
        this.localTime = localTime;
        this.connection = connection;
        this.query = query;

        this.domain = buildDomain(pagination.getWhere(), dateFormats);

        flagNames = new ArrayList<String>();
        flagValues = new ArrayList<Object>();

        valid = true;

        int odooOffset = 0;
        int odooLimit = -1;
        // drvOffset is one less than the offset sent: -1 gives 0, and 9 gives 10. The query's own
        // OFFSET is used only when drvOffset is -1.
        int drvOffset = offset;
        int drvLimit = limit;

        int finalOffset = -1;
        int finalLimit = -1;

        // Offset given in the query
        Expression logicalOffset = pagination.getOffset();

        if (logicalOffset != null) {
            odooOffset = new FieldValue(logicalOffset).toInt(-1);

            if (odooOffset != -1 && drvOffset == -1) {
                finalOffset = odooOffset;
            }
        }

        if (finalOffset == -1) {
            finalOffset = drvOffset + 1;
        }

        if (drvLimit != -1) {
            finalLimit = drvLimit;
        }

        // Limit given in the query
        Expression logicalLimit = pagination.getTop();

        if (logicalLimit != null) {
            odooLimit = new FieldValue(logicalLimit).toInt(-1);

            // The query's LIMIT replaces drvLimit when there is none (-1) or it is strictly smaller.
            if (odooLimit != -1 && (drvLimit == -1 || odooLimit < drvLimit)) {
                finalLimit = odooLimit;
            }
        }

        // Nothing to fetch past the end of the query's own limit
        int limitEnd = odooOffset + odooLimit;

        if (odooLimit != -1) {
            if (finalOffset >= limitEnd) {
                valid = false;
                return;
            } else if (finalOffset + finalLimit >= limitEnd) {
                finalLimit = limitEnd - finalOffset;
            }
        }

        // Pass the paging values on as flags
        this.offset = finalOffset;
        flagNames.add("offset");
        flagValues.add(finalOffset);

        flagNames.add("limit");
        flagValues.add(finalLimit);

        try {
            ExpressionList ordering = pagination.getOrderBy();

            // Only a single ORDER BY on a plain column is sent. Many2one columns are skipped, and
            // every other case falls back to "id asc".
            if (ordering != null && ordering.size() == 1) {
                Expression orderExpr = ((OrderItem) ordering.get(0)).getExpression();

                String orderSt = "";

                if (orderExpr instanceof ColumnReference) {
                    ColumnReference colRef = (ColumnReference) orderExpr;
                    String tbName = getTableName(colRef);
                    ModelFields colMeta = new ModelFields(connection.getColumns(null, null, tbName));
                    String internalColumnName = colMeta.getAttribute(colRef.getName(), "internalcolumnname");

                    if (!((OrderItem) ordering.get(0)).isDescending()) {
                        orderSt = internalColumnName + " asc";
                    } else {
                        orderSt = internalColumnName + " desc";
                    }

                    if (!colMeta.getAttribute(colRef.getName(), "DataSourceDataType").equals("many2one")) {
                        flagNames.add("order");
                        flagValues.add(orderSt);
                    }
                }
            }

            if (!flagNames.contains("order")) {
                flagNames.add("order");
                flagValues.add("id asc");
            }
        } catch (Exception e) {
            throw ErrorFactory.wrap(e);
        }
    }

    public static Object convertValue(FieldValue f, int dataType, boolean localTime, String dateFormats, String odooEdition) throws Exception {
        // Dates are parsed with dateFormats and converted to universal time when localTime
        // is set. They are always sent as "yyyy-MM-dd HH:mm:ss".
        if (dataType == Types.DATE || dataType == Types.TIME || dataType == Types.TIMESTAMP) {
            DateValue dt = DateValue.parse(f.getObject().toString(), dateFormats);

            if (localTime) {
                dt = dt.toUtc();
            }

            return dt.format("yyyy-MM-dd HH:mm:ss");
        } else if (dataType == Types.BIGINT || dataType == Types.INTEGER) {
            // Integer-looking strings are parsed directly; anything else goes through toInteger
            // with 0 as the default.
            if (f.getType() == ValueType.STRING) {
                String text = f.getObject().toString();
                if (StringUtil.isInteger(text)) {
                    return StringUtil.toInt(text, 0);
                }
            }
            return f.toInteger(Integer.valueOf(0));
        } else if (dataType == Types.DECIMAL || dataType == Types.DOUBLE || dataType == Types.FLOAT) {
            // Only the "Odoo Online" edition receives a formatted number string instead of a
            // double.
            if (StringUtil.isEqual(odooEdition, "Odoo Online")) {
                return StringUtil.formatDouble(f.toDouble(0.000));
            } else {
                return f.toDouble(0.000);
            }
        } else if (dataType == Types.BOOLEAN) {
            return f.toBoolean(false);
        }

        return f.toText("");
    }

    /**
     * Returns null when a condition cannot be expressed as a domain. What the domain leaves out
     * goes to unhandledParts: an untranslated side of an AND, or else the whole condition.
     */
    private SearchFilter buildDomain(Expression p, String dateFormats) throws Exception {
        int parts = unhandledParts.size();
        SearchFilter domain = buildTerm(p, dateFormats);
        boolean and = p instanceof LogicalExpression && ((LogicalExpression) p).getOperator() == LogicalOperator.And;
        if (p != null && !and && (domain == null || unhandledParts.size() > parts)) {
            unhandledParts.subList(parts, unhandledParts.size()).clear();
            unhandledParts.add(new QueryPart(p, QueryProperty.Where));
        }
        return domain;
    }

    private SearchFilter buildTerm(Expression p, String dateFormats) throws Exception {
        if (p instanceof NotExpression) {
            // A domain that left part of its condition to unhandledParts is looser than the
            // condition, so its negation would be stricter: such a NOT is not translated.
            int parts = unhandledParts.size();
            SearchFilter d = buildDomain(((NotExpression) p).getOperand(), dateFormats);
            return d != null && unhandledParts.size() == parts ? d.not() : null;
        } else if (p instanceof LogicalExpression) {
            LogicalExpression be = (LogicalExpression) p;

            boolean isAnd = be.getOperator() == LogicalOperator.And;

            SearchFilter lp = buildDomain(be.getLeft(), dateFormats);
            SearchFilter rp = buildDomain(be.getRight(), dateFormats);

            if (isAnd) {
                return SearchFilter.and(lp, rp);
            } else {
                return SearchFilter.or(lp, rp);
            }
        } else if (p instanceof ComparisonExpression) {
            ComparisonExpression condition = (ComparisonExpression) p;

            Expression lop = condition.getLeft();
            Expression rop = condition.getRight();

            // If the column is on the right, the sides are swapped and the operator mirrored
            // (5 < age is age > 5). When both sides are columns, the right one becomes the
            // filtered column.
            if (rop instanceof ColumnReference) {
                lop = condition.getRight();
                rop = condition.getLeft();
            }

            if (!(lop instanceof ColumnReference)) {
                return null;
            }

            ColumnReference fr = (ColumnReference) lop;

            String tbName = getTableName(fr);
            ModelFields colMeta = new ModelFields(connection.getColumns(null, null, tbName));
            String internalColumnName = colMeta.getAttribute(fr.getName(), "internalcolumnname");
            boolean isCustomColumn = internalColumnName == null;

            // A column with no internal-name metadata uses its visible name and is treated as
            // char.
            if (isCustomColumn) {
                internalColumnName = fr.getName();
            }

            if (!grouped && internalColumnName.equals("id:multi")) {
                return null;
            }

            String type2;
            int dmlType;

            // Custom column is of type 'char' by default
            if (isCustomColumn) {
                type2 = "char";
                dmlType = Types.VARCHAR;
            } else {
                try {
                    type2 = colMeta.getAttribute(internalColumnName, "DataSourceDataType");
                    dmlType = colMeta.getSqlType(internalColumnName);
                } catch (ParseException2 e) {
                    type2 = "char";
                    dmlType = Types.VARCHAR;
                }
            }

            // A many2one column is filtered through its ".id" as an integer. Its "_label"
            // companion column cannot be filtered.
            if (type2.equals("many2one")) {
                if (fr.getName().endsWith("_label")) {
                    return null;
                }

                internalColumnName += ".id";
                dmlType = Types.INTEGER;
            }

            // Filter by multi is rejected
            if (type2.equals("many2many") || type2.equals("one2many")) {
                return null;
            }

            boolean isTime = (dmlType == Types.DATE || dmlType == Types.TIME || dmlType == Types.TIMESTAMP);

            boolean negate = false;
            String cap = colMeta.getAttribute(fr.getName(), "other:isCaseInsensitiveEligible");

            // Eligibility defaults to true when the attribute is absent.
            boolean isCaseInsensitive = StringUtil.toBoolean(cap, true);
            String operator = "";

            Operator sqlOperator = lop == condition.getLeft() ? condition.getOperator() : mirror(condition.getOperator());
            if (sqlOperator == Operator.EQUAL) {
                if (isTime) {
                    operator = "like";
                } else if (dmlType == Types.VARCHAR && isCaseInsensitive) {
                    operator = "=ilike";
                } else {
                    operator = "=";
                }
            } else if (sqlOperator == Operator.NOT_EQUAL) {
                if (isTime) {
                    operator = "not like";
                } else if (dmlType == Types.VARCHAR && isCaseInsensitive) {
                    // Not-equal on case-insensitive text is built as an "=ilike" match and negated
                    // at the end.
                    operator = "=ilike";
                    negate = true;
                } else {
                    operator = "!=";
                }
            } else if (sqlOperator == Operator.SMALLER) {
                operator = "<";
            } else if (sqlOperator == Operator.SMALLER_EQUAL) {
                operator = "<=";
            } else if (sqlOperator == Operator.BIGGER) {
                operator = ">";
            } else if (sqlOperator == Operator.BIGGER_EQUAL) {
                operator = ">=";
            } else if (sqlOperator == Operator.LIKE) {
                operator = "=ilike";
            } else if (sqlOperator == Operator.IN) {
                operator = "in";
            } else if (sqlOperator == Operator.NOT_IN) {
                operator = "not in";
            }

            if (StringUtil.isNullOrEmpty(operator)) {
                return null;
            }

            Object v = null;

            // Each item in a list is converted with the column's SQL type.
            if (rop instanceof ExpressionList) {
                ExpressionList<Expression> le = (ExpressionList<Expression>) rop;

                ArrayList v2 = new ArrayList();
                Expression[] array = le.toArray(new Expression[0]);
                for (int i = 0; i < array.length; i++)
                    v2.add(convertValue(new FieldValue(array[i]), dmlType, localTime, dateFormats, connection.getProperty("OdooEdition")));

                v = v2;
            } else {
                FieldValue f = new FieldValue(rop);
                // Don't perform filter by 'null'
                if (f.getType() == ValueType.NULL) {
                    return null;
                }

                v = convertValue(f, dmlType, localTime, dateFormats, connection.getProperty("OdooEdition"));

                // Only the "Odoo OnPremise" edition shifts a timestamp bound for <= by one before
                // sending it.
                if (dmlType == Types.TIMESTAMP && (sqlOperator == Operator.SMALLER_EQUAL) && StringUtil.isEqual(connection.getProperty("OdooEdition"), "Odoo OnPremise")) {
                    DateValue dt = DateValue.parse((String) v, null);

                    dt.shift(1);

                    v = dt.format("yyyy-MM-dd HH:mm:ss");
                }
            }

            // "__last_update" is filtered through "write_date".
            if (internalColumnName.equals("__last_update")) {
                internalColumnName = "write_date";
            }

            SearchFilter domain = new SearchFilter();
            domain.add(internalColumnName, operator, v);

            if (negate) {
                return domain.not();
            } else {
                return domain;
            }
        } else {
            return null;
        }
    }

    private static Operator mirror(Operator operator) {
        switch (operator) {
            case SMALLER:
                return Operator.BIGGER;
            case SMALLER_EQUAL:
                return Operator.BIGGER_EQUAL;
            case BIGGER:
                return Operator.SMALLER;
            case BIGGER_EQUAL:
                return Operator.SMALLER_EQUAL;
            case LIKE:
                return null;
            default:
                return operator;
        }
    }
}
