/*
 * Holds the parsed parts of an UPDATE statement and rebuilds SQL text from them. The parts are
 * keyword tokens, target tables, assignment fields, an optional FROM table list and a WHERE
 * condition. getString emits each clause only when its parts are present, in the order UPDATE,
 * tables, SET, fields, FROM, WHERE. The text of tables, fields and conditions comes from static
 * SelectStatement helpers. The spaces and javaStyle fields are only stored; getString uses its own
 * arguments for those and reads parameters from the field.
 */
package delicacy.common;

import java.sql.SQLException;
import java.util.List;

public class UpdateStatement {
    private Token updateToken;
    private String sql;
    private List<SelectTable> tables;
    private Token setToken;
    private List<SelectField> updateFields;
    /**
     * FROM is printed only when this token is set and fromTables is non-null and non-empty.
     */
    private Token fromToken;
    private List<SelectTable> fromTables;
    private Token whereToken;
    private QueryCondition whereConditions;
    /**
     * Passed only to the table printer in getString, for both the target tables and the FROM
     * tables; field and condition printing do not receive it.
     */
    private Object parameters;
    private String spaces;
    private SqlStatement parent;
    private boolean javaStyle = false;


    public SqlStatement getParent() {
        return parent;
    }

    public void setParent(SqlStatement parent) {
        this.parent = parent;
    }

    public String getSpaces() {
        return spaces;
    }

    public void setSpaces(String spaces) {
        this.spaces = spaces;
    }

    public boolean isJavaStyle() {
        return javaStyle;
    }

    public void setJavaStyle(boolean javaStyle) {
        this.javaStyle = javaStyle;
    }

    public Object getParameters() {
        return parameters;
    }

    public void setParameters(Object parameters) {
        this.parameters = parameters;
    }

    public Token getUpdateToken() {
        return updateToken;
    }

    public void setUpdateToken(Token updateToken) {
        this.updateToken = updateToken;
    }

    public String getSql() {
        return sql;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }

    public List<SelectTable> getTables() {
        return tables;
    }

    public void setTables(List<SelectTable> tables) {
        this.tables = tables;
    }

    public Token getSetToken() {
        return setToken;
    }

    public void setSetToken(Token setToken) {
        this.setToken = setToken;
    }

    public List<SelectField> getUpdateFields() {
        return updateFields;
    }

    public void setUpdateFields(List<SelectField> updateFields) {
        this.updateFields = updateFields;
    }

    public Token getFromToken() {
        return fromToken;
    }

    public void setFromToken(Token fromToken) {
        this.fromToken = fromToken;
    }

    public List<SelectTable> getFromTables() {
        return fromTables;
    }

    public void setFromTables(List<SelectTable> fromTables) {
        this.fromTables = fromTables;
    }

    public Token getWhereToken() {
        return whereToken;
    }

    public void setWhereToken(Token whereToken) {
        this.whereToken = whereToken;
    }

    public QueryCondition getWhereConditions() {
        return whereConditions;
    }

    public void setWhereConditions(QueryCondition whereConditions) {
        this.whereConditions = whereConditions;
    }

    /**
     * The arguments override the stored spaces and javaStyle fields. Example: with updateToken,
     * one table, setToken, fields and a WHERE token plus condition, the result is "UPDATE " +
     * tables + " SET " + fields + " WHERE " + condition.
     */
    public String getString(String spaces, boolean javaStyle) throws SQLException {
        StringBuilder sb = new StringBuilder();
        // Only the presence of each token is checked, not its text, so keywords always come out in
        // upper case.
        if (this.updateToken != null)
            sb.append("UPDATE ");
        if (this.tables != null) {
            sb.append(SelectStatement.printSelectTables(this.tables, spaces, javaStyle, this.parameters));
        }
        if (this.setToken != null)
            sb.append(" SET ");
        if (this.updateFields != null) {
            sb.append(SelectStatement.printFields(this.updateFields, spaces, javaStyle));
        }
        // A FROM token with an empty table list drops the whole FROM clause rather than printing a
        // bare keyword.
        if (this.fromToken != null && this.fromTables != null && !this.fromTables.isEmpty()) {
            sb.append(" FROM ");
            sb.append(
                SelectStatement.printSelectTables(this.fromTables, spaces, javaStyle, this.parameters));
        }
        // Both the token and the condition object are needed; unlike FROM there is no emptiness
        // check on the condition.
        if (this.whereToken != null && this.whereConditions != null) {
            sb.append(" WHERE ");
            sb.append(SelectStatement.printConditions(this.whereConditions, spaces, javaStyle));
        }
        return sb.toString();
    }
}
