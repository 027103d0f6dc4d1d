/*
 * A node in an SQL expression tree that is either a leaf wrapping one OperateNumber or an inner
 * node with child expressions. Each child can carry an operator token that joins it to the child
 * before it. Lookups such as variable name, field name, variable number and data type use the leaf
 * operand when there is one; otherwise they search the children depth-first and return the first
 * result that is not a "not found" value. setPrimitiveOperate links the operand back to this node.
 * getString renders the tree as SQL text, adding brackets, AS and alias tokens, and line breaks
 * for long child lists.
 */
package delicacy.common;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class NormalExpression {

    private List<Token> tokens;
    /**
     * When true, getString wraps the rendered text in parentheses.
     */
    private boolean hasBracket = false;
    /**
     * Child expressions in source order. The field can stay null until getOperateNumbers is
     * called, which is why the lookups test it for null.
     */
    private List<NormalExpression> operateNumbers;
    private SqlStatement statement;
    /**
     * Leaf operand. When it is set, each lookup and getString use it and never consult
     * operateNumbers.
     */
    private OperateNumber primitiveOperate;
    /**
     * Token printed after the expression once trailing spaces are trimmed.
     */
    private Token asToken;
    /**
     * Alias tokens, joined and appended after the expression and any AS token.
     */
    private List<Token> aliasToken;
    private NormalExpression parent;
    /**
     * Operator that joins this node to the previous child when the parent renders it, printed with
     * a space on each side.
     */
    private Token operator;

    public List<Token> getTokens() {
        return tokens;
    }

    public void setTokens(List<Token> tokens) {
        this.tokens = tokens;
    }

    /**
     * Returns the first non-null variable name found depth-first among the children, in list
     * order.
     */
    public String getFullVariableName() {
        if(primitiveOperate != null) {
            return primitiveOperate.getFullVariableName();
        }
        if(operateNumbers == null || operateNumbers.isEmpty()) return null;
        for(NormalExpression ne : operateNumbers) {
            String name = ne.getFullVariableName();
            if(name != null) {
                return name;
            }
        }
        return null;
    }

    public String getFullFieldName() {
        if(primitiveOperate != null) {
            return primitiveOperate.getFullFieldName();
        }
        if(operateNumbers == null || operateNumbers.isEmpty()) return null;
        for(NormalExpression ne : operateNumbers) {
            String name = ne.getFullFieldName();
            if(name != null) {
                return name;
            }
        }
        return null;
    }

    /**
     * Unlike the lookups, this reaches both the leaf operand and every child, so one call renames
     * all variables in the subtree.
     */
    public void setVariableFieldName(String name) {
        if(primitiveOperate != null) {
            primitiveOperate.setVariableFieldName(name);
        }
        if(operateNumbers == null || operateNumbers.isEmpty()) return;
        for(NormalExpression ne : operateNumbers) {
            ne.setVariableFieldName(name);
        }
    }

    /**
     * -1 means no variable was found in the subtree.
     */
    public int getVariableNumber() {
        if(primitiveOperate != null) {
            return primitiveOperate.getVariableNumber();
        }
        if(operateNumbers == null || operateNumbers.isEmpty()) return -1;
        for(NormalExpression ne : operateNumbers) {
            int ii = ne.getVariableNumber();
            if(ii != -1) {
                return ii;
            }
        }
        return -1;
    }

    public boolean isHasBracket() {
        return hasBracket;
    }

    public void setHasBracket(boolean hasBracket) {
        this.hasBracket = hasBracket;
    }

    public OperateNumber getPrimitiveOperate() {
        return primitiveOperate;
    }

    /**
     * Also sets this node as the operand's parent so it can walk back up the tree.
     */
    public void setPrimitiveOperate(OperateNumber primitiveOperate) {
        this.primitiveOperate = primitiveOperate;
        if(this.primitiveOperate != null) {
            this.primitiveOperate.setParent(this);
        }
    }

    /**
     * Returns the first known type among the children, in order, so for children with types
     * unknown, 12 and 2 the result is 12.
     */
    public int getDataType() {
        if(primitiveOperate != null) {
            return primitiveOperate.getDataType();
        }
        // -99 marks an unknown data type
        if(operateNumbers == null || operateNumbers.isEmpty()) {
            return -99;
        }
        for(NormalExpression ne : operateNumbers) {
            int dataType = ne.getDataType();
            if(dataType != -99) {
                return dataType;
            }
        }
        return -99;
    }

    public Token getOperator() {
        return operator;
    }

    public void setOperator(Token operator) {
        this.operator = operator;
    }

    /**
     * Creates the list on first access so callers can add children directly to the returned list.
     */
    public List<NormalExpression> getOperateNumbers() {
        if(operateNumbers == null) {
            operateNumbers = new ArrayList<NormalExpression>();
        }
        return operateNumbers;
    }

    public void setOperateNumbers(List<NormalExpression> operateNumbers) {
        this.operateNumbers = operateNumbers;
    }

    public NormalExpression getParent() {
        return parent;
    }

    public void setParent(NormalExpression parent) {
        this.parent = parent;
    }

    public Token getAsToken() {
        return asToken;
    }

    public void setAsToken(Token asToken) {
        this.asToken = asToken;
    }

    public List<Token> getAliasToken() {
        return aliasToken;
    }

    public void setAliasToken(List<Token> aliasToken) {
        this.aliasToken = aliasToken;
    }

    public SqlStatement getStatement() {
        return statement;
    }

    public void setStatement(SqlStatement statement) {
        this.statement = statement;
    }

    /**
     * True if any operand in the subtree reports a variable; no children means false.
     */
    public boolean hasVariable() {
        if(primitiveOperate != null) {
            return primitiveOperate.hasVariable();
        }
        if(operateNumbers == null) return false;
        for(NormalExpression ne : operateNumbers) {
            if(ne.hasVariable()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True unless some operand reports a missing parameter; a node with a null or empty child list
     * counts as satisfied.
     */
    public boolean isVariableExists() {
        if(primitiveOperate != null) {
            return primitiveOperate.isVariableExists();
        }
        if(operateNumbers == null) return true;
        for(NormalExpression ne : operateNumbers) {
            if(ne.isVariableExists() == false) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the first variable operand found depth-first, or null.
     */
    public OperateNumber getVarNum() {
        if(primitiveOperate != null) {
            return primitiveOperate.getVarNum();
        }
        if(operateNumbers == null) return null;
        OperateNumber oo = null;
        for(NormalExpression ne : operateNumbers) {
            oo = ne.getVarNum();
            if(oo != null) {
                return oo;
            }
        }
        return null;
    }

    public boolean isField() {
        if(primitiveOperate != null) {
            return primitiveOperate.isField();
        }
        if(operateNumbers == null || operateNumbers.isEmpty()) return false;
        for(NormalExpression ne : operateNumbers) {
            if(ne.isField()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each step into children adds one to the depth and the leaf operand returns it. Called with 0
     * on a node whose variable sits in a direct child leaf, the child is asked with 1 and returns
     * 1. The result is -1 when there is no variable.
     */
    public int getVariableLevel(int current) {
        if(primitiveOperate != null) {
            return primitiveOperate.getVariableLevel(current);
        }
        if(operateNumbers == null || operateNumbers.isEmpty()) return -1;
        int res = 0;
        for(NormalExpression ne : operateNumbers) {
            res = ne.getVariableLevel(current+1);
            if(res != -1) {
                return res;
            }
        }
        return -1;
    }

    /**
     * Opens the bracket first and closes it last, so the AS and alias text ends up inside the
     * parentheses.
     */
    public String getString(String spaces, boolean javaStyle) throws SQLException {
        StringBuilder sb = new StringBuilder();
        if(hasBracket) {
            sb.append('(');
        }
        if(primitiveOperate != null) {
            sb.append(primitiveOperate.getString(spaces, javaStyle));
        } else if(operateNumbers == null || operateNumbers.isEmpty()) {
        } else {
            int count = 0;
            // Up to five children go on one line. A child with an operator is preceded by " op "
            // and one without is preceded by a single space, so children a and (+ b) give "a + b".
            if(operateNumbers.size() <= 5) {
                for(NormalExpression ne : operateNumbers) {
                    if(count++ > 0 && ne.getOperator() == null) {
                        sb.append(' ');
                    }
                    if(ne.getOperator() != null) {
                        sb.append(' ');
                        sb.append(ne.getOperator().getToken());
                        sb.append(' ');
                    }
                    sb.append(ne.getString(spaces, javaStyle));
                }
            } else {
                for(NormalExpression ne : operateNumbers) {
                    if(count++ > 0 && ne.getOperator() == null) {
                        sb.append(' ');
                    }
                    // The counter is incremented before this check, so a line break comes before
                    // the 5th, 10th and later children. It is indented two spaces past spaces, or
                    // not at all when spaces is null.
                    if((count%5) == 0) {
                        sb.append("\n");
                        sb.append(spaces == null ? "" : spaces+"  ");
                    }
                    if(ne.getOperator() != null) {
                        sb.append(' ');
                        sb.append(ne.getOperator().getToken());
                        sb.append(' ');
                    }
                    sb.append(ne.getString(spaces, javaStyle));
                }
            }
        }
        if(asToken != null) {
            // Trailing spaces are removed first so the AS token is preceded by exactly one space.
            BaseHelpUtils.trimEndSpaces(sb);
            sb.append(' ');
            sb.append(asToken.getToken());
        }
        if(aliasToken != null) {
            sb.append(' ');
            sb.append(SelectStatement.concatTokenNames(aliasToken, true));
        }
        int len = sb.length();
        // When the text ends in a line break, the indent is appended (or one space when spaces is
        // null), so following text does not start at column zero.
        if(len > 0 && sb.charAt(len-1) == '\n') {
            sb.append(spaces != null ? spaces : " ");
        } else if(FunctionExpression.hasReturnChar(sb)) {
            if(sb.charAt(len-1) != '\n') {
                if(FunctionExpression.countLastSpaceLength(sb, spaces)) {
                    sb.append('\n');
                    sb.append(spaces);
                }
            }
        }
        if(hasBracket) {
            sb.append(')');
        }
        return sb.toString();
    }

}
