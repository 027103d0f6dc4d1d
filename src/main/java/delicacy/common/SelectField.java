/*
 * Describes one item of a SELECT list: its tokens and source text, alias, field name, source
 * table, comments and flags for AS and DISTINCT. The fieldType code says which kind of item it is,
 * and for some kinds a matching object is kept (a CASE statement, a function expression, a
 * subquery statement, an expression or an IF statement). generateDataType reads the type from
 * whichever of those objects matches the code, while dataType is a separate stored value that only
 * its setter changes.
 */
package delicacy.common;

import java.util.ArrayList;
import java.util.List;

public class SelectField {
	/**
	 * Codes stored in fieldType; generateDataType only reads a type from a linked object for CASE,
	 * SUBQUERY, FUNCTION and SUBEXPRESSION.
	 */
	public static final int FIELD_NORMAL = 0;
	public static final int FIELD_CASE = 1;
	public static final int FIELD_SUBQUERY = 2;
	public static final int FIELD_FUNCTION = 3;
	public static final int FIELD_OTHER = 4;
	public static final int FIELD_SUBEXPRESSION = 5;
	public static final int FIELD_EXPRESSION = 6;
	public static final int FIELD_IF = 7;

	private List<Token> tokens;
	private String originalField;
	private String alias;
	private String fieldName;
	private SelectTable fromTable;
	/**
	 * Starts at 2 and changes only through setDataType; generateDataType neither reads nor writes
	 * it.
	 */
	private int dataType = 2;
	private int fieldType = FIELD_NORMAL;
	private String labelName;
	private SqlStatement statement;
	private NormalExpression expression;
	/**
	 * hasAs and hasAsToken are independent flags with separate setters, and asToken is a third
	 * field that neither flag is derived from.
	 */
	private boolean hasAs = false;
	private boolean hasDistinct = false;
	
	/**
	 * Stays null unless set, even when hasDistinct is true.
	 */
	private List<Token> distinctTokens = null;
	
	private List<Token> asToken = null;

	private Token comment;

	private Token prevComment;

	private IfStatement ifstmt;

	public IfStatement getIfstmt() {
		return ifstmt;
	}

	public void setIfstmt(IfStatement ifstmt) {
		this.ifstmt = ifstmt;
	}

	public Token getPrevComment() {
		return prevComment;
	}

	public void setPrevComment(Token prevComment) {
		this.prevComment = prevComment;
	}

	public Token getComment() {
		return comment;
	}

	public void setComment(Token comment) {
		this.comment = comment;
	}

	public List<Token> getAsToken() {
		return asToken;
	}

	public void setAsToken(List<Token> asToken) {
		this.asToken = asToken;
	}

	public boolean isHasAsToken() {
		return hasAsToken;
	}

	public void setHasAsToken(boolean hasAsToken) {
		this.hasAsToken = hasAsToken;
	}

	private boolean hasAsToken = false;
	private CaseStatement caseStatement;
	private FunctionExpression functionExpression;

	public boolean isHasDistinct() {
		return hasDistinct;
	}

	public void setHasDistinct(boolean hasDistinct) {
		this.hasDistinct = hasDistinct;
	}

	public boolean isHasAs() {
		return hasAs;
	}

	public void setHasAs(boolean hasAs) {
		this.hasAs = hasAs;
	}

	public NormalExpression getExpression() {
		return expression;
	}

	public void setExpression(NormalExpression expression) {
		this.expression = expression;
	}

	public CaseStatement getCaseStatement() {
		return caseStatement;
	}

	public void setCaseStatement(CaseStatement caseStatement) {
		this.caseStatement = caseStatement;
	}

	public FunctionExpression getFunctionExpression() {
		return functionExpression;
	}

	public void setFunctionExpression(FunctionExpression functionExpression) {
		this.functionExpression = functionExpression;
	}

	public List<Token> getOtherTokens() {
		return otherTokens;
	}

	public void setOtherTokens(List<Token> otherTokens) {
		this.otherTokens = otherTokens;
	}

	public boolean isNeedToPrintAs() {
		return needToPrintAs;
	}

	public void setNeedToPrintAs(boolean needToPrintAs) {
		this.needToPrintAs = needToPrintAs;
	}

	public SqlStatement getParent() {
		return parent;
	}

	public void setParent(SqlStatement parent) {
		this.parent = parent;
	}

	private SqlStatement parent;
	/**
	 * Defaults to true, so an item is marked for printing AS unless a caller turns this off.
	 */
	private boolean needToPrintAs = true;
	/**
	 * Starts as an empty list so tokens can be added without a prior set.
	 */
	private List<Token> otherTokens = new ArrayList<Token>();

	public String getOriginalField() {
		return originalField;
	}

	public void setOriginalField(String originalField) {
		this.originalField = originalField;
	}

	public SqlStatement getStatement() {
		return statement;
	}

	public void setStatement(SqlStatement statement) {
		this.statement = statement;
	}

	public String getLabelName() {
		return labelName;
	}

	public void setLabelName(String labelName) {
		this.labelName = labelName;
	}

	public int getFieldType() {
		return fieldType;
	}

	public void setFieldType(int fieldType) {
		this.fieldType = fieldType;
	}

	public List<Token> getTokens() {
		return tokens;
	}

	public void setTokens(List<Token> tokens) {
		this.tokens = tokens;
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

	public SelectTable getFromTable() {
		return fromTable;
	}

	public void setFromTable(SelectTable fromTable) {
		this.fromTable = fromTable;
	}

	public int getDataType() {
		return dataType;
	}
	
	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	/**
	 * Picks the object that matches fieldType and asks it for its type: with FIELD_CASE the result
	 * is caseStatement.getDataType(), so that field must be set or a NullPointerException follows.
	 * FIELD_NORMAL, OTHER, EXPRESSION, IF and any unknown code all return -99.
	 */
	public int generateDataType() {
		switch (fieldType) {
		case SelectField.FIELD_CASE:
			return this.caseStatement.getDataType();
		case SelectField.FIELD_FUNCTION:
			return this.functionExpression.getDataType();
		case SelectField.FIELD_SUBQUERY:
			return this.statement.getDataType();
		case SelectField.FIELD_SUBEXPRESSION:
			return this.expression.getDataType();
		case SelectField.FIELD_NORMAL:
			return -99;
		default:
			return -99;
		}
	}

	@Override
	public String toString() {
		// Returns the stored source text as is, which is null until setOriginalField is called.
		return originalField;
	}

	public List<Token> getDistinctTokens() {
		return distinctTokens;
	}

	public void setDistinctTokens(List<Token> distinctTokens) {
		this.distinctTokens = distinctTokens;
	}
}
