/*
 * Holds one named entry of a WITH clause. This covers its name token, optional RECURSIVE marker
 * and column list, plus the tokens printed before it, after its alias and after its closing
 * bracket. The body is one of three kinds: a nested SqlStatement, a VALUES list of rows, or raw
 * tokens. WithStatement.print reads these parts to write the entry. getDataType and
 * generateQueryTableNames delegate to the nested statement and do nothing useful without one.
 */
package delicacy.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WithDefinition {
    /**
     * Starts as an empty list so print can call isEmpty directly; the setter can still replace it
     * with null.
     */
    private List<Token> prefixTokens = new ArrayList<>();
    private Token name;
    private Token recursive;
    private List<SelectField> fields;
    private Token asToken;
    private SqlStatement selects;
    private List<Token> aliasTokens;
    private List<Token> otherTokens;
    private Token valuesToken;
    private List<Token> otherStatement;
    /**
     * Each inner list is one VALUES row, printed as its own parenthesized field list.
     */
    private List<List<SelectField>> values = new ArrayList<>();
    private Map<String, Object> parameters;

    public List<Token> getOtherStatement() {
        return otherStatement;
    }

    public void setOtherStatement(List<Token> otherStatement) {
        this.otherStatement = otherStatement;
    }

    public Token getValuesToken() {
        return valuesToken;
    }

    public void setValuesToken(Token valuesToken) {
        this.valuesToken = valuesToken;
    }

    public List<List<SelectField>> getValues() {
        return values;
    }

    public void setValues(List<List<SelectField>> values) {
        this.values = values;
    }

    public List<Token> getOtherTokens() {
        return otherTokens;
    }

    public void setOtherTokens(List<Token> otherTokens) {
        this.otherTokens = otherTokens;
    }

    public List<Token> getAliasTokens() {
        return aliasTokens;
    }

    public void setAliasTokens(List<Token> aliasTokens) {
        this.aliasTokens = aliasTokens;
    }

    public Map<String, Object> getParameters() {
        return parameters;
    }

    public void setParameters(Map<String, Object> parameters) {
        this.parameters = parameters;
    }

    public Token getName() {
        return name;
    }

    public void setName(Token name) {
        this.name = name;
    }

    public Token getRecursive() {
        return recursive;
    }

    public void setRecursive(Token recursive) {
        this.recursive = recursive;
    }

    public List<SelectField> getFields() {
        return fields;
    }

    public void setFields(List<SelectField> fields) {
        this.fields = fields;
    }

    public Token getAsToken() {
        return asToken;
    }

    public void setAsToken(Token asToken) {
        this.asToken = asToken;
    }

    public SqlStatement getSelects() {
        return selects;
    }

    public void setSelects(SqlStatement selects) {
        this.selects = selects;
    }

    /**
     * Returns -99 (unknown) when the body is not a nested statement.
     */
    public int getDataType() {
        if (this.selects != null) {
            return this.selects.getDataType();
        }
        return -99;
    }

    /**
     * Appends into the caller's list; VALUES and raw-token bodies contribute nothing.
     */
    public void generateQueryTableNames(List<QueryTableName> names) {
        if (this.selects != null) {
            this.selects.generateQueryTableNames(names);
        }
    }

    public List<Token> getPrefixTokens() {
        return prefixTokens;
    }

    public void setPrefixTokens(List<Token> prefixTokens) {
        this.prefixTokens = prefixTokens;
    }
}
