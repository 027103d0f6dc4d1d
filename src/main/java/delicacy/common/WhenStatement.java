/*
 * Represents one WHEN ... THEN ... branch of a CASE expression, with an optional ELSE value, and
 * renders it back to SQL text. Setting the condition runs its calcVariables, so variable analysis
 * happens at assignment time. getDataType and getVarNum read the THEN result first and fall back
 * to the ELSE value. getString prints the condition, result and else part, using newlines when an
 * indent string is given and single spaces when it is null.
 */
package delicacy.common;

import java.sql.SQLException;
import java.util.List;

public class WhenStatement {
    private Token whenToken;
    private QueryCondition whencondition;
    private Token thenToken;
    private NormalExpression thenResult;
    private Token elseToken;
    private NormalExpression elseValue;
    private SqlStatement statement;
    private List<Token> tokens;


    public List<Token> getTokens() {
        return tokens;
    }

    public void setTokens(List<Token> tokens) {
        this.tokens = tokens;
    }

    public Token getWhenToken() {
        return whenToken;
    }

    public void setWhenToken(Token whenToken) {
        this.whenToken = whenToken;
    }

    public QueryCondition getWhencondition() {
        return whencondition;
    }

    /**
     * The field is assigned before calcVariables runs, so if it throws SQLException the new
     * condition is still stored.
     */
    public void setWhencondition(QueryCondition whencondition) throws SQLException {
        this.whencondition = whencondition;
        if (this.whencondition != null) {
            this.whencondition.calcVariables();
        }
    }

    public Token getThenToken() {
        return thenToken;
    }

    public void setThenToken(Token thenToken) {
        this.thenToken = thenToken;
    }

    public NormalExpression getThenResult() {
        return thenResult;
    }

    public void setThenResult(NormalExpression thenResult) {
        this.thenResult = thenResult;
    }
    

    public Token getElseToken() {
        return elseToken;
    }

    public void setElseToken(Token elseToken) {
        this.elseToken = elseToken;
    }

    public NormalExpression getElseValue() {
        return elseValue;
    }

    public void setElseValue(NormalExpression elseValue) {
        this.elseValue = elseValue;
    }

    public SqlStatement getStatement() {
        return statement;
    }

    public void setStatement(SqlStatement statement) {
        this.statement = statement;
    }

    /**
     * -99 means unknown. Example: if THEN yields -99 and ELSE yields a real type, the ELSE type is
     * returned; if both are -99 or both are null, -99 is returned.
     */
    public int getDataType() {
        int res = -99;
        if (this.thenResult != null) {
            res = this.thenResult.getDataType();
            if (res != -99)
                return res;
        }
        if (this.elseValue != null) {
            res = this.elseValue.getDataType();
            if (res != -99)
                return res;
        }
        return res;
    }

    /**
     * Same THEN-then-ELSE fallback as getDataType, with null as the unknown value.
     */
    public OperateNumber getVarNum() {
        OperateNumber res = null;
        if (this.thenResult != null) {
            res = this.thenResult.getVarNum();
            if (res != null)
                return res;
        }
        if (this.elseValue != null) {
            res = this.elseValue.getVarNum();
            if (res != null)
                return res;
        }
        return res;
    }

    /**
     * A null spaces argument selects single-line output; the condition is printed with two extra
     * spaces of indent, or a single space when spaces is null.
     */
    public String getString(String spaces, boolean javaStyle) throws SQLException {
        StringBuilder sb = new StringBuilder();
        sb.append(spaces != null ? spaces : " ");
        sb.append("WHEN ");
        SelectStatement.resetStringBuilderLength(sb);
        String condition =
            SelectStatement.printConditions(this.whencondition, spaces != null ? spaces + "  " : " ",
                javaStyle);
        // A missing or empty condition is printed as 1=1, so the branch always reads as a valid,
        // always-true WHEN.
        if (BaseHelpUtils.isNullOrEmpty(condition)) {
            condition = "1=1";
        }
        sb.append(BaseHelpUtils.removeStartEndSpace(condition));
        sb.append(" THEN ");
        SelectStatement.resetStringBuilderLength(sb);
        // thenResult must be set before printing; it is dereferenced here without a check.
        sb.append(this.thenResult.getString(spaces, javaStyle));
        if (!BaseHelpUtils.endWithReturn(sb))
            sb.append(spaces != null ? "\n" : " ");
        BaseHelpUtils.removeMultiReturn(sb);
        // ELSE is printed only when both its token and its value are present.
        if (this.elseToken != null && this.elseValue != null) {
            sb.append(spaces != null ? spaces : " ");
            sb.append("ELSE ");
            sb.append(this.elseValue.getString(spaces, javaStyle));
            if (!BaseHelpUtils.endWithReturn(sb))
                sb.append(spaces != null ? "\n" : " ");
        }
        return sb.toString();
    }
}
