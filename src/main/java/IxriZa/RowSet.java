package IxriZa;

/**
 * Set of rows.
 */
public class RowSet extends ItemList {

	/**
	 * Constructor.
	 * @param aColumnVariables Column ranges.
	 */
	public RowSet(RangeVariable[] aColumnVariables) {
		super(aColumnVariables);
	}
	
	public RowSet() {
		// Starts with no columns.
		super(new RangeVariable[0]);
	}

	/**
	 * Return meta data for column.
	 * @param aOneBasedColumnIndex Index.
	 * @return Column range.
	 * @exception ParseException2 Thrown, if column is not available.
	 */
	public RangeVariable getColumn(int aOneBasedColumnIndex) throws ParseException2 {
		return (RangeVariable) getItem(aOneBasedColumnIndex - 1);
	}
	
	/**
	 * Return meta data for column.
	 * @param aColumnName Column name.
	 * @return Column range.
	 * @exception ParseException2 Thrown, if column is not available.
	 */
	public RangeVariable getColumn(String aColumnName) throws ParseException2 {
		return (RangeVariable) getItem(aColumnName);
	}

	/**
	 * Return type for column.
	 * @param aOneBasedColumnIndex Column index.
	 * @return SQL type.
	 * @exception ParseException2 Thrown, if column is not available.
	 */
	public int getType(int aOneBasedColumnIndex) throws ParseException2 {
		return ((RangeVariable) getItem(aOneBasedColumnIndex - 1)).getType();
	}

	/**
	 * Return catalog for column.
	 * @param aOneBasedColumnIndex Column index.
	 * @return Catalog.
	 * @exception ParseException2 Thrown, if column is not available.
	 */
	public String getCatalog(int aOneBasedColumnIndex) throws ParseException2 {
		return ((RangeVariable) getItem(aOneBasedColumnIndex - 1)).getCatalog();
	}

	/**
	 * Return schema for column.
	 * @param aOneBasedColumnIndex Column index.
	 * @return Schema.
	 * @exception ParseException2 Thrown, if column is not available.
	 */
	public String getSchema(int aOneBasedColumnIndex) throws ParseException2 {
		return ((RangeVariable) getItem(aOneBasedColumnIndex - 1)).getSchema();
	}

	/**
	 * Return table for column.
	 * @param aOneBasedColumnIndex Column index.
	 * @return Table.
	 * @exception ParseException2 Thrown, if column is not available.
	 */
	public String getTable(int aOneBasedColumnIndex) throws ParseException2 {
		return ((RangeVariable) getItem(aOneBasedColumnIndex - 1)).getTable();
	}

	/**
	 * Return column.
	 * @param aOneBasedColumnIndex Column index.
	 * @return Column name.
	 * @exception ParseException2 Thrown, if column is not available.
	 */
	public String getColumnName(int aOneBasedColumnIndex) throws ParseException2 {
		return ((RangeVariable) getItem(aOneBasedColumnIndex - 1)).getColumnName();
	}
	
	/**
	 * Return column.
	 * @param aColumnName Column name.
	 * @return Column name.
	 * @exception ParseException2 Thrown, if column is not available.
	 */
	public String getColumnName(String aColumnName) throws ParseException2 {
		return ((RangeVariable) getItem(aColumnName)).getColumnName();
	}

	/**
	 * Return remarks.
	 * @param aOneBasedColumnIndex Column index.
	 * @return Remarks.
	 * @exception ParseException2 Thrown, if column is not available.
	 */
	public String getRemarks(int aOneBasedColumnIndex) throws ParseException2 {
		return ((RangeVariable) getItem(aOneBasedColumnIndex - 1)).getLabel();
	}
	
	/**
	 * Return index.
	 * @param aOneBasedColumnIndex Column index.
	 * @return Ordinal.
	 * @exception ParseException2 Thrown, if column is not available.
	 */
	public int getOrdinal(int aOneBasedColumnIndex) throws ParseException2 {
		return ((RangeVariable) getItem(aOneBasedColumnIndex - 1)).getOrdinal();
	}
	
	/**
	 * Return index.
	 * @param aColumnName Column name.
	 * @return Ordinal.
	 * @exception ParseException2 Thrown, if column is not available.
	 */
	public int getOrdinal(String aColumnName) throws ParseException2 {
		return ((RangeVariable) getItem(aColumnName)).getOrdinal();
	}

	/**
	 * Return nullable.
	 * @param aOneBasedColumnIndex Column index.
	 * @return TRUE, if nullable.
	 * @exception ParseException2 Thrown, if column is not available.
	 */
	public boolean isNullable(int aOneBasedColumnIndex) throws ParseException2 {
		return ((RangeVariable) getItem(aOneBasedColumnIndex - 1)).isNullable();
	}
	
	/**
	 * Return auto increment.
	 * @param aOneBasedColumnIndex Column index.
	 * @return TRUE, if auto increment.
	 * @exception ParseException2 Thrown, if column is not available.
	 */
	public boolean isAutoIncrement(int aOneBasedColumnIndex) throws ParseException2 {
		return ((RangeVariable) getItem(aOneBasedColumnIndex - 1)).isAutoIncrement();
	}
	
	/**
	 * Return read only status.
	 * @param aOneBasedColumnIndex Column index.
	 * @return TRUE, if readonly.
	 * @exception ParseException2 Thrown, if column is not available.
	 */
	public boolean isReadOnly(int aOneBasedColumnIndex) throws ParseException2 {
		return ((RangeVariable) getItem(aOneBasedColumnIndex - 1)).isReadOnly();
	}
	
	/**
	 * Return read only status.
	 * @param aColumnName Column name.
	 * @return TRUE, if readonly.
	 * @exception ParseException2 Thrown, if column is not available.
	 */
	public boolean isReadOnly(String aColumnName) throws ParseException2 {
		return ((RangeVariable) getItem(aColumnName)).isReadOnly();
	}
	
	/**
	 * Return writable status.
	 * @param aOneBasedColumnIndex Column index.
	 * @return TRUE, if writable.
	 * @exception ParseException2 Thrown, if column is not available.
	 */
	public boolean isWritable(int aOneBasedColumnIndex) throws ParseException2 {
		return ((RangeVariable) getItem(aOneBasedColumnIndex - 1)).isWritable();
	}
	
	/**
	 * Return writable status.
	 * @param aColumnName Column name.
	 * @return TRUE, if writable.
	 * @exception ParseException2 Thrown, if column is not available.
	 */
	public boolean isWritable(String aColumnName) throws ParseException2 {
		return ((RangeVariable) getItem(aColumnName)).isWritable();
	}
	
	/**
	 * Return definitely writable status.
	 * @param aOneBasedColumnIndex Column index.
	 * @return TRUE, if definitely writable.
	 * @exception ParseException2 Thrown, if column is not available.
	 */
	public boolean isDefinitelyWritable(int aOneBasedColumnIndex) throws ParseException2 {
		return ((RangeVariable) getItem(aOneBasedColumnIndex - 1)).isDefinitelyWritable();
	}
	
	/**
	 * Return definitely writable status.
	 * @param aColumnName Column name.
	 * @return TRUE, if definitely writable.
	 * @exception ParseException2 Thrown, if column is not available.
	 */
	public boolean isDefinitelyWritable(String aColumnName) throws ParseException2 {
		return ((RangeVariable) getItem(aColumnName)).isDefinitelyWritable();
	}
	
	/**
	 * Return if column is available.
	 * @param aRepository Repository name.
	 * @param aColumnName Column name.
	 * @return TRUE, if column is available.
	 */
	public boolean hasColumn(String aRepository, String aColumnName) {
		return findColumn(aRepository, aColumnName) != null;
	}
	
	protected String getPart(RangeVariable aItem, String aPart) {
		// Part names are compared with StringUtil.isSame, and an unknown part name falls back to
		// the table name.
		if (StringUtil.isSame("CatalogName", aPart)) {
			return aItem.getCatalog();
		} else if (StringUtil.isSame("SchemaName", aPart)) {
			return aItem.getSchema();
		} else if (StringUtil.isSame("TableName", aPart)) {
			return aItem.getTable();
		} else if (StringUtil.isSame("ColumnName", aPart)) {
			return aItem.getColumnName();
		} else {
			return aItem.getTable();
		}
	}
	
	/**
	 * Returns null instead of throwing when nothing matches or the lookup fails.
	 */
	public RangeVariable findColumn(String aTableName, String aColumnName) {
		int tIndex = indexOf(aTableName, aColumnName);
		try {
			return tIndex > -1 ? (RangeVariable) getItem(tIndex) : null;
		} catch (ParseException2 tException) {
			return null;
		}
	}
	
	/**
	 * Return index.
	 * @param aTableName Table name.
	 * @param aColumnName Column name.
	 * @return Index, starting at zero.
	 */
	public int indexOf(String aTableName, String aColumnName) {
		
		return indexOf(aTableName, null, aColumnName);
	}
	
	/**
	 * Return index.
	 * @param aTableName Table name.
	 * @param aLabelName Label name.
	 * @param aColumnName Column name.
	 * @return Index, starting at zero.
	 */
	public int indexOf(String aTableName, String aLabelName, String aColumnName) {
		
		return indexOf(null, aTableName, aLabelName, aColumnName);
	}
	
	/**
	 * Return index.
	 * @param aCatalog Catalog or null.
	 * @param aTableName Table name or null.
	 * @param aLabelName Label name or null.
	 * @param aColumnName Column name or null.
	 * @return Index, starting at zero.
	 */
	public int indexOf(String aCatalog, String aTableName, String aLabelName, String aColumnName) {
		try {
			// True when a table name is given that differs from aCatalog, ignoring case. Columns
			// are then matched by table alias.
			boolean tIgnoreTable = !StringUtil.isEmpty(aTableName)
					&& !aTableName.equalsIgnoreCase(aCatalog);
			// True when a label is given that differs from the column name. Matching is then by
			// label alone, e.g. label "total" with column "amount" matches label "total", while
			// label "amount" with column "amount" matches by column name.
			boolean tLabelFound = !StringUtil.isEmpty(aLabelName)
					&& !aLabelName.equalsIgnoreCase(aColumnName);
			for (int i = 0; i < getCount(); i++) {
				RangeVariable tColumn = (RangeVariable) getItem(i);
				// Without the alias match, a column qualifies when aCatalog is null or equals its
				// table name, ignoring case.
				if (tIgnoreTable ? aTableName.equalsIgnoreCase(tColumn.getTableAlias()) : aCatalog == null
						|| aCatalog.equalsIgnoreCase(tColumn.getTable())) {
					if (tLabelFound) {
						if (aLabelName.equalsIgnoreCase(tColumn.getLabel())) {
							return i;
						}
					} else if (aColumnName != null && aColumnName.equalsIgnoreCase(tColumn.getColumnName())) {
						return i;
					}
				}
			}
		} catch (Exception exc) {}
		// The first match wins, as a zero-based index.
		return -1;
	}
	
	public RangeVariable[] toArray() {
		// Returns a new array holding the same column objects.
		return (RangeVariable[]) items.toArray(new RangeVariable[items.size()]);
	}
	
	/**
	 * Filter.
	 * @param aRepository Repository name.
	 * @param aIgnorePseudoColumn TRUE to ignore, false otherwise.
	 * @param aColumnDefinition Column definition.
	 * @return Result.
	 * @throws Exception Thrown, if the filter could not be applied.
	 */
	public RowSet filter(String aRepository, boolean aIgnorePseudoColumn,
			ColumnDefinition aColumnDefinition) throws Exception {
		RowSet rValues = new RowSet();
		for (int i = 0; i < items.size(); i++) {
			RangeVariable tItem = items.get(i);
			// Hidden columns are dropped unless aIgnorePseudoColumn is true. The hidden check runs
			// first, so a kept hidden column can still be dropped by the pseudo-column check.
			if (!aIgnorePseudoColumn && tItem.isHidden()) {
				continue;
			} else if (StringUtil.toBoolean(tItem.getProperty("IsPseudoColumn"), false)) {
				// A pseudo column is kept only if the definition has it under its own table, or
				// under aRepository when its table is null.
				String tRepository = tItem.getTable();
				if (tRepository == null) {
					tRepository = aRepository;
				}
				if (!aColumnDefinition.hasColumn(tRepository, tItem.getColumnName())) {
					continue;
				}
			}
			// The same column objects are added, not copies.
			rValues.addItem(tItem);
		}
		return rValues;
	}
	
	/**
	 * Retrieve custom data.
	 * @param aOneBasedColumnIndex Column index.
	 * @param aKey Key.
	 * @return Value.
	 * @throws ParseException2 Thrown, if column is not available.
	 */
	@Override
	public String getCustomData(int aOneBasedColumnIndex, String aKey) throws ParseException2 {
		return ((RangeVariable) getItem(aOneBasedColumnIndex - 1)).getProperty(aKey);
	}
	
	/**
	 * Retrieve custom data.
	 * @param aColumnName Column.
	 * @param aKey Key.
	 * @return Value.
	 * @throws ParseException2 Thrown, if column is not available.
	 */
	@Override
	public String getCustomData(String aColumnName, String aKey) throws ParseException2 {
		return ((RangeVariable) getItem(aColumnName)).getProperty(aKey);
	}
	
	/**
	 * Compares catalog, schema, table and column name in that order, and the first difference
	 * decides. A null column sorts before any other; two nulls are equal.
	 */
	public int compareColumns(RangeVariable aColumn1, RangeVariable aColumn2) {
		if (aColumn1 != null) {
			if (aColumn2 != null) {
				int tResult = compareText(aColumn1.getCatalog(), aColumn2.getCatalog());
				if (tResult != 0) {
					return tResult;
				}
				tResult = compareText(aColumn1.getSchema(), aColumn2.getSchema());
				if (tResult != 0) {
					return tResult;
				}
				tResult = compareText(aColumn1.getTable(), aColumn2.getTable());
				if (tResult != 0) {
					return tResult;
				}
				return compareText(aColumn1.getColumnName(), aColumn2.getColumnName());
			} else {
				return 1;
			}
		} else if (aColumn2 != null) {
			return -1;
		} else {
			return 0;
		}
	}
	
	protected String getName(RangeVariable aItem) {
		return aItem.getColumnName();
	}

	@Override
	protected void throwInvalidIndex(int aZeroBasedColumnIndex) throws ParseException2 {
		// The first column's table is named in the message whenever any column exists.
		if (getCount() > 0) {
			throw Errors.create(ErrorCategory.CORE,
					"Invalid column index [{0}] for table ''{1}''.", Integer.valueOf(aZeroBasedColumnIndex),
					getTable(1));
		} else {
			throw Errors.create(ErrorCategory.CORE,
					"Invalid column index [{0}]", Integer.valueOf(aZeroBasedColumnIndex));
		}
	}

	@Override
	protected void throwInvalidName(String aColumnName) throws ParseException2 {
		if (getCount() > 0) {
			throw Errors.create(ErrorCategory.CORE,
					"Invalid column name ''{0}'' for table ''{1}''.", new Object[] { aColumnName, getTable(1) });
		} else {
			throw Errors.create(ErrorCategory.CORE, "Invalid column name ''{0}''.",
					new Object[] { aColumnName });
		}
	}

	protected boolean matchesFilter(RangeVariable aItem, int aEqual, String aIgnoreCase,
			String aSearchFor) {
		// Mode 1001 matches visible columns and 1002 non-pseudo columns, where a failed property
		// read counts as no match. Every other mode goes to the base matching.
		if (aEqual == 1001) {
			return !aItem.isHidden();
		} else if (aEqual == 1002) {
			try {
				return !StringUtil.toBoolean(aItem.getProperty("IsPseudoColumn"), false);
			} catch (Exception exc) {
				return false;
			}
		}
		return super.matchesItem(aItem, aEqual, aIgnoreCase, aSearchFor);
	}
	
	public static RangeVariable[] copyWith(RangeVariable[] aColumns,
			int aOneBasedColumnIndex) {
		// A null array gives null. Otherwise a new array of the same length is built, copying
		// ParameterVariable entries through their own copyWith and all others through
		// RangeVariable.copyWith.
		if (aColumns == null) {
			return null;
		}
		RangeVariable[] rVariables = new RangeVariable[aColumns.length];
		for (int i = 0; i < aColumns.length; i++) {
			RangeVariable tRangeVariable = aColumns[i];
			if (tRangeVariable instanceof ParameterVariable) {
				rVariables[i] = ParameterVariable.copyWith((ParameterVariable) tRangeVariable, aOneBasedColumnIndex);
			} else {
				rVariables[i] = RangeVariable.copyWith(tRangeVariable, aOneBasedColumnIndex);
			}
		}
		return rVariables;
	}
	
	/**
	 * These callbacks cast each item to RangeVariable, so any other item type throws
	 * ClassCastException.
	 */
	@Override
	protected boolean matchesItem(Object aItem, int aEqual, String aIgnoreCase,
			String aSearchFor) {
		return matchesFilter((RangeVariable) aItem, aEqual, aIgnoreCase, aSearchFor);
	}

	@Override
	protected String getItemPart(Object aItem, String aPart) {
		return getPart((RangeVariable) aItem, aPart);
	}

	@Override
	protected String getItemName(Object aItem) {
		return getName((RangeVariable) aItem);
	}
	
	@Override
	public int compare(Object aColumn1, Object aColumn2) {
		return compareColumns((RangeVariable) aColumn1, (RangeVariable) aColumn2);
	}

}
