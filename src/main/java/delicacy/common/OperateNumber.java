/*
 * One operand of an SQL expression, tagged by operateType with one of the OPERATE_ constants. The
 * type decides which fields matter: variableNum, variableName and fieldName for variables, alias
 * and fieldName for fields, tokens for constants, and a delegate object for selects, functions,
 * case, condition and if operands. Each query method switches on the type and either answers
 * directly or forwards to the delegate; NormalExpression calls these for its leaf operands.
 * getString rebuilds SQL text, writing variables as "?" when javaStyle is set. statement supplies
 * the parameters that isVariableExists checks.
 */
package delicacy.common;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public class OperateNumber {

	public final static int OPERATE_FIELD = 0;
	public final static int OPERATE_VARIABLE = 1;
	public final static int OPERATE_SELECT = 2;
	public final static int OPERATE_CONST = 3;
	public final static int OPERATE_FUNCTION = 4;
	public final static int OPERATE_CASE = 5;
	public final static int OPERATE_OTHER = 6;
	public final static int OPERATE_CONDITION = 7;
	public final static int OPERATE_IF = 8;
	
	/**
	 * A new operand counts as a field until setOperateType changes it.
	 */
	private int operateType = OPERATE_FIELD;
	/**
	 * Index into the parameter array when the statement's parameters are positional.
	 */
	private int variableNum = 0;
	/**
	 * Key looked up in a named parameter map, unless isJavaVariable is set.
	 */
	private String variableName;
	private String alias;
	/**
	 * Column name for field operands; for variable operands it is set by setVariableFieldName and
	 * used as the map key when isJavaVariable is true.
	 */
	private String fieldName;
	/**
	 * Raw source tokens, used for constant data types and as the fallback text in getString.
	 */
	private List<Token> tokens;
	private String functionName;
	private SqlStatement selectStatements;
	private TableColumn column;
	private SqlStatement statement;
	/**
	 * Selects fieldName instead of variableName as the key for named parameter lookups.
	 */
	private boolean isJavaVariable = false;
	private Token operateToken;
	private FunctionExpression function;
	private CaseStatement caseStatement;
	private NormalExpression parent;
	private QueryCondition condition;
	private IfStatement ifStatement;
	private boolean hasBracket = false;

	public static String generateString(List<Token> tks, boolean addSpace) {
		return SelectStatement.concatTokenNames(tks, addSpace);
	}

	public int getOperateType() {
		return operateType;
	}

	public void setOperateType(int operateType) {
		this.operateType = operateType;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public List<Token> getTokens() {
		return tokens;
	}

	public void setTokens(List<Token> tokens) {
		this.tokens = tokens;
	}

	public String getFunctionName() {
		return functionName;
	}

	public void setFunctionName(String functionName) {
		this.functionName = functionName;
	}

	public SqlStatement getSelectStatements() {
		return selectStatements;
	}

	public void setSelectStatements(SqlStatement selectStatements) {
		this.selectStatements = selectStatements;
	}

	public String getVariableName() {
		return variableName;
	}

	public void setVariableName(String variableName) {
		this.variableName = variableName;
	}

	public int getVariableNum() {
		return variableNum;
	}

	public void setVariableNum(int variableNum) {
		this.variableNum = variableNum;
	}

	/**
	 * Renders with javaStyle on and no indentation, so variables appear as "?".
	 */
	public String getJavaString() throws SQLException {
		return getString(true);
	}

	/**
	 * Only variables, and functions whose expression holds a variable, report true; every other
	 * type gives false.
	 */
	public boolean hasVariable() {
		if(operateType == OPERATE_VARIABLE) return true;
		if(operateType == OPERATE_FUNCTION) {
			if(function == null) return false;
			return function.hasVariable();
		}
		if(operateType == OPERATE_CASE) return false;
		return false;
	}

	public int getVariableNumber() {
		if(operateType == OPERATE_VARIABLE) {
			return variableNum;
		}
		if(operateType == OPERATE_FUNCTION) {
			if(function == null) return -1;
			return function.getVariableNumber();
		}
		if(operateType == OPERATE_CASE) return -1;
		return -1;
	}

	public boolean isField() {
		if(operateType == OPERATE_FIELD) return true;
		return false;
	}

	/**
	 * A variable returns itself, while functions and case expressions forward to their delegate;
	 * every other type gives null.
	 */
	public OperateNumber getVarNum() {
		switch(operateType) {
		case OPERATE_VARIABLE:
			return this;
		case OPERATE_FUNCTION:
			return function.getVarNum();
		case OPERATE_CASE:
			return caseStatement.getVarNum();
		default: return null;
		}
	}

	/**
	 * Only variables and functions can supply a name; other types return null.
	 */
	public String getFullVariableName() {
		switch(operateType) {
		case OPERATE_VARIABLE:
			return variableName;
		case OPERATE_FUNCTION:
			if(function == null) return null;
			return function.getFullVariableName();
		default: return null;
		}
	}
	
	// -99 marks an unknown data type; the others are java.sql.Types values
	public int getDataType() {
		switch(operateType) {
		case OPERATE_FIELD:
			return -99;
		case OPERATE_VARIABLE:
			return -99;
		case OPERATE_SELECT:
			return selectStatements.getDataType();
		case OPERATE_CONST:
			// The type of a constant comes from its first token alone: strings give 12, numbers
			// give 2 and true or false give 16.
			Token t = tokens.get(0);
			switch(t.getTokenType()) {
			case Token.STRING:
				return 12;
			case Token.NUMBER:
				return 2;
			case Token.TRUE:
			case Token.FALSE:
				return 16;
			default: return -99;
			}
		case OPERATE_FUNCTION:
			return function.getDataType();
		case OPERATE_CASE:
			return caseStatement.getDataType();
		default: return -99;
		}
	}

	/**
	 * Qualifies the field with its alias when one is set, so alias "t" with fieldName "id" gives
	 * "t.id", and without an alias just "id".
	 */
	public String getFullFieldName() {
		switch(operateType) {
		case OPERATE_FIELD:
			StringBuilder sb = new StringBuilder();
			if(alias != null) {
				sb.append(alias);
				sb.append('.');
			}
			sb.append(fieldName);
			return sb.toString();
		case OPERATE_FUNCTION:
			if(function == null) return null;
			return function.getFullFieldName();
		default: return null;
		}
	}

	/**
	 * With no statement or no parameters, the variable is treated as present. A parameter type of
	 * 0 means a named map keyed by fieldName or variableName. Otherwise the parameters are an
	 * array, and the slot must be in range and non-null, so with two parameters a variableNum of 2
	 * gives false. Types other than variable and function always give true.
	 */
	public boolean isVariableExists() {
		if(operateType == OPERATE_VARIABLE) {
			if(statement == null) return true;
			if(statement.getParameters() == null) return true;
			if(statement.getParameterType() == 0) {
				Map m = (Map)statement.getParameters();
				if(isJavaVariable) {
					return BaseHelpUtils.isNamedKeyExists(m, fieldName);
				} else {
					return BaseHelpUtils.isNamedKeyExists(m, variableName);
				}
			}
			Object[] oo = (Object[])statement.getParameters();
			if(variableNum < oo.length && oo[variableNum] != null) {
				return true;
			}
			return false;
		} else if(operateType == OPERATE_FUNCTION) {
			if(function == null) return false;
			return function.isVariableExists();
		}
		return true;
	}

	/**
	 * A variable returns the depth it was called with, and functions forward the same depth
	 * unchanged.
	 */
	public int getVariableLevel(int current) {
		switch(operateType) {
		case OPERATE_VARIABLE:
			return current;
		case OPERATE_FUNCTION:
			if(function == null) return -1;
			if(function != null) return function.getVariableLevel(current);
		default: break;
		}
		return -1;
	}

	public void setVariableFieldName(String name) {
		// The name is passed through CommonUtils.getTableName before it is stored or forwarded.
		name = CommonUtils.getTableName(name);
		switch(operateType) {
		case OPERATE_VARIABLE:
			this.fieldName = name;
			break;
		case OPERATE_FUNCTION:
			if(function != null) {
				function.setVariableFieldName(name);
			}
		default: break;
		}
	}

	public String getString(boolean javaStyle) throws SQLException {
		return getString(null, javaStyle);
	}

	/**
	 * Variables become "?" in javaStyle and their source tokens otherwise. Selects are printed
	 * with the indent deepened by two spaces and the statement's parameters passed along. Case and
	 * if blocks start on a new line, indented two spaces deeper, or after one space when spaces is
	 * null. Conditions go to printConditions, and other types fall back to joining their tokens.
	 */
	public String getString(String spaces, boolean javaStyle) throws SQLException {
		switch(operateType) {
		case OPERATE_VARIABLE:
			if(javaStyle) {
				return "?";
			} else {
				return SelectStatement.concatTokenNames(tokens, spaces);
			}
		case OPERATE_SELECT:
			if(spaces != null) {
				return SelectStatement.printSelectStatement(selectStatements, spaces != null ? spaces+"  " : null, javaStyle, 
						statement != null ? statement.getParameters() : null, true);
			} else {
				return SelectStatement.printSelectStatement(selectStatements, spaces != null ? spaces+"  " : null, javaStyle, 
						statement != null ? statement.getParameters() : null, true);
			}
		case OPERATE_FUNCTION:
			if(function != null) {
				return function.getString(spaces, javaStyle);
			}
			return SelectStatement.concatTokenNames(tokens, spaces);
		case OPERATE_CASE:
			if(caseStatement != null) {
				StringBuilder sb = new StringBuilder();
				sb.append('\n');
				sb.append(spaces != null ? spaces+"  " : " ");
				sb.append(caseStatement.getString(spaces != null ? spaces+"  " : null, javaStyle));
				return sb.toString();
			}
			return SelectStatement.concatTokenNames(tokens, spaces);
		case OPERATE_CONDITION:
			return SelectStatement.printConditions(condition, spaces, javaStyle);
		case OPERATE_IF:
			if(ifStatement != null) {
				StringBuilder sb = new StringBuilder();
				sb.append('\n');
				sb.append(spaces != null ? spaces+"  " : " ");
				sb.append(ifStatement.getString(spaces != null ? spaces+"  " : null, javaStyle));
				return sb.toString();
			}
			return SelectStatement.concatTokenNames(tokens, spaces);
		default:
			return SelectStatement.concatTokenNames(tokens, spaces);
		}
	}

    public String getString(String spaces) throws SQLException {
        return getString(spaces, false);
    }

	public String getString() throws SQLException {
		return getString(null, false);
	}

	public IfStatement getIfStatement() {
		return ifStatement;
	}

	public void setIfStatement(IfStatement ifStatement) {
		this.ifStatement = ifStatement;
	}

	public QueryCondition getCondition() {
		return condition;
	}

	public void setCondition(QueryCondition condition) {
		this.condition = condition;
	}

	public NormalExpression getParent() {
		return parent;
	}

	public void setParent(NormalExpression parent) {
		this.parent = parent;
	}

	public CaseStatement getCaseStatement() {
		return caseStatement;
	}

	public void setCaseStatement(CaseStatement caseStatement) {
		this.caseStatement = caseStatement;
	}

	public FunctionExpression getFunction() {
		return function;
	}

	public void setFunction(FunctionExpression function) {
		this.function = function;
	}

	public Token getOperateToken() {
		return operateToken;
	}

	public void setOperateToken(Token operateToken) {
		this.operateToken = operateToken;
	}

	public boolean isHasBracket() {
		return hasBracket;
	}

	public void setHasBracket(boolean hasBracket) {
		this.hasBracket = hasBracket;
	}

	public boolean isJavaVariable() {
		return isJavaVariable;
	}

	public void setJavaVariable(boolean isJavaVariable) {
		this.isJavaVariable = isJavaVariable;
	}

	public SqlStatement getStatement() {
		return statement;
	}

	public void setStatement(SqlStatement statement) {
		this.statement = statement;
	}

	public TableColumn getColumn() {
		return column;
	}

	public void setColumn(TableColumn column) {
		this.column = column;
	}

}
