/*
 * Holds everything gathered about one SQL string: its original text, its full and processed token
 * lists (and those split into a WITH part and a SELECT part), its conditions, variable counts,
 * table names, result columns and several flags. Apart from toString the class has no logic, and
 * nothing here fills one field from another. Each setter stores the reference it is given, so
 * callers and this object share the same list or map. The two maps start as empty concurrent maps,
 * tableNames starts as an empty list, and the other collections stay null until they are set.
 */
package delicacy.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SQLDescription {
	public List<QueryCondition> getConditions() {
		return __conditions;
	}

	public void setConditions(List<QueryCondition> __conditions) {
		this.__conditions = __conditions;
	}

	public String getOriginalSQL() {
		return __originalSQL;
	}

	public void setOriginalSQL(String __originalSQL) {
		this.__originalSQL = __originalSQL;
	}

	public List<Token> getAllTokens() {
		return __allTokens;
	}

	public void setAllTokens(List<Token> __allTokens) {
		this.__allTokens = __allTokens;
	}

	public List<Token> getProcessedTokens() {
		return __processedTokens;
	}

	public void setProcessedTokens(List<Token> __processedTokens) {
		this.__processedTokens = __processedTokens;
	}

	public int getVariableNum() {
		return __variableNum;
	}

	public void setVariableNum(int __variableNum) {
		this.__variableNum = __variableNum;
	}

	public Map<String, QueryArgument> getReplacedSQLs() {
		return __replacedSQLs;
	}

	public void setReplacedSQLs(Map<String, QueryArgument> __replacedSQLs) {
		this.__replacedSQLs = __replacedSQLs;
	}

	public boolean isStartWith() {
		return isStartWith;
	}

	public void setStartWith(boolean isStartWith) {
		this.isStartWith = isStartWith;
	}

	public String getOrderFields() {
		return __orderFields;
	}

	public void setOrderFields(String __orderFields) {
		this.__orderFields = __orderFields;
	}

	public List<QueryCondition> getSelectCondition() {
		return __selectCondition;
	}

	public void setSelectCondition(List<QueryCondition> __selectCondition) {
		this.__selectCondition = __selectCondition;
	}

	public List<QueryCondition> getWithCondition() {
		return __withCondition;
	}

	public void setWithCondition(List<QueryCondition> __withCondition) {
		this.__withCondition = __withCondition;
	}

	public int getWithVariableNum() {
		return __withVariableNum;
	}

	public void setWithVariableNum(int __withVariableNum) {
		this.__withVariableNum = __withVariableNum;
	}

	public int getSelectVariableNum() {
		return __selectVariableNum;
	}

	public void setSelectVariableNum(int __selectVariableNum) {
		this.__selectVariableNum = __selectVariableNum;
	}
	/**
	 * This flag and javaStyle are two separate fields with their own accessors; setting one never
	 * changes the other.
	 */
	private boolean isJavaStyleVariable = false;
	private String __originalSQL;
	private List<Token> __allTokens;
	private List<Token> __processedTokens;

	public List<Token> getWithProcessedTokens() {
		return __withProcessedTokens;
	}

	public void setWithProcessedTokens(List<Token> __withProcessedTokens) {
		this.__withProcessedTokens = __withProcessedTokens;
	}

	public List<Token> getSelectProcessedTokens() {
		return __selectProcessedTokens;
	}

	public void setSelectProcessedTokens(List<Token> __selectProcessedTokens) {
		this.__selectProcessedTokens = __selectProcessedTokens;
	}

	public SqlStatement getProcessedStatement() {
		return __processedStatement;
	}

	public void setProcessedStatement(SqlStatement __processedStatement) {
		this.__processedStatement = __processedStatement;
	}

	public Map<Integer, String> getFormattedSQL() {
		return formattedSQL;
	}

	public void setFormattedSQL(Map<Integer, String> formattedSQL) {
		this.formattedSQL = formattedSQL;
	}

	public boolean isJavaStyle() {
		return javaStyle;
	}

	public void setJavaStyle(boolean javaStyle) {
		this.javaStyle = javaStyle;
	}

	/**
	 * Defaults to false, so a description reports no leading WITH part until a caller sets it.
	 */
	private boolean isStartWith = false;
	private List<QueryCondition> __withCondition;// withconditionlist
	/**
	 * Together with __selectProcessedTokens, the counterpart of the WITH-part fields for the
	 * SELECT part; they are filled separately from the whole-statement __conditions and
	 * __processedTokens.
	 */
	private List<QueryCondition> __selectCondition;
	private List<Token> __withProcessedTokens; // withtokenlist
	private List<Token> __selectProcessedTokens;
	private String __orderFields;
	private List<QueryCondition> __conditions;
	/**
	 * A ConcurrentHashMap rejects null keys and values, so a null put into the map returned by
	 * getReplacedSQLs throws a NullPointerException instead of being stored.
	 */
	private Map<String, QueryArgument> __replacedSQLs = new ConcurrentHashMap<String, QueryArgument>();
	/**
	 * The three counts start at zero and change only through their setters; nothing here keeps
	 * __variableNum equal to the sum of the WITH and SELECT counts.
	 */
	private int __variableNum = 0;
	private int __withVariableNum = 0;
	private int __selectVariableNum = 0;
	private SqlStatement __processedStatement;
	/**
	 * Like __replacedSQLs, the live map is handed out by the getter, so entries added by a caller
	 * are seen by every holder of this description.
	 */
	private Map<Integer, String> formattedSQL = new ConcurrentHashMap<Integer, String>();
	/**
	 * Unlike most of the lists here, it starts empty rather than null, so callers can add to it
	 * without setting it first.
	 */
	private List<QueryTableName> tableNames = new ArrayList<QueryTableName>();
	/**
	 * Stays null until set; the same holds for resultColumns, and isTested starts false.
	 */
	private String[] resultColumnNames = null;

	private boolean isTested = false;
	private List<TableColumn> resultColumns;
	public List<QueryTableName> getTableNames() {
		return tableNames;
	}

	public void setTableNames(List<QueryTableName> tableNames) {
		this.tableNames = tableNames;
	}

	private boolean javaStyle = false;
	private List<VariableName> variableNames;

	public List<VariableName> getVariableNames() {
		return variableNames;
	}

	public void setVariableNames(List<VariableName> variableNames) {
		this.variableNames = variableNames;
	}

	/**
	 * Prints only the variable names, one per line, followed by a dashed separator line; with a
	 * null list the result is an empty string.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		if (this.getVariableNames() != null) {
			int count = 0;
			for (VariableName vn : this.getVariableNames()) {
				// The post-increment puts a line break before every name but the first: for names
				// a and b the output is "a\nb\n" followed by the dashes, and an empty list yields
				// just the separator.
				if (count++ > 0)
					sb.append("\n");
				sb.append(vn.toString());
			}
			sb.append("\n-----------------------------------------------------------------------------------------------------\n");
		}
		return sb.toString();
	}

	public String[] getResultColumnNames() {
		return resultColumnNames;
	}

	public void setResultColumnNames(String[] resultColumnNames) {
		this.resultColumnNames = resultColumnNames;
	}

	public boolean isTested() {
		return isTested;
	}

	public void setTested(boolean tested) {
		isTested = tested;
	}

	public List<TableColumn> getResultColumns() {
		return resultColumns;
	}

	public void setResultColumns(List<TableColumn> resultColumns) {
		this.resultColumns = resultColumns;
	}

	public boolean isJavaStyleVariable() {
		return isJavaStyleVariable;
	}

	public void setJavaStyleVariable(boolean javaStyleVariable) {
		isJavaStyleVariable = javaStyleVariable;
	}
}
