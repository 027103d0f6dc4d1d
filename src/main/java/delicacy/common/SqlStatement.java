package delicacy.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// A parsed query as SQLProcessor.positionSelectStatement builds it: one SELECT, a WITH, or a list of queries.
public class SqlStatement {

	// 0: UNION/INTERSECT/EXCEPT list in selects, 1: WITH in withStmt, 2: single SELECT in statement, 3: several SELECTs in selects
	private int __selectType = 0;
	private SelectStatement __statement = null;
	private WithStatement __withStmt = null;
	private List<SqlStatement> __selects = null;
	private List<Token> __comments = null;
	private Token __orderToken = null;
	private List<SelectField> __orderByFields = null;
	private Token __asToken = null;
	private List<Token> __aliasTokens = null;
	private Token __union = null;
	private Token __unionall = null;
	private boolean __hasBracket = false;
	private SqlStatement __parent = null;
	private List<SqlStatement> __children = new ArrayList<SqlStatement>();
	private String __spaces = null;
	private boolean __printOrderBy = true;
	private Object __parameters = null;
	public SqlStatement() {
	}
	public int getSelectType() {
		return __selectType;
	}
	public void setSelectType(int value) {
		__selectType = value;
	}
	public SelectStatement getStatement() {
		return __statement;
	}
	public void setStatement(SelectStatement value) {
		__statement = value;
	}
	public WithStatement getWithStmt() {
		return __withStmt;
	}
	public void setWithStmt(WithStatement value) {
		__withStmt = value;
	}
	public List<SqlStatement> getSelects() {
		return __selects;
	}
	public void setSelects(List<SqlStatement> value) {
		__selects = value;
	}
	public List<Token> getComments() {
		return __comments;
	}
	public void setComments(List<Token> value) {
		__comments = value;
	}
	public Token getOrderToken() {
		return __orderToken;
	}
	public void setOrderToken(Token value) {
		__orderToken = value;
	}
	public List<SelectField> getOrderByFields() {
		return __orderByFields;
	}
	public void setOrderByFields(List<SelectField> value) {
		__orderByFields = value;
	}
	public Token getAsToken() {
		return __asToken;
	}
	public void setAsToken(Token value) {
		__asToken = value;
	}
	public List<Token> getAliasTokens() {
		return __aliasTokens;
	}
	public void setAliasTokens(List<Token> value) {
		__aliasTokens = value;
	}
	public Token getUnion() {
		return __union;
	}
	public void setUnion(Token value) {
		__union = value;
	}
	public Token getUnionall() {
		return __unionall;
	}
	public void setUnionall(Token value) {
		__unionall = value;
	}
	public boolean isHasBracket() {
		return __hasBracket;
	}
	public void setHasBracket(boolean value) {
		__hasBracket = value;
	}
	public SqlStatement getParent() {
		return __parent;
	}
	public void setParent(SqlStatement value) {
		__parent = value;
	}
	public List<SqlStatement> getChildren() {
		return __children;
	}
	public void setChildren(List<SqlStatement> value) {
		__children = value;
	}
	public void setSpaces(String value) {
		__spaces = value;
	}
	public void setPrintOrderBy(boolean value) {
		__printOrderBy = value;
		if (__statement != null) {
			__statement.setPrintOrderBy(value);
		}
	}
	public Object getParameters() {
		return __parameters;
	}
	// the parameters (Object[] or Map) go down to every nested statement: the conditions there read them
	// (OperateNumber.isVariableExists) to decide whether they are dropped
	public void setParameters(Object value) {
		__parameters = value;
		if (__statement != null) {
			__statement.setParameters(value);
		}
		if (__withStmt != null) {
			__withStmt.setParameters(value);
		}
		// children hold every statement parsed under this one: union members, WITH parts, sub-queries
		for (SqlStatement ss : __children) {
			ss.setParameters(value);
		}
	}
	// 0 for named parameters (a Map), 1 for positional ones (an Object[])
	public int getParameterType() {
		return __parameters instanceof Map ? 0 : 1;
	}
	// the data type of the first result column (java.sql.Types), -99 if unknown
	public int getDataType() {
		switch (__selectType) {
		case 2:
			return __statement.getDataType();
		case 1:
			return __withStmt.getDataType();
		default:
			for (SqlStatement ss : __selects) {
				int res = ss.getDataType();
				if (res != -99) {
					return res;
				}
			}
			return -99;
		}
	}
	public void generateQueryTableNames(List<QueryTableName> names) {
		switch (__selectType) {
		case 2:
			__statement.generateQueryTableNames(names);
			break;
		case 1:
			__withStmt.generateQueryTableNames(names);
			break;
		default:
			for (SqlStatement ss : __selects) {
				ss.generateQueryTableNames(names);
			}
			break;
		}
	}
	public TableColumn findColumnDefinitionForVariable(VariableName vn) {
		if (__selectType == 2) {
			return __statement.findColumnDefinitionForVariable(vn);
		}
		for (SqlStatement ss : getQueryStatements()) {
			TableColumn tc = ss.findColumnDefinitionForVariable(vn);
			if (tc != null) {
				return tc;
			}
		}
		return null;
	}
	public String findRealFieldNameForVariable(VariableName vn, StringBuilder sb) {
		if (__selectType == 2) {
			return __statement.findRealFieldNameForVariable(vn, sb);
		}
		for (SqlStatement ss : getQueryStatements()) {
			String name = ss.findRealFieldNameForVariable(vn, sb);
			if (name != null) {
				return name;
			}
		}
		return null;
	}
	public String findRealFieldNameForField(String fieldName) {
		if (__selectType == 2) {
			return __statement.findRealFieldNameForField(fieldName);
		}
		for (SqlStatement ss : getQueryStatements()) {
			String name = ss.findRealFieldNameForField(fieldName);
			if (name != null) {
				return name;
			}
		}
		return null;
	}
	// the ORDER BY of the whole statement, null if there is none
	public List<SelectField> getRootOrderByFields() {
		switch (__selectType) {
		case 2:
			return __statement.getOrderby();
		case 0:
			return __orderByFields;
		default:
			List<SqlStatement> ll = getQueryStatements();
			if (ll.isEmpty()) {
				return null;
			}
			return ll.get(ll.size() - 1).getRootOrderByFields();
		}
	}
	// the queries that give the result of a list or a WITH (for a WITH, its final statements)
	List<SqlStatement> getQueryStatements() {
		if (__selectType != 1) {
			return __selects;
		}
		List<SqlStatement> res = new ArrayList<SqlStatement>();
		for (Object oo : __withStmt.getStatements()) {
			if (oo instanceof SqlStatement) {
				res.add((SqlStatement) oo);
			}
		}
		return res;
	}
}
