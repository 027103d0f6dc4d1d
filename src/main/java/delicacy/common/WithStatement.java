/*
 * Models a whole WITH query: a list of WithDefinition entries followed by the statements that use
 * them, and prints it back as formatted SQL. The statements list holds either SqlStatement objects
 * or raw token lists. setParameters pushes parameters into every nested SqlStatement.
 * generateQueryTableNames collects table names from definitions first, then statements. print
 * writes WITH and each definition with its name, optional column list, AS and bracketed body, then
 * each trailing statement. It indents with the spaces argument and uses single spaces when that
 * argument is null.
 */
package delicacy.common;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class WithStatement {
    private Token withToken;
    private List<WithDefinition> definitions;
    private boolean javaStyle = false;
    private boolean forCount = false;
    private String spaces;
    private Object parameters;
    private String originalSQL = null;
    /**
     * Elements are either SqlStatement or List<Token>; print treats anything that is not a List as
     * a SqlStatement.
     */
    private List<Object> statements = new ArrayList<>();
    private List<List<Token>> otherStatements = new ArrayList<>();

    public List<Object> getStatements() {
        return statements;
    }

    public void setStatements(List<Object> statements) {
        this.statements = statements;
    }

    public String getOriginalSQL() {
        return originalSQL;
    }

    public void setOriginalSQL(String originalSQL) {
        this.originalSQL = originalSQL;
    }

    public List<List<Token>> getOtherStatements() {
        return otherStatements;
    }

    public void setOtherStatements(List<List<Token>> otherStatements) {
        this.otherStatements = otherStatements;
    }

    public Object getParameters() {
        return parameters;
    }

    /**
     * The value is stored first, then copied into each definition's nested statement and each
     * SqlStatement element; definitions without a nested statement and raw token lists are
     * skipped.
     */
    public void setParameters(Object parameters) {
        this.parameters = parameters;
        if (this.definitions != null) {
            for (WithDefinition wd : this.definitions) {
                if (wd.getSelects() == null)
                    continue;
                wd.getSelects().setParameters(parameters);
            }
        }
        for (Object oo : this.statements) {
            if (!SqlStatement.class.isInstance(oo))
                continue;
            SqlStatement ss = (SqlStatement) oo;
            ss.setParameters(parameters);
        }
    }

    /**
     * Returns the first definition type that is not -99; trailing statements are not consulted.
     */
    public int getDataType() {
        if (this.definitions == null || this.definitions.isEmpty()) {
            return -99;
        }
        for (WithDefinition ws : this.definitions) {
            int res = ws.getDataType();
            if (res != -99)
                return res;
        }
        return -99;
    }

    public void generateQueryTableNames(List<QueryTableName> names) {
        // With no definitions this returns early, so trailing statements are not visited either.
        if (this.definitions == null || this.definitions.isEmpty()) {
            return;
        }
        for (WithDefinition ws : this.definitions) {
            ws.generateQueryTableNames(names);
        }
        for (Object oo : this.statements) {
            if (!SqlStatement.class.isInstance(oo))
                continue;
            SqlStatement ss = (SqlStatement) oo;
            ss.generateQueryTableNames(names);
        }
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

    public void setForCount(boolean forCount) {
        this.forCount = forCount;
    }

    public Token getWithToken() {
        return withToken;
    }

    public void setWithToken(Token withToken) {
        this.withToken = withToken;
    }

    public List<WithDefinition> getDefinitions() {
        return definitions;
    }

    public void setDefinitions(List<WithDefinition> definitions) {
        this.definitions = definitions;
    }

    /**
     * Passes "" rather than null, which selects the multi-line layout with no indent.
     */
    public String print() throws SQLException {
        return print("");
    }

    public String print(String spaces) throws SQLException {
        StringBuilder sb = new StringBuilder();
        if (spaces != null) {
            sb.append(spaces);
        }
        sb.append("WITH ");
        int count = 0;
        // definitions must be non-null here, unlike in getDataType and generateQueryTableNames.
        for (WithDefinition wd : this.definitions) {
            // count++ is post-increment, so the comma separator is written before every definition
            // except the first.
            if (count++ > 0) {
                if (spaces != null)
                    sb.append(spaces);
                sb.append(",\n");
                if (spaces != null)
                    sb.append(spaces);
            }
            if (!wd.getPrefixTokens().isEmpty()) {
                for (Token tt : wd.getPrefixTokens()) {
                    if (spaces != null)
                        sb.append(spaces);
                    sb.append(tt.getToken());
                    sb.append("\n");
                }
            }
            if (wd.getRecursive() != null) {
                sb.append("RECURSIVE ");
            }
            // Every definition must have a name token.
            sb.append(wd.getName().getFullTokenString());
            // The column list is printed only when non-empty. With spaces it goes on its own
            // lines; otherwise it is separated by a single space.
            if (wd.getFields() != null && !wd.getFields().isEmpty()) {
                if (spaces != null)
                    sb.append(spaces);
                if (spaces != null)
                    sb.append("\n");
                else
                    sb.append(' ');
                if (spaces != null)
                    sb.append(spaces);
                sb.append("(\n");
                sb.append(SelectStatement.printFields(wd.getFields(), spaces == null ? "" : spaces,
                    this.javaStyle));
                if (spaces != null)
                    sb.append(spaces);
                sb.append(")");
            }
            sb.append(" AS ");
            // Alias tokens sit between AS and the opening bracket. When they are all comments, the
            // bracket moves to a new line so it does not share a line with the comment text.
            if (wd.getAliasTokens() != null && !wd.getAliasTokens().isEmpty()) {
                sb.append(SelectStatement.concatTokenNames(wd.getAliasTokens()));
                if (isAllComments(wd.getAliasTokens())) {
                    sb.append("\n");
                    if (spaces != null)
                        sb.append(spaces);
                    sb.append("(");
                } else {
                    sb.append(" (");
                }
            } else
                sb.append("(");
            if (spaces != null)
                sb.append("\n");
            else
                sb.append(' ');
            if (wd.getSelects() != null) {
                // The brackets around the body are written by this method, so the nested statement
                // is told not to add its own.
                wd.getSelects().setHasBracket(false);
                sb.append(SelectStatement.printSelectStatement(wd.getSelects(),
                    spaces != null ? spaces + "  " : null, this.javaStyle));
            } else if (wd.getValuesToken() != null) {
                sb.append(spaces != null ? spaces + "  " : " ");
                sb.append(wd.getValuesToken().getToken());
                int num = 0;
                for (List<SelectField> ii : wd.getValues()) {
                    if (num++ > 0)
                        sb.append(",");
                    sb.append("\n");
                    sb.append(spaces != null ? spaces + "  " : " ");
                    sb.append("(\n");
                    sb.append(SelectStatement.printFields(ii, spaces != null ? spaces + "  " : null, this.javaStyle));
                    sb.append(spaces != null ? spaces + "  " : " ");
                    sb.append(")");
                }
                sb.append("\n");
            } else {
                sb.append(SQLProcessor.formatSingleStatement(
                    SelectStatement.concatTokenNames(wd.getOtherStatement()),
                    spaces != null ? spaces + "  " : " ", this.javaStyle, null));
            }
            if (spaces != null)
                sb.append(spaces);
            sb.append(")");
            if (spaces != null)
                sb.append("\n");
            else
                sb.append(' ');
            // Tokens after the closing bracket are written as-is on their own line.
            if (wd.getOtherTokens() != null && !wd.getOtherTokens().isEmpty()) {
                if (spaces != null)
                    sb.append(spaces);
                sb.append(SelectStatement.concatTokenNames(wd.getOtherTokens()));
                sb.append("\n");
            }
        }
        // Token lists are dispatched on their first token, so each must be non-empty. UPDATE lists
        // are reformatted with the original SQL and parameters; all others are joined as written.
        for (Object oo : getStatements()) {
            if (List.class.isInstance(oo)) {
                @SuppressWarnings("unchecked")
                List<Token> tts = (List<Token>) oo;
                switch (tts.get(0).getTokenType()) {
                default:
                    sb.append(SelectStatement.concatTokenNames(tts, spaces));
                    break;
                case Token.UPDATE:
                    sb.append(SQLProcessor.formatUpdateStatement(getOriginalSQL(), spaces,
                        this.javaStyle, parameters, tts));
                    break;
                }
                sb.append("\n");
            } else {
                // Object elements are printed as full statements, passing forCount through.
                sb.append(SelectStatement.printSelectStatement((SqlStatement) oo, spaces,
                    this.javaStyle, null, false, this.forCount));
            }
        }
        return sb.toString();
    }

    /**
     * Returns true for an empty list; print calls it only on non-empty alias lists.
     */
    public static boolean isAllComments(List<Token> tks) {
        for (Token t : tks) {
            if (t.getTokenType() != Token.COMMENT)
                return false;
        }
        return true;
    }
}
