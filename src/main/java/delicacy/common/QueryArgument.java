/*
 * Holds a query ready to run: the SQL to execute, its original text, and its bind values in one of
 * three forms chosen by __argumentType. Callers fill the fields through setters.
 * generateColumnNames derives the comma-joined result column names that getColumnNamesString
 * returns, so that getter gives null until it has run and found a select list.
 */
package delicacy.common;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// A query ready to run: the SQL to execute, its original text and the values to bind to its variables.
public class QueryArgument {

	private String __sql = null;
	private String __originalSQL = null;
	// 0: positional arguments, 1: named values in data, 2: names
	private int __argumentType = 0;
	private int __argumentNum = 0;
	private ExpressionData[] __arguments = null;
	private String[] __fieldNames = null;
	private int[] __fieldTypes = null;
	private Map<String, ExpressionData> __data = null;
	/**
	 * Starts empty and has no setter, so callers add names to the returned list itself.
	 */
	private List<String> __names = new ArrayList<String>();
	private boolean __removeDuplicateCondition = false;
	private boolean __hasRemovedCondition = false;
	private String __columnNamesString = null;
	public QueryArgument() {
	}
	public String getSql() {
		return __sql;
	}
	public void setSql(String value) {
		__sql = value;
	}
	public String getOriginalSQL() {
		return __originalSQL;
	}
	public void setOriginalSQL(String value) {
		__originalSQL = value;
	}
	public int getArgumentType() {
		return __argumentType;
	}
	public void setArgumentType(int value) {
		__argumentType = value;
	}
	public int getArgumentNum() {
		return __argumentNum;
	}
	public void setArgumentNum(int value) {
		__argumentNum = value;
	}
	public ExpressionData[] getArguments() {
		return __arguments;
	}
	public void setArguments(ExpressionData[] value) {
		__arguments = value;
	}
	public String[] getFieldNames() {
		return __fieldNames;
	}
	public void setFieldNames(String[] value) {
		__fieldNames = value;
	}
	public int[] getFieldTypes() {
		return __fieldTypes;
	}
	public void setFieldTypes(int[] value) {
		__fieldTypes = value;
	}
	public Map<String, ExpressionData> getData() {
		return __data;
	}
	public void setData(Map<String, ExpressionData> value) {
		__data = value;
	}
	public List<String> getNames() {
		return __names;
	}
	public boolean isRemoveDuplicateCondition() {
		return __removeDuplicateCondition;
	}
	public void setRemoveDuplicateCondition(boolean value) {
		__removeDuplicateCondition = value;
	}
	public boolean isHasRemovedCondition() {
		return __hasRemovedCondition;
	}
	public void setHasRemovedCondition(boolean value) {
		__hasRemovedCondition = value;
	}
	public String getColumnNamesString() {
		return __columnNamesString;
	}
	// the result column names of the query (labels, or field names without table alias), comma-joined
	public void generateColumnNames() throws SQLException {
		// The parsed statement comes from SQLProcessor.GetFromSQLCache for the original text when
		// it is set, otherwise for the SQL to execute.
		SqlStatement stmt = SQLProcessor.GetFromSQLCache(__originalSQL != null ? __originalSQL : __sql).getProcessedStatement();
		List<SelectField> fields = findResultFields(stmt);
		// With no select list to read, the names are reset to null instead of keeping an earlier
		// result.
		if (fields == null) {
			__columnNamesString = null;
			return;
		}
		StringBuilder sb = new StringBuilder();
		int count = 0;
		for (SelectField sf : fields) {
			if (count++ > 0) {
				sb.append(',');
			}
			// A label is used as written. A plain field goes through
			// SQLProcessor.removeAliasFromFields, and any other kind of field is its concatenated
			// token text, trimmed.
			if (sf.getLabelName() != null) {
				sb.append(sf.getLabelName());
			} else if (sf.getFieldType() == SelectField.FIELD_NORMAL) {
				sb.append(SQLProcessor.removeAliasFromFields(SelectStatement.concatTokenNames(sf.getTokens())));
			} else {
				sb.append(BaseHelpUtils.trimAll(SelectStatement.concatTokenNames(sf.getTokens())));
			}
		}
		__columnNamesString = sb.toString();
	}
	// the select list that gives the result columns: the first member of a union, the final select of a WITH
	private static List<SelectField> findResultFields(SqlStatement stmt) {
		if (stmt == null) {
			return null;
		}
		switch (stmt.getSelectType()) {
		case 2:
			return stmt.getStatement().getSelectFields();
		case 1:
			List<SqlStatement> ll = stmt.getQueryStatements();
			return findResultFields(ll.isEmpty() ? null : ll.get(ll.size() - 1));
		default:
			if (stmt.getSelects() == null || stmt.getSelects().isEmpty()) {
				return null;
			}
			return findResultFields(stmt.getSelects().get(0));
		}
	}
}
