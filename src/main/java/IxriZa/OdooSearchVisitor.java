package IxriZa;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns SELECT, WHERE, ORDER BY, LIMIT and OFFSET into filterMap entries and a prefix-order
 * operator list. Conditions it cannot translate go to unhandledParts.
 */
public class OdooSearchVisitor extends AbstractSearchVisitor {

    /**
     * Holds "&", "|", "!" and filterMap keys in prefix order. Each key names an entry in
     * filterMap.
     */
    private ArrayList<String> operatorStack = new ArrayList<>();
    private ArrayList<String> fieldNames = new ArrayList<>();
    private int limit = 0, offset = 0;
    private boolean countOnly = false;
    private String countAlias;
    private String edition;
    private boolean localTime;
    private boolean hasIdFilter;
    private String dateFormats;
    private ModelResolver modelResolver;

    public OdooSearchVisitor(QueryNode query, RowSet rowSet) {
        super(query, rowSet);
    }

    public void setModelResolver(ModelResolver modelResolver) {
        this.modelResolver = modelResolver;
    }

    public ArrayList<String> getOperators() {
        return operatorStack;
    }

    public ArrayList<String> getFieldNames() {
        return fieldNames;
    }

    public void setDateFormats(String dateFormats) {
        this.dateFormats = dateFormats;
    }

    public void setLocalTime(boolean localTime) {
        this.localTime = localTime;
    }

    public void setEdition(String edition) {
        this.edition = edition;
    }

    public boolean isCountOnly() {
        return countOnly;
    }

    public String getCountAlias() {
        return countAlias;
    }


    /**
     * Sets the limit
     *
     * @param limit
     */
    public void setLimit(int limit) {
        this.limit = limit;
        // Overwrites any limit taken from a LIMIT clause, so whichever is set last wins.
        filterMap.put("limit", new FilterDefinition("limit", StringUtils.valueOf(limit), Operator.EQUAL, null));
    }

    /**
     * Sets the offset
     *
     * @param offset
     */
    public void setOffset(int offset) {
        this.offset = offset;
        filterMap.put("offset", new FilterDefinition("offset", StringUtils.valueOf(offset), Operator.EQUAL, null));
    }

    /**
     * Checks if a COUNT select item has been found in the SELECT clause.
     *
     * @param node
     * @return true if COUNT was found, false otherwise.
     */
    private boolean checkCount(SelectItem node) {
        // Reassigned on every call, so only the last visited select item decides countOnly.
        countOnly = node instanceof SelectStatement && StringUtils.equalsIgnoreCase(node.getName(), "COUNT");
        return countOnly;
    }

    /**
     * Returns true if the WHERE clause has a filter on the incoming row set's id column.
     * @return
     */
    public boolean hasIdFilter() {
        return hasIdFilter;
    }

    /**
     * Within a SELECT clause expression validation.
     *
     * @param item the select item
     */
    @Override
    public boolean visitSelect(SelectItem item) {
        if (checkCount(item)) {
            countAlias = item.hasAlias() ? item.getAlias() : item.toString();
            return true;
        }

        try {
            // Save the field names in a separate collection for quick access.
            String fieldName = columnCatalog.getCustomData(item.getName(), "internalcolumnname");
            // Duplicate field names and "id:multi" are not added.
            if (!fieldNames.contains(fieldName)) {
                if (!StringUtils.equalsIgnoreCase(fieldName, "id:multi")) {
                    fieldNames.add(fieldName);
                }
            }
        } catch (ProcessException e) {
            // A column the catalog cannot describe makes this item unhandled.
            return false;
        }

        return true;
    }

    /**
     * Within an ORDER BY item
     *
     * @param item the order item
     */
    @Override
    public boolean visitOrder(OrderItem item) {
        try {
            String name = columnCatalog.getColumn(item.getColumnName()).getProperty("internalcolumnname");
            String orderBy = name + " " + StringUtils.getSortOrder(item, true);
            // There is a single "order" entry: each ORDER BY item is joined to the ones before it.
            FieldEntry previous = filterMap.get("order");
            filterMap.put("order", new FilterDefinition(name, previous == null ? orderBy : previous.getValue() + ", " + orderBy, Operator.EQUAL, null));
            return true;
        } catch (ProcessException e) {
            return false;
        }
    }

    /**
     * Within a LIMIT clause.
     *
     * @param node the expression
     */
    @Override
    public boolean visitLimit(Expression node) {
        try {
            // A missing or non-integer value makes the clause unhandled.
            limit = node.getValues().getInt(0);
            filterMap.put("limit", new FilterDefinition("limit", StringUtils.valueOf(limit), Operator.EQUAL, null));
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * Within an OFFSET clause.
     *
     * @param node the expression
     */
    @Override
    public boolean visitOffset(Expression node) {
        try {
            offset = node.getValues().getInt(0);
            filterMap.put("offset", new FilterDefinition("offset", StringUtils.valueOf(offset), Operator.EQUAL, null));
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * Build and store the URL to be used for the actual JSON request.
     */
    @Override
    protected void buildUrl() throws ProcessException {
        // setModelResolver must be called first; the field has no default.
        String model = modelResolver.resolveModel(table.getName());
        filterMap.put("model", new FilterDefinition("model", model, Operator.EQUAL, null));

        if (queryType == QueryType.SELECT) {
            if (countOnly)
                url = "json/2/{model}/search_count";
            else
                url = "json/2/{model}/search_read";
        } else if (queryType == QueryType.UPDATE) {
            url = "json/2/{model}/write";
        } else if (queryType == QueryType.INSERT) {
            url = "json/2/{model}/create";
        } else if (queryType == QueryType.DELETE) {
            url = "json/2/{model}/unlink";
        }

        // {model} is matched by the "model" entry put above.
        url = expandUrl(filterMap, new String[]{url}, false, false, urlOptions);
    }

    @Override
    public boolean visitDomain(Expression node, ArrayList<FilterDefinition> filters, boolean not) throws ProcessException {
        if (node instanceof LogicalExpression) {
            LogicalExpression logicalExpr = (LogicalExpression) node;
            // Under a negation AND and OR swap (De Morgan): NOT (a AND b) is NOT a OR NOT b.
            boolean and = (logicalExpr.getOperator() == LogicalOperator.And) != not;
            String op = and ? "&" : "|";

            // Lazily add in the logical operator: if the operation returns false, remove it.
            operatorStack.add(op);
            // The operator goes in before its children so the list stays in prefix order. index
            // marks where to undo.
            int index = operatorStack.size() - 1;
            int parts = unhandledParts.size();
            boolean idFilter = hasIdFilter;

            boolean lhs = visitDomain(logicalExpr.getLeft(), filters, not);
            boolean rhs = visitDomain(logicalExpr.getRight(), filters, not);

            // With one side failed, the remaining operand cannot take a two-operand operator, so
            // it is dropped.
            if (!lhs || !rhs) {
                operatorStack.remove(index);
            }

            // If it's an AND, all filters need to be valid
            if (and) {
                // An AND with one failed side keeps the other side's entries and still reports
                // false.
                return lhs && rhs;
            }

            // Otherwise if this is an OR expression, make a traversal of the left and right nodes of the expression
            if (lhs && rhs) {
                return true;
            }

            // For OR, every entry the children added is removed, so no partial OR is sent. Their
            // filterMap entries remain.
            while (operatorStack.size() > index) {
                operatorStack.remove(operatorStack.size() - 1);
            }
            hasIdFilter = idFilter;

            // The whole OR, in place of what its children left, is handed back for local evaluation.
            unhandledParts.subList(parts, unhandledParts.size()).clear();
            unhandledParts.add(new QueryPart(not ? new NotExpression(logicalExpr) : logicalExpr, QueryProperty.Where));

            return false;
        }

        if (node instanceof NotExpression) {
            NotExpression notExpr = (NotExpression) node;
            // Negation is passed down as a flag, toggled by each NOT, and applied at each leaf as "!".
            return visitDomain(notExpr.getOperand(), filters, !not);
        }

        if (node instanceof BooleanExpression) {
            return visitBooleanExpression((BooleanExpression) node, not);
        }

        // Any node that is not logical, NOT or boolean must be a ColumnCondition; other types
        // throw ClassCastException.
        ColumnCondition condition = (ColumnCondition) node;

        if (visitLeaf(condition, not)) {
            return true;
        }

        unhandledParts.add(new QueryPart(not ? new NotExpression((QueryHandler) node) : node, QueryProperty.Where));

        return false;
    }

    private boolean visitLeaf(ColumnCondition condition, boolean not) throws ProcessException {

        Operator operator = condition.getOperator();

        LeafValue condValue = new LeafValue();
        LeafValue paramValue = new LeafValue();

        // False when the condition does not resolve to a column and a value. The column must also
        // be marked filterable (default false) and list this operator.
        if (!ColumnInfoFactory.resolveOperands(condition, condValue, paramValue, columnCatalog, operator, "other:internalname"))
            return false;

        // Is not this an eligible search column?
        if (!StringUtils.toBoolean(condValue.column.getProperty("other:filterable"), false) ||
                !ColumnInfoFactory.supportsOperator(condValue.column.getProperty("other:supportedoperators"), operator))
            return false;

        RangeVariable r = columnCatalog.getColumn(condValue.value);
        int type = r.getType();
        boolean caseInsensitiveEligible = StringUtils.toBoolean(r.getProperty("other:isCaseInsensitiveEligible"), true);
        // For NOT_EQUAL on a case-insensitive VARCHAR column, this operator is sent with "!" in
        // front.
        String unaryOrOperator = MetadataUtils.toOperator(operator, type, caseInsensitiveEligible);

        // Handles the case for NOT_EQUALS with Case Insensitive Eligible VARCHAR
        if (operator == Operator.NOT_EQUAL && type == Types.VARCHAR && caseInsensitiveEligible)
            not = !not;

        if (StringUtils.isEmpty(unaryOrOperator))
            return false;

        // Check if we can send the parameter value as is or not
        if (operator == Operator.LIKE) {
            // LIKE values that are empty or start with "-" are not sent.
            if (StringUtils.startsWith(paramValue.value, "-", true) || StringUtils.isEmpty(paramValue.value))
                return false;
        } else if (operator == Operator.NOT_IN && paramValue.getValues() != null) {
            // NOT IN lists over 10000 values are not sent.
            if (paramValue.getValues().size() > 10000)
                return false;
        }

        if (!hasIdFilter && !not && r.isId() && (operator == Operator.EQUAL || operator == Operator.IN)) {
            hasIdFilter = true;
        }

        // If we made it this far, we can use this field as one of the filters of the request
        String filterName = StringUtils.firstNonEmpty(r.getProperty("other:filtername"), r.getProperty("internalcolumnname"));
        // "__last_update" is sent as "write_date".
        if (StringUtils.equalsIgnoreCase(filterName, "__last_update"))
            filterName = "write_date";
        FilterDefinition filterDef = new FilterDefinition();
        filterDef.setColumnName(condValue.value);
        filterDef.setColumn(r);
        filterDef.setOperator(operator);
        filterDef.setFilterName(filterName);
        filterDef.setUnaryOrOperator(unaryOrOperator);

        ArrayList vals = new ArrayList<>();
        List valueList = paramValue.getValues();
        if (valueList != null) {
            for (int i = 0; i < valueList.size(); i++) {
                String value = (String) valueList.get(i);
                // A single empty value rejects the whole condition.
                if (StringUtils.isEmpty(value))
                    return false;

                if (StringUtils.equalsIgnoreCase(condValue.value, "id:multi")) {
                    // For "id:multi", only the part before the first ':' is used.
                    value = StringUtils.split(value, ':')[0];
                }

                String val = MetadataUtils.convertValue(value, type, localTime, dateFormats, edition).toString();
                if (!vals.contains(val))
                    vals.add(val);
            }
            filterDef.setValues(vals);
        } else {
            if (StringUtils.isEmpty(paramValue.value))
                return false;

            if (StringUtils.equalsIgnoreCase(condValue.value, "id:multi")) {
                paramValue.value = StringUtils.split(paramValue.value, ':')[0];
            }

            filterDef.setValue(MetadataUtils.convertValue(paramValue.value, type, localTime, dateFormats, edition).toString());
        }

        // Uniquify the key for this filter
        String key = filterName;
        // Repeated filter names get numbered keys: "name", "name1", "name2", and so on.
        int i = 1;
        while (filterMap.containsKey(key)) {
            key = filterName + i;
            i++;
        }

        filterMap.put(key, filterDef);

        if (not)
            operatorStack.add("!");
        // A negated leaf appears as "!" immediately before its key.
        operatorStack.add(key);
        return true;
    }
}
