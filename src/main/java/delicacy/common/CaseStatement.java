/*
 * Represents a parsed SQL CASE expression: an optional operand expression, a list of WHEN
 * branches, and the CASE and END tokens. Type and variable lookups are passed to the branches and
 * take the first branch that answers. getString renders the whole expression as SQL text, on one
 * line or indented.
 */
package delicacy.common;

import java.sql.SQLException;
import java.util.List;

public class CaseStatement {
    private List<Token> tokens;
    private Token caseToken;
    private Token endToken;
    private NormalExpression fieldName;
    private List<WhenStatement>whens;
    private SqlStatement statement;
    private boolean hasBracket = false;

    public Token getCaseToken() {
        return caseToken;
    }
    public void setCaseToken(Token caseToken) {
        this.caseToken = caseToken;
    }
    public Token getEndToken() {
        return endToken;
    }
    public void setEndToken(Token endToken) {
        this.endToken = endToken;
    }
    public List<WhenStatement> getWhens() {
        return whens;
    }
    public void setWhens(List<WhenStatement> whens) {
        this.whens = whens;
    }
    public SqlStatement getStatement() {
        return statement;
    }
    public void setStatement(SqlStatement statement) {
        this.statement = statement;
    }
    public boolean isHasBracket() {
        return hasBracket;
    }
    public void setHasBracket(boolean hasBracket) {
        this.hasBracket = hasBracket;
    }

    public List<Token> getTokens() {
        return tokens;
    }
    public void setTokens(List<Token> tokens) {
        this.tokens = tokens;
    }

    public NormalExpression getFieldName() {
        return fieldName;
    }
    public void setFieldName(NormalExpression fieldName) {
        this.fieldName = fieldName;
    }

    // -99 means no WHEN branch has a known data type.
    public int getDataType() {
        int res = -99;
        // Branches are scanned in order and the first known type wins; a null whens list throws
        // NullPointerException.
        for(WhenStatement ws : whens) {
            res = ws.getDataType();
            if(res != -99)
                return res;
        }
        return res;
    }

    /**
     * The same first-match scan: the first branch with a non-null variable number decides, and the
     * result is null when none has one.
     */
    public OperateNumber getVarNum() {
        OperateNumber res = null;
        for(WhenStatement ws : whens) {
            res = ws.getVarNum();
            if(res != null)
                return res;
        }
        return res;
    }

    public String getString(String spaces,boolean javaStyle) throws SQLException {
        StringBuilder sb = new StringBuilder();
        sb.append("CASE ");
        if(fieldName != null)
            sb.append(fieldName.getString(spaces,javaStyle));
        // A null spaces gives one-line output with single spaces; otherwise each branch starts on
        // its own line, two spaces deeper than the CASE.
        sb.append(spaces != null ? "\n" : " ");
        if(whens != null && !whens.isEmpty()) {
            for(WhenStatement ws : whens)
                sb.append(ws.getString(spaces != null ? spaces+"  ": null,javaStyle));
        }
        BaseHelpUtils.removeMultiReturn(sb);
        int len = sb.length();
        // When the text ends in a newline, the current indent goes before END so it lines up with
        // CASE; with spaces "" the text ends in a newline and then END.
        if(len > 0 && sb.charAt(len-1) == '\n')
            sb.append(spaces);
        sb.append("END");
        return sb.toString();
    }

}
