/*
 * Describes one table entry of a FROM clause: its name and alias with their tokens, table and join
 * codes, the preceding join token, a subselect, child tables and an ON condition. Almost every
 * member only stores a value. setOnconditions is the exception: it attaches the condition to this
 * table's statement and makes it compute its variables, so setStatement has to be called before it
 * for the condition to get a statement.
 */
package delicacy.common;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SelectTable {
	/**
	 * Both codes default to 0 and are only changed by their setters.
	 */
	private int __tableType = 0;
	private int __joinType = 0;
	private Token __preJoin;
	private String __alias;
	private String __tableName;
	private List<Token> __tableNameToken;
	private List<Token> __aliasToken;
	/**
	 * These two lists start empty rather than null, so a caller can add to them at once.
	 */
	private List<Token> __otherTableTokens = new ArrayList<Token>();
	private List<SelectTable> childTables = new ArrayList<SelectTable>();
	private Token nameComment = null;
	private Token joinToken = null;
	private boolean tableNameEndsWithComment = false;

	public Token getJoinToken() {
		return joinToken;
	}

	public void setJoinToken(Token joinToken) {
		this.joinToken = joinToken;
	}

	public Token getNameComment() {
		return nameComment;
	}

	public void setNameComment(Token nameComment) {
		this.nameComment = nameComment;
	}

	public boolean isTableNameEndsWithComment() {
		return tableNameEndsWithComment;
	}

	public void setTableNameEndsWithComment(boolean tableNameEndsWithComment) {
		this.tableNameEndsWithComment = tableNameEndsWithComment;
	}

	public List<SelectTable> getChildTables() {
		return childTables;
	}

	public void setChildTables(List<SelectTable> childTables) {
		this.childTables = childTables;
	}

	public List<Token> getOtherTableTokens() {
		return __otherTableTokens;
	}

	public void setOtherTableTokens(List<Token> otherTableTokens) {
		this.__otherTableTokens = otherTableTokens;
	}

	public List<Token> getTableNameToken() {
		return __tableNameToken;
	}

	public void setTableNameToken(List<Token> tableNameToken) {
		this.__tableNameToken = tableNameToken;
	}

	public List<Token> getAliasToken() {
		return __aliasToken;
	}

	public void setAliasToken(List<Token> aliasToken) {
		this.__aliasToken = aliasToken;
	}

	private boolean __hasBracket = false;

	/**
	 * __subselect and statement are separate fields with their own setters; neither is set from
	 * the other.
	 */
	private SqlStatement __subselect;
	private List<Token> __tokens;
	private QueryCondition __onconditions;
	private SqlStatement statement;
	private boolean hasAs = false;

	public boolean isHasAs() {
		return hasAs;
	}

	public void setHasAs(boolean hasAs) {
		this.hasAs = hasAs;
	}

	public SqlStatement getStatement() {
		return statement;
	}

	public void setStatement(SqlStatement statement) {
		this.statement = statement;
	}

	public int getTableType() {
		return __tableType;
	}

	public void setTableType(int tableType) {
		this.__tableType = tableType;
	}

	public int getJoinType() {
		return __joinType;
	}

	public void setJoinType(int joinType) {
		this.__joinType = joinType;
	}

	public Token getPreJoin() {
		return __preJoin;
	}

	public void setPreJoin(Token preJoin) {
		this.__preJoin = preJoin;
	}

	public String getAlias() {
		return __alias;
	}

	public void setAlias(String alias) {
		this.__alias = alias;
	}

	public String getTableName() {
		return __tableName;
	}

	public void setTableName(String tableName) {
		this.__tableName = tableName;
	}

	public boolean hasBracket() {
		return __hasBracket;
	}

	public void setHasBracket(boolean hasBracket) {
		this.__hasBracket = hasBracket;
	}

	public SqlStatement getSubselect() {
		return __subselect;
	}

	public void setSubselect(SqlStatement subselect) {
		this.__subselect = subselect;
	}

	public List<Token> getTokens() {
		return __tokens;
	}

	public void setTokens(List<Token> tokens) {
		this.__tokens = tokens;
	}

	public QueryCondition getOnconditions() {
		return __onconditions;
	}

	/**
	 * The condition is stored first, so if calcVariables throws an SQLException the new condition
	 * has already replaced the old one. A null argument clears the field and skips both calls.
	 */
	public void setOnconditions(QueryCondition onconditions) throws SQLException {
		this.__onconditions = onconditions;
		if (this.__onconditions != null) {
			// Reads the statement at this moment; calling setStatement afterwards does not update
			// a condition that was already attached.
			this.__onconditions.setStatement(this.getStatement());
			this.__onconditions.calcVariables();
		}
	}
}
