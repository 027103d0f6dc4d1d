/*
 * Models one node of a parsed SQL filter condition (the text between WHERE and GROUP BY/ORDER BY)
 * as a tree, where leaves hold the condition's tokens and inner nodes hold child conditions.
 * calculateNum walks the tree and numbers each placeholder token through the per-thread counter
 * variableNo, recording field name, operation, variable name and, when possible, the owning table
 * on each leaf. calculateExpression (also reached through calcVariables) splits each leaf at its
 * operator into an ExpressionCondition with parsed operands and fills the per-thread variableNames
 * list, indexed by placeholder number. Callers must set variableNo (calculateNum over a list
 * resets it to 0) and variableNames on the current thread before these walks. needAppendProfix
 * captures text around the children, and output, toJSONString and setDataFromMap dump, serialize
 * and rebuild the tree.
 */
package delicacy.common;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

//select .... where  ..... { group by }...{ order by } 
//               Query Condition
public class QueryCondition extends GenericBase implements BaseFactory<QueryCondition> {

    /**
     * Per-thread counter holding the number the next placeholder will receive; calculateNum(List)
     * resets it to 0, while calculateNum(QueryCondition) and generateOperateNumber read and
     * advance it. It has no initial value, so get() returns null until set on the current thread
     * and unboxing it into an int would throw NullPointerException.
     */
    public static ThreadLocal<Integer> variableNo = new ThreadLocal<>();
    public static ThreadLocal<Integer> conditionNum = new ThreadLocal<>();
    /**
     * Per-thread list whose slot i describes placeholder number i; generateOperateNumber and
     * setVariableName read it with get() and call size() on it, so it must be set on the thread
     * before either runs.
     */
    public static ThreadLocal<List<VariableName>> variableNames = new ThreadLocal<>();
    /**
     * True when this condition is joined with OR; it is only stored, printed and restored from a
     * map here.
     */
    private Boolean isor = false;
    /**
     * Condition text as it appears in the SQL; toString returns it, or "" when null.
     */
    private String fullCondition;
    /**
     * "?" for a Java-style placeholder, otherwise the text of the token right after the
     * placeholder token, as set by calculateNum.
     */
    private String variableName;
    /**
     * Name of the second placeholder, set only for a named two-variable BETWEEN leaf.
     */
    private String secondName;
    private Boolean isTopLevel = false;
    /**
     * Set by calculateNum when the leaf contains at least one placeholder; it gates table lookup
     * and the variable details in outputToString.
     */
    private Boolean hasVariable = false;
    /**
     * Set when a leaf's first token is a placeholder, as in "? = col".
     */
    private Boolean isVariableFirst = false;
    /**
     * Operator text chosen by calculateNum, e.g. "between", "not between", "=" or "not " plus the
     * token after NOT.
     */
    private String operationName;
    /**
     * Text of the tokens naming the compared column or expression, built by generateFieldName; a
     * qualifier before the first dot is used as a table alias in calculateNum.
     */
    private String fullFieldName;
    /**
     * Upper-bound text after AND when a leaf starts with a placeholder and uses BETWEEN.
     */
    private String secondFieldName;
    private Boolean _isAllChildNull = false;
    private Boolean _hasBracket = false;           //  current condition contains '(' ')'
    private String _nullReplacement;
    private String _normalReplacement;
    private Integer _startIndex = 0;
    private Integer _stopIndex = 0;
    private int childCount = 0;
    /**
     * Set for each child rebuilt by setDataFromMap; the parsing methods here do not assign it.
     */
    private QueryCondition parent;
    /**
     * An empty or null list marks a leaf; every walker here checks both.
     */
    private List<QueryCondition> children = new ArrayList<>();
    private int conditionNo = 0;
    /**
     * Trimmed text between this node's first token and its first child's first token, stored by
     * needAppendProfix.
     */
    private String prefixCondition = "";
    /**
     * Trimmed text after the last child's last token up to this node's last token, stored by
     * needAppendProfix.
     */
    private String endCondition = "";

    public QueryCondition() {
        // Every instance, including those made through newInstance and make, passes itself to
        // SQLProcessor.generateUniqueId on creation.
        SQLProcessor.generateUniqueId(this);

    }

    public static QueryCondition newInstance() {
        return new QueryCondition();
    }

    /**
     * Resets the counter to 0 and numbers each tree in list order, so numbers run on across trees:
     * with trees holding 1 and 2 placeholders, the first gets 0 and the second gets 1 and 2,
     * leaving the counter at 3.
     */
    public static void calculateNum(List<QueryCondition> qcs) {
        variableNo.set(0);
        for (QueryCondition q : qcs) {
            calculateNum(q);
        }
    }

    /**
     * Numbers one tree without table resolution; it does not reset the counter, so it continues
     * from whatever value variableNo already holds on this thread.
     */
    public static void calculateNum(QueryCondition qc) {
        calculateNum(qc, null);
    }

    /**
     * Classifies one operand, given as its token list, into an OperateNumber kind by looking at
     * its first token; the checks run in a fixed order, so a lone subquery wins over everything
     * and any type not matched earlier is taken as a field. tokens.get(0) means the list must not
     * be empty.
     */
    public static OperateNumber generateOperateNumber(String sql, List<Token> tokens, SqlStatement stmt) throws SQLException {
        OperateNumber onum = new OperateNumber();
        onum.setStatement(stmt);
        onum.setTokens(tokens);
        int tokenType = tokens.get(0).getTokenType();
        // A subquery is recognized only when it is the sole token; positionSelectStatement then
        // locates its select statements within the SQL text.
        if (tokens.size() == 1 && tokenType == Token.SUBQUERY) {
            onum.setOperateType(OperateNumber.OPERATE_SELECT);
            onum.setSelectStatements(SQLProcessor.positionSelectStatement(sql, tokens, stmt));
        } else if (tokenType == Token.ASK) {
            onum.setOperateType(OperateNumber.OPERATE_VARIABLE);
            // Takes the current counter value as this operand's number and advances it by one:
            // with the counter at 3, the operand gets 3 and the counter becomes 4.
            int current = variableNo.get();
            onum.setVariableNum(current);
            variableNo.set(current + 1);
            VariableName vn = new VariableName();
            List<VariableName> vns = variableNames.get();
            // A list no longer than the number gets the new entry appended, which lands at index
            // vno only when the size equals vno; otherwise the slot at vno is replaced.
            if (vns.size() <= onum.getVariableNum()) {
                vns.add(vn);
            } else {
                vns.set(onum.getVariableNum(), vn);
            }
            // A placeholder followed by another token is a named variable whose name is that
            // second token, also copied into the VariableName; a lone placeholder is a Java-style
            // "?" and its VariableName keeps a null name, which setVariableName may fill later.
            if (tokens.size() > 1) {
                onum.setVariableName(tokens.get(1).getToken());
                vn.setVariableName(onum.getVariableName());
            } else {
                onum.setVariableName("?");
                onum.setJavaVariable (true);
            }
        } else if (Token.isConstToken(tokenType)) {
           onum.setOperateType(OperateNumber.OPERATE_CONST);
        } else if (tokenType == Token.FUNCTION) {
            onum.setOperateType(OperateNumber.OPERATE_FUNCTION);
        } else if (tokenType == Token.SUBEXPRESSION) {
           // A subexpression operand is typed as a constant, the same as a constant token.
           onum.setOperateType(OperateNumber.OPERATE_CONST);
        } else {
           onum.setOperateType(OperateNumber.OPERATE_FIELD);        
            String tokenName = tokens.get(0).getToken();
       
            // Splits at the first dot: "t.id" gives alias "t" and field "id", "id" gives field
            // "id" with no alias, and "a.b.c" gives alias "a" and field "b.c".
            int idx = tokenName.indexOf('.');
            if (idx == -1) {
                onum.setFieldName(tokenName);
            } else {
                onum.setFieldName(tokenName.substring(idx + 1));
                onum.setAlias( tokenName.substring(0,idx));
            }
        }
        return onum;
    }

    /**
     * Depth-first search for the first name usable for a variable: a primitive field operand
     * returns its field name, a constant returns its first token text, and any other primitive
     * kind returns null; composite expressions search their operands in order and return the first
     * non-null result, or null if none has one.
     */
    public static String findFieldNameFromExpression(NormalExpression ne) {
        if (ne.getPrimitiveOperate() != null) {
            OperateNumber op = ne.getPrimitiveOperate();
            switch (op.getOperateType()) {
                case OperateNumber.OPERATE_FIELD:
                    return op.getFieldName();
                case OperateNumber.OPERATE_CONST:
                    return op.getTokens().get(0).getToken();
                default:
                    return null;
            }
        } else {
            for (NormalExpression nn : ne.getOperateNumbers()) {
                String name = findFieldNameFromExpression(nn);
                if (name != null) {
                    return name;
                }
            }
        }
        return null;
    }

    /**
     * Fills slot vno of the per-thread variableNames list, appending a new entry when the list is
     * too short. The name is only written when the slot has none, so a name already set from a
     * named placeholder in generateOperateNumber is kept, while the condition, expression, peer
     * operand and full condition text are overwritten on every call. ec must be non-null because
     * its full condition is read.
     */
    public static void setVariableName(String name, int vno, QueryCondition qc, ExpressionCondition ec, NormalExpression ne, NormalExpression ne1) {
        List<VariableName> vns = variableNames.get();
        VariableName vn = null;
        if (vns.size() <= vno) {
            vn = new VariableName();
            vns.add(vn);
        } else {
            vn = vns.get(vno);
        }
        if (vn.getVariableName() == null) {
            vn.setVariableName(name);
        }
        vn.setCondition(qc);
        vn.setConditionExpression(ec);
        vn.setPeerNumber(ne1);
        vn.setExpression(ne);
        vn.setFullCondition(ec.getFullCondition());
    }

    /**
     * For a leaf, builds an ExpressionCondition by looking for operator tokens in a fixed
     * priority: relation, BETWEEN, NOTNULL, ISNULL, EXISTS, LIKE/ILIKE/RLIKE, IN, IS, CASE, a lone
     * subquery, a two-token function, then anything else. Because the first match wins, a leaf
     * holding a relation operator is always treated as a relation even if it also contains other
     * keywords. For an inner node it recurses over the children instead.
     */
    public static void calculateExpression(QueryCondition qc) throws SQLException {

        if (qc.getChildren() == null || qc.getChildren().isEmpty()) {
            List<Token> tks = qc.getTokens();
            // A leaf without tokens gets no ExpressionCondition, so its expression keeps its
            // previous value.
            if (tks == null || tks.isEmpty()) {
                return;
            }
            ExpressionCondition ec = new ExpressionCondition();
            ec.setStatement(qc.getStatement());
            // The condition text is copied from the original SQL between the start of the first
            // token and the end of the last token.
            ec.setFullCondition(SQLProcessor.copyString(qc.getOriginalSQL(), tks.get(0).getStartIndex(), tks.get(tks.size() - 1).getEndIndex()));
            ec.setTokens(tks);
            int notidx = -1;
            int andidx = -1;
            int idx = SQLProcessor.indexOf(tks, Token.RELATION_OPERATOR);
            if (idx != -1) {
                ec.setOperateType(ExpressionCondition.OPERATE_TYPE_RELATION);
                ec.setOperateTypeString(tks.get(idx).getToken());
                ec.setOperateNumbers(new ArrayList<>());
                // The operands are the tokens before and after the operator: for "a.id = ?" the
                // left is "a.id" and the right is "?".
                List<Token> leftTokens = SQLProcessor.copyTokens(tks, 0, idx - 1);
                NormalExpression leftNumber = SQLProcessor.parseNormalExpression(qc.getOriginalSQL(), null, leftTokens, qc.getStatement(), 0);
                ec.getOperateNumbers().add(leftNumber);
                List<Token> rightTokens = SQLProcessor.copyTokens(tks, idx + 1);
                NormalExpression rightNumber = SQLProcessor.parseNormalExpression(qc.getOriginalSQL(), null, rightTokens, qc.getStatement(), 0);
                ec.getOperateNumbers().add(rightNumber);
                qc.setExpression(ec);
                // Only the left side is checked first, so when both sides hold a variable only the
                // left one is linked. A left variable takes its name from the right operand's full
                // field name; a right variable takes it from findFieldNameFromExpression on the
                // left, so for "t.price > ?" the right variable is named "price" because the alias
                // is stripped when the operand is typed.
                if (leftNumber.hasVariable()) {
                    ec.setHasVariable(true);
                    String fname = rightNumber.getFullFieldName();
                    leftNumber.setVariableFieldName(fname);
                    int vno = leftNumber.getVariableNumber();
                    // A variable number of -1 means the operand has no numbered placeholder, so no
                    // variableNames slot is touched.
                    if (vno != -1) {
                        setVariableName(fname, vno, qc, ec, leftNumber, rightNumber);
                    }
                } else if (rightNumber.hasVariable()) {
                    ec.setHasVariable(true);
                    String fname = findFieldNameFromExpression(leftNumber);
                    rightNumber.setVariableFieldName(fname);
                    int vno = rightNumber.getVariableNumber();
                    if (vno != -1) {
                        setVariableName(fname, vno, qc, ec, rightNumber, leftNumber);
                    }
                } else {
                    ec.setHasVariable(false);
                }
            } else if ((idx = SQLProcessor.indexOf(tks, Token.BETWEEN)) != -1) {
                notidx = SQLProcessor.indexOf(tks, Token.NOT);
                andidx = SQLProcessor.indexOf(tks, Token.AND);
                List<Token> tks1 = null;
                List<Token> tks2 = null;
                List<Token> tks3 = null;
                tks2 = SQLProcessor.copyTokens(tks, idx + 1, andidx - 1);
                tks3 = SQLProcessor.copyTokens(tks, andidx + 1);
                tks1 = notidx == -1 ? SQLProcessor.copyTokens(tks, 0, idx - 1) : SQLProcessor.copyTokens(tks, 0, notidx - 1);
                ec.setOperateType(ExpressionCondition.OPERATE_TYPE_BETWEEN);
                ec.setOperateTypeString((notidx == -1 ? "BETWEEN" : "NOT BETWEEN"));
                ec.setOperateNumbers(new ArrayList<>());
                NormalExpression opn1 = SQLProcessor.parseNormalExpression(qc.getOriginalSQL(), null, tks1, qc.getStatement(), 0);
                ec.getOperateNumbers().add(opn1);
                NormalExpression opn2 = SQLProcessor.parseNormalExpression(qc.getOriginalSQL(), null, tks2, qc.getStatement(), 0);
                ec.getOperateNumbers().add(opn2);
                NormalExpression opn3 = SQLProcessor.parseNormalExpression(qc.getOriginalSQL(), null, tks3, qc.getStatement(), 0);
                ec.getOperateNumbers().add(opn3);
                // A variable on the tested side is named after the lower bound. Otherwise each
                // bound variable is named after the tested operand with a "start_" or "end_"
                // prefix: "age BETWEEN ? AND ?" registers "start_age" and "end_age".
                if (opn1.hasVariable()) {
                    ec.setHasVariable(true);
                    String fname = findFieldNameFromExpression(opn2);
                    opn1.setVariableFieldName(fname);
                    int vno = opn1.getVariableNumber();
                    if (vno != -1) {
                        setVariableName(fname, vno, qc, ec, opn1, opn2);
                    }
                } else if (opn2.hasVariable() || opn3.hasVariable()) {
                    ec.setHasVariable(true);

                    if (opn2.hasVariable()) {
                        String fname = findFieldNameFromExpression(opn1);
                        // When the tested operand yields no name, the bound variable is neither
                        // named nor registered in variableNames.
                        if (fname != null) {
                            fname = "start_" + fname;
                            opn2.setVariableFieldName(fname);
                            int vno = opn2.getVariableNumber();
                            if (vno != -1) {
                                setVariableName(fname, vno, qc, ec, opn2, opn1);
                            }
                        }
                    }
                    if (opn3.hasVariable()) {
                        String fname = findFieldNameFromExpression(opn1);
                        if (fname != null) {
                            fname = "end_" + fname;
                            opn3.setVariableFieldName(fname);
                            int vno = opn3.getVariableNumber();
                            if (vno != -1) {
                                setVariableName(fname, vno, qc, ec, opn3, opn1);
                            }
                        }
                    }
                } else {
                    ec.setHasVariable(false);
                }
                qc.setExpression(ec);
            } else if ((idx = SQLProcessor.indexOf(tks, Token.NOTNULL)) != -1) {
                ec.setOperateType(ExpressionCondition.OPERATE_TYPE_NOTNULL);
                List<Token> tks1 = SQLProcessor.copyTokens(tks, 0, idx - 1);
                ec.setOperateTypeString("NOTNULL");
                ec.setOperateNumbers(new ArrayList<>());
                NormalExpression opn1 = SQLProcessor.parseNormalExpression(qc.getOriginalSQL(), null, tks1, qc.getStatement(), 0);
                ec.getOperateNumbers().add(opn1);
                qc.setExpression(ec);
            } else if ((idx = SQLProcessor.indexOf(tks, Token.ISNULL)) != -1) {
                ec.setOperateType(ExpressionCondition.OPERATE_TYPE_ISNULL);
                List<Token> tks1 = SQLProcessor.copyTokens(tks, 0, idx - 1);
                ec.setOperateTypeString("ISNULL");
                ec.setOperateNumbers(new ArrayList<>());
                NormalExpression opn1 = SQLProcessor.parseNormalExpression(qc.getOriginalSQL(), null, tks1, qc.getStatement(), 0);
                ec.getOperateNumbers().add(opn1);
                qc.setExpression(ec);
            } else if ((idx = SQLProcessor.indexOf(tks, Token.EXISTS)) != -1) {
                ec.setOperateType(ExpressionCondition.OPERATE_TYPE_EXISTS);
                notidx = SQLProcessor.indexOf(tks, Token.NOT);
                List<Token> tks1 = SQLProcessor.copyTokens(tks, idx + 1);
                ec.setOperateTypeString(notidx == -1 ? "EXISTS" : "NOT EXISTS");
                ec.setOperateNumbers(new ArrayList<>());
                NormalExpression opn1 = SQLProcessor.parseNormalExpression(qc.getOriginalSQL(), null, tks1, qc.getStatement(), 0);
                ec.getOperateNumbers().add(opn1);
                qc.setExpression(ec);
            } else if ((idx = SQLProcessor.indexOf(tks, new int[]{Token.LIKE, Token.ILIKE, Token.RLIKE})) != -1) {
                ec.setOperateType(ExpressionCondition.OPERATE_TYPE_LIKE);
                notidx = SQLProcessor.indexOf(tks, Token.NOT);
                String likeName = tks.get(idx).getToken();
                ec.setOperateTypeString(notidx == -1 ? likeName : "NOT " + likeName);
                ec.setOperateNumbers(new ArrayList<>());
                List<Token> leftTokens = SQLProcessor.copyTokens(tks, 0, (notidx == -1 ? idx - 1 : notidx - 1));
                NormalExpression leftNumber = SQLProcessor.parseNormalExpression(qc.getOriginalSQL(), null, leftTokens, qc.getStatement(), 0);
                ec.getOperateNumbers().add(leftNumber);
                List<Token> rightTokens = SQLProcessor.copyTokens(tks, idx + 1);
                NormalExpression rightNumber = SQLProcessor.parseNormalExpression(qc.getOriginalSQL(), null, rightTokens, qc.getStatement(), 0);
                ec.getOperateNumbers().add(rightNumber);
                qc.setExpression(ec);
                if (leftNumber.hasVariable()) {
                    ec.setHasVariable(true);
                    String fname = findFieldNameFromExpression(rightNumber);
                    leftNumber.setVariableFieldName(fname);
                    int vno = leftNumber.getVariableNumber();
                    if (vno != -1) {
                        setVariableName(fname, vno, qc, ec, leftNumber, rightNumber);
                    }
                } else if (rightNumber.hasVariable()) {
                    ec.setHasVariable(true);
                    String fname = findFieldNameFromExpression(leftNumber);
                    rightNumber.setVariableFieldName(fname);
                    int vno = rightNumber.getVariableNumber();
                    if (vno != -1) {
                        setVariableName(fname, vno, qc, ec, rightNumber, leftNumber);
                    }
                } else {
                    ec.setHasVariable(false);
                }
            } else if ((idx = SQLProcessor.indexOf(tks, Token.IN)) != -1) {
                ec.setOperateType(ExpressionCondition.OPERATE_TYPE_IN);
                notidx = SQLProcessor.indexOf(tks, Token.NOT);
                ec.setOperateTypeString((notidx == -1 ? "IN" : "NOT IN"));
                ec.setOperateNumbers(new ArrayList<>());
                List<Token> leftTokens = SQLProcessor.copyTokens(tks, 0, (notidx == -1 ? idx - 1 : notidx - 1));
                NormalExpression leftNumber = SQLProcessor.parseNormalExpression(qc.getOriginalSQL(), null, leftTokens, qc.getStatement(), 0);
                ec.getOperateNumbers().add(leftNumber);
                List<Token> rightTokens = SQLProcessor.copyTokens(tks, idx + 1);
                NormalExpression rightNumber = SQLProcessor.parseNormalExpression(qc.getOriginalSQL(), null, rightTokens, qc.getStatement(), 0);
                ec.getOperateNumbers().add(rightNumber);
                qc.setExpression(ec);
            } else if ((idx = SQLProcessor.indexOf(tks, Token.IS)) != -1) {
                ec.setOperateType(ExpressionCondition.OPERATE_TYPE_IS);
                notidx = SQLProcessor.indexOf(tks, Token.NOT);
                ec.setOperateTypeString((notidx == -1 ? "IS" : "IS NOT"));
                ec.setOperateNumbers(new ArrayList<>());
                List<Token> leftTokens = SQLProcessor.copyTokens(tks, 0, idx - 1);
                NormalExpression leftNumber = SQLProcessor.parseNormalExpression(qc.getOriginalSQL(), null, leftTokens, qc.getStatement(), 0);
                ec.getOperateNumbers().add(leftNumber);
                List<Token> rightTokens = SQLProcessor.copyTokens(tks, (notidx == -1 ? idx + 1 : notidx + 1));
                NormalExpression rightNumber = SQLProcessor.parseNormalExpression(qc.getOriginalSQL(), null, rightTokens, qc.getStatement(), 0);
                ec.getOperateNumbers().add(rightNumber);
                qc.setExpression(ec);
            } else if ((idx = SQLProcessor.indexOf(tks, Token.CASE)) != -1) {
                ec.setOperateType(ExpressionCondition.OPERATE_TYPE_CASE);
                ec.setOperateNumbers(new ArrayList<>());
                NormalExpression leftNumber = SQLProcessor.parseNormalExpression(qc.getOriginalSQL(), null, tks, qc.getStatement(), 0);
                ec.getOperateNumbers().add(leftNumber);
                qc.setExpression(ec);
            } else if ((tks.size() == 1) && (tks.get(0).getTokenType() == Token.SUBQUERY)) {
                ec.setOperateType(ExpressionCondition.OPERATE_TYPE_SELECT);
                ec.setOperateNumbers(new ArrayList<>());
                NormalExpression leftNumber = SQLProcessor.parseNormalExpression(qc.getOriginalSQL(), null, tks, qc.getStatement(), 0);
                ec.getOperateNumbers().add(leftNumber);
                qc.setExpression(ec);
            } else if ((tks.size() == 2) && (tks.get(0).getTokenType() == Token.FUNCTION)) {
                ec.setOperateType(ExpressionCondition.OPERATE_TYPE_SELECT);
                ec.setOperateNumbers(new ArrayList<>());
                NormalExpression leftNumber = SQLProcessor.parseNormalExpression(qc.getOriginalSQL(), null, tks, qc.getStatement(), 0);
                ec.getOperateNumbers().add(leftNumber);
                qc.setExpression(ec);
            } else {
                // Leaves matching no known form get OPERATE_TYPE_OTHER and no operand list.
                ec.setOperateType(ExpressionCondition.OPERATE_TYPE_OTHER);
                qc.setExpression(ec);
            }
        } else {
            // Children without a statement inherit this node's before being processed, and the
            // node stops being Java style as soon as any child is not.
            for (QueryCondition q : qc.getChildren()) {
                if (q.getStatement() == null) {
                    q.setStatement(qc.getStatement());
                }
                calculateExpression(q);
                if (!q.isJavaStyle()) {
                    qc.setJavaStyle(false);
                }
            }
        }

    }

    /**
     * For a leaf, counts placeholders, assigns them a consecutive number range from the per-thread
     * counter, and derives field name, operation and variable names from token positions; then,
     * when table names are given, picks the table the leaf refers to. For an inner node it
     * recurses over the children in order.
     */
    public static void calculateNum(QueryCondition qc, List<SelectTableName> tableNames) {

        if (qc.getChildren() == null || qc.getChildren().isEmpty()) {
            int startIndex = 0;
            List<Token> tks = qc.getTokens();
            // A leaf that is one token with at least three child tokens is analysed through those
            // child tokens instead; the token list must not be null here.
            if (tks.size() == 1 && tks.get(0).getChildren().size() >= 3) {
                tks = tks.get(0).getChildren();
             }
            int length = tks.size();
            int count = SQLProcessor.countVariableNum(tks);
            // With the counter at 2 and two placeholders, the leaf gets variableNum 2 and count 2,
            // and the counter moves to 4.
            if (count > 0) {
                int current = variableNo.get();
                qc.setVariableNum(current);
                qc.setHasVariable(true);
                qc.setVariableCount(count);
                variableNo.set(current + count);
                // Field and operation details are derived only for leaves of three or more tokens;
                // shorter leaves are still numbered.
                if (length >= 3) {
                    int oppos = 0;
                    int notpos = 0;
                    notpos = SQLProcessor.indexOf(tks, Token.NOT);
                    int firstPos = SQLProcessor.indexOf(tks, Token.ASK);
                    // Two placeholders are handled as a BETWEEN: for "age BETWEEN ? AND ?" the
                    // field is the text before BETWEEN, "age"; with NOT it is the text before NOT.
                    if (count == 2) {
                        int secondPos = SQLProcessor.indexOf(tks, firstPos + 1, Token.ASK);
                        Token firstVarToken = tks.get(firstPos);
                        Token secondVarToken = tks.get(secondPos);
                        oppos = SQLProcessor.indexOf(tks, Token.BETWEEN);
                        qc.setIsBetween(true);
                        // Java style is judged from the first placeholder only, and a named
                        // placeholder's name is the token following it.
                        if (firstVarToken.isJavaStyleVariable()) {
                            qc.setJavaStyle(true);
                            qc.setVariableName("?");
                        } else {
                            qc.setJavaStyle(false);
                            qc.setVariableName(tks.get(firstPos+1).getToken());
                            qc.setSecondName(tks.get(secondPos+1).getToken());
                        }
                        if (notpos == -1) {
                            qc.setFullFieldName(generateFieldName(tks, oppos, false));
                            qc.setOperationName("between");
                        } else {
                            qc.setIsNot(true);
                            qc.setFullFieldName(generateFieldName(tks, notpos, false));
                            qc.setOperationName("not between");
                        }
                    } else {
                        Token firstVarToken = tks.get(firstPos);
                        if (firstVarToken.isJavaStyleVariable()) {
                            qc.setJavaStyle(true);
                            qc.setVariableName("?");
                        } else {
                            qc.setJavaStyle(false);
                            qc.setVariableName(tks.get(firstPos+1).getToken());
                        }
                        oppos = SQLProcessor.indexOf(tks, Token.BETWEEN);
                        // Placeholder-first form, e.g. "? = col": startIndex 1 makes the operation
                        // the token "=" and the field the tokens after it, "col". With BETWEEN the
                        // field is the text between BETWEEN and AND and the second field the text
                        // after AND.
                        if (tks.get(0).getTokenType() == Token.ASK) {
                            qc.setIsVariableFirst(true);
                            if (oppos >= 0) {
                                qc.setIsBetween(true);
                                int andpos = SQLProcessor.indexOf(tks, oppos, Token.AND);
                                if (notpos != -1) {
                                    qc.setFullFieldName(generateFieldName(tks, oppos + 1, andpos, false));
                                    qc.setSecondFieldName(generateFieldName(tks, andpos, true));
                                    qc.setOperationName("not " + tks.get(notpos + 1).getToken());
                                } else {
                                    startIndex = 1;
                                    qc.setFullFieldName(generateFieldName(tks, oppos + 1, andpos, false));
                                    qc.setSecondFieldName(generateFieldName(tks, andpos, true));
                                    qc.setOperationName(tks.get(oppos).getToken());
                                }
                            } else {
                                if (notpos != -1) {
                                    qc.setFullFieldName(generateFieldName(tks, notpos, true));
                                    qc.setOperationName("not " + tks.get(notpos + 1).getToken());
                                } else {
                                    startIndex = 1;
                                    qc.setFullFieldName(generateFieldName(tks, startIndex, true));
                                    qc.setOperationName(tks.get(startIndex).getToken());
                                }
                            }
                        } else {
                            // Field-first BETWEEN form: the field is the text before NOT when
                            // present, otherwise the text before BETWEEN, and the operation is
                            // built from the keyword token text.
                            if (oppos >= 0) {
                                qc.setIsBetween(true);
                                if (notpos != -1) {
                                    qc.setFullFieldName(generateFieldName(tks, 0, notpos, false));
                                    qc.setOperationName("not " + tks.get(notpos + 1).getToken());
                                } else {
                                    startIndex = 1;
                                    qc.setFullFieldName(generateFieldName(tks, 0, oppos, false));
                                    qc.setOperationName(tks.get(oppos).getToken());
                                }
                            } else {
                                if (notpos != -1) {
                                    qc.setFullFieldName(generateFieldName(tks, notpos, false));
                                    qc.setOperationName("not " + tks.get(notpos + 1).getToken());
                                } else {
                                    // Plain comparison: the operator is the token just before the
                                    // first placeholder, so for "t.price >= ?" startIndex is 1,
                                    // the operation is ">=" and the field is "t.price".
                                    startIndex = firstPos - 1;
                                    qc.setFullFieldName(generateFieldName(tks, startIndex, false));
                                    qc.setOperationName(tks.get(startIndex).getToken());
                                }
                            }
                        }

                    }
                }
            }
            // With one table, that table is taken regardless of the field's qualifier. Otherwise
            // the text before the first dot of the field name is compared with each table's alias
            // through compareColumnName and the first match wins, so "o.amount > ?" with tables
            // aliased o and u picks the o table. An unqualified field or no match leaves tableName
            // unchanged.
            if (tableNames != null && qc.getHasVariable()) {
              
                if (tableNames.size() == 1) {
                    qc.setTableName(tableNames.get(0));
                } else {
                    String fieldName =qc.getFullFieldName();
                    String aliasName = null;
                    int idx = fieldName == null ? -1 : fieldName.indexOf('.');
                    if (idx > 0) {
                        aliasName = fieldName.substring(0, idx);
                        fieldName = fieldName.substring(idx + 1);
                    }
                    for (SelectTableName table : tableNames) {
                        if (aliasName != null &&  compareColumnName(aliasName,table.getAlias())) {
                            qc.setTableName(table);
                            break;
                        } 
                    }
                }
            }
        } else {
            for (QueryCondition q : qc.getChildren()) {
                calculateNum(q, tableNames);
                // The parent stays Java style only while every child walked is Java style.
                if (!q.isJavaStyle()) {
                    qc.setJavaStyle(false);
                }
            }
        }

    }

    /**
     * Shorthand that starts the range at token 0.
     */
    public static String generateFieldName(List<Token> tokens, int pos, boolean isLast) {
        return generateFieldName(tokens, 0, pos, isLast);
    }

    /**
     * With isLast false, joins tokens from startIndex up to but not including pos; with isLast
     * true, joins every token after pos to the end and ignores startIndex. Tokens are separated by
     * one space except directly after a function token. The space test uses i > 0, so a range
     * starting above 0 begins with a space: tokens [?, BETWEEN, a, AND, b] with range 2 to 3 give
     * " a".
     */
    public static String generateFieldName(List<Token> tokens, int startIndex, int pos, boolean isLast) {
        StringBuilder sb = new StringBuilder();
        if (!isLast) {
            for (int i = startIndex; i < pos; i++) {
                Token t = tokens.get(i);
                if (i > 0) {
                    Token p = tokens.get(i - 1);
                    if (p.getTokenType() != Token.FUNCTION) {
                        sb.append(' ');
                    }
                }
                sb.append(t.getToken());
            }
        } else {
            for (int i = pos + 1; i < tokens.size(); i++) {
                Token t = tokens.get(i);
                if (i > pos + 1) {
                    Token p = tokens.get(i - 1);
                    if (p.getTokenType() != Token.FUNCTION) {
                        sb.append(' ');
                    }
                }
                sb.append(t.getToken());
            }
        }
        return sb.toString();
    }

    /**
     * Concatenates the dumps of each tree at the given indentation.
     */
    public static String output(List<QueryCondition> qcs, String spaces) {
        StringBuilder sb = new StringBuilder();
        for (QueryCondition qc : qcs) {
            sb.append(outputToString(qc, spaces));
        }
        return sb.toString();
    }

    /**
     * An empty indentation marks a top-level call and adds a leading newline; children are dumped
     * four spaces deeper in list order. Field, operation and variable names are printed only for
     * leaves with variables, and secondName only when set.
     */
    public static String outputToString(QueryCondition qc, String spaces) {
        StringBuilder sb = new StringBuilder();
        if (spaces.isEmpty()) {
            sb.append("\n");
        }
        sb.append(spaces);
        sb.append("===========================================================================================================\n");
        sb.append(spaces);
        sb.append("conditionNo: ").append(qc.getConditionNo()).append("\n");
        sb.append(spaces);
        sb.append("fullCondition: ").append(qc.getFullCondition()).append("\n");
        if (qc.getPrevToken() != null) {
            sb.append(spaces);
            sb.append("prevToken: ").append(qc.getPrevToken().getToken()).append("\n");
        }
        if (qc.getNextToken() != null) {
            sb.append(spaces);
            sb.append("nextToken: ").append(qc.getNextToken().getToken()).append("\n");
        }
        if (qc.getTableName() != null) {
            sb.append(spaces);
            sb.append("tableName: ").append(qc.getTableName().getTableName()).append("\n");
        }
        sb.append(spaces);
        sb.append("startIndex: ").append(qc.getStartIndex()).append("\n");
        sb.append(spaces);
        sb.append("stopIndex: ").append(qc.getStopIndex()).append("\n");
        sb.append(spaces);
        sb.append("hasVariable: ").append(qc.getHasVariable()).append("\n");
           sb.append(spaces);
        sb.append("hasBracket: ").append(qc.getHasBracket()).append("\n");
           sb.append(spaces);
        sb.append("isVariableFirst: ").append(qc.getIsVariableFirst()).append("\n");
        sb.append(spaces);
        sb.append("variableNum: ").append(qc.getVariableNum()).append("\n");
        sb.append(spaces);
        sb.append("count: ").append(qc.getVariableCount()).append("\n");
        sb.append(spaces);
        sb.append("isTopLevel: ").append(qc.getIsTopLevel()).append("\n");
        sb.append(spaces);
        sb.append("isOr: ").append(qc.getIsor()).append("\n");
                
        if (qc.getChildren() == null || qc.getChildren().isEmpty()) {
            if (qc.getHasVariable()) {
                sb.append(spaces);
                sb.append("fieldName: ").append(qc.getFullFieldName()).append("\n");
                sb.append(spaces);
                sb.append("operateName: ").append(qc.getOperationName()).append("\n");
                sb.append(spaces);
                sb.append("variableName: ").append(qc.getVariableName()).append("\n");
                if (qc.getSecondName() != null) {
                    sb.append(spaces);
                    sb.append("secondName: ").append(qc.getSecondName()).append("\n");
                }
            }
        } else {

            qc.getChildren().stream().map((q) -> outputToString(q, spaces + "    ")).forEachOrdered((ss) -> {
                sb.append(ss);
            });
        }
        return sb.toString();
    }

    public Token getPrevToken() {
        return prevToken;
    }

    public void setPrevToken(Token prevToken) {
        this.prevToken = prevToken;
    }

    public String getSecondFieldName() {
        return secondFieldName;
    }

    public void setSecondFieldName(String secondFieldName) {
        this.secondFieldName = secondFieldName;
    }

    public Boolean getIsVariableFirst() {
        return isVariableFirst;
    }

    public void setIsVariableFirst(Boolean isVariableFirst) {
        this.isVariableFirst = isVariableFirst;
    }

    public Boolean getHasBracket() {
        return _hasBracket;
    }

    public void setHasBracket(Boolean hasBracket) {
        this._hasBracket = hasBracket;
    }
    private String replacement;
    private Token nextToken;
    private Token prevToken;
    /**
     * Starts true, so the walks that AND it over children can only clear it.
     */
    private boolean isJavaStyle = true;
    private SelectTableName tableName;

    public String getReplacement() {
        return replacement;
    }

    public void setReplacement(String replacement) {
        this.replacement = replacement;
    }

    @Override
    public QueryCondition make() {
        return new QueryCondition();
    }

    /**
     * Runs calculateExpression over this tree; the per-thread variableNames list must already be
     * set whenever a leaf links a variable.
     */
    public void calcVariables() throws SQLException {
        calculateExpression(this);
    }

    /**
     * Needs tokens, children and SQL text, and the first and last children must have tokens. It
     * compares this node's span with the span from the first child's first token to the last
     * child's last token, stores the trimmed text before and after into prefixCondition and
     * endCondition, and returns true if either side had extra text. If the node spans "(a = 1 OR b
     * = 2)" and the children span "a = 1" and "b = 2", the prefix is "(" and the end ")".
     */
    public boolean needAppendProfix() {
        if (getTokens() == null || getTokens().isEmpty()) {
            return false;
        }
        if (getChildren() == null || getChildren().isEmpty()) {
            return false;
        }
        if (getOriginalSQL() == null) {
            return false;
        }

        boolean ret = false;
        int num = getTokens().size() - 1;
        int tokenStartIndex = getTokens().get(0).getStartIndex();
        int tokenEndIndex = getTokens().get(num).getEndIndex();

        num = getChildren().size() - 1;
        List<Token> startChildTokens = getChildren().get(0).getTokens();
        List<Token> endChildTokens = getChildren().get(num).getTokens();
        int childStartIndex = startChildTokens.get(0).getStartIndex();
        num = endChildTokens.size() - 1;
        int childEndIndex = endChildTokens.get(num).getEndIndex();

        if (tokenStartIndex < childStartIndex) {
            setPrefixCondition(BaseHelpUtils.trimAll(getProfixString()));
            ret = true;
        }
        if (tokenEndIndex > childEndIndex) {
            setEndCondition(BaseHelpUtils.trimAll(getEndString()));
            ret = true;
        }
        return ret;
    }

    /**
     * Untrimmed text from this node's first token up to the first child's first token, or "" when
     * there is none or a required part is missing.
     */
    public String getProfixString() {
        if (getTokens() == null || getTokens().isEmpty()) {
            return "";
        }
        if (getChildren() == null || getChildren().isEmpty()) {
            return "";
        }
        if (getOriginalSQL() == null) {
            return "";
        }

        int tokenStartIndex = getTokens().get(0).getStartIndex();
        List<Token> startChildTokens = getChildren().get(0).getTokens();
        int childStartIndex = startChildTokens.get(0).getStartIndex();
        if (tokenStartIndex < childStartIndex) {
            return getOriginalSQL().substring(tokenStartIndex, childStartIndex);
        } else {
            return "";
        }
    }

    /**
     * Untrimmed text after the last child's last token through this node's last token; both ends
     * add 1 to the end index, treating it as the position of a token's last character.
     */
    public String getEndString() {

        if (getTokens() == null || getTokens().isEmpty()) {
            return "";
        }

        if (getChildren() == null || getChildren().isEmpty()) {
            return "";
        }

        if (getOriginalSQL() == null) {
            return "";
        }

        int num = getTokens().size() - 1;
        int tokenEndIndex = getTokens().get(num).getEndIndex();

        num = getChildren().size() - 1;
        List<Token> endChildTokens = getChildren().get(num).getTokens();

        num = endChildTokens.size() - 1;
        int childEndIndex = endChildTokens.get(num).getEndIndex();
        if (tokenEndIndex > childEndIndex) {
            return SQLProcessor.substring(getOriginalSQL(), childEndIndex + 1, tokenEndIndex + 1);
        } else {
            return "";
        }

    }

    public QueryCondition getParent() {
        return parent;
    }

    public void setParent(QueryCondition parent) {
        this.parent = parent;
    }

    public Boolean getIsor() {
        return isor;
    }

    public void setIsor(Boolean isor) {
        this.isor = isor;
    }

    public String getFullCondition() {
        return fullCondition;
    }

    public void setFullCondition(String fullCondition) {
        this.fullCondition = fullCondition;
    }

    public String getVariableName() {
        return variableName;
    }

    public void setVariableName(String variableName) {
        this.variableName = variableName;
    }

    public Boolean getIsAllChildNull() {
        return _isAllChildNull;
    }

    public void setIsAllChildNull(Boolean isAllChildNull) {
        this._isAllChildNull = isAllChildNull;
    }

    public String getNullReplacement() {
        return _nullReplacement;
    }

    public void setNullReplacement(String nullReplacement) {
        this._nullReplacement = nullReplacement;
    }

    public String getNormalReplacement() {
        return _normalReplacement;
    }

    public void setNormalReplacement(String normalReplacement) {
        this._normalReplacement = normalReplacement;
    }

    public Integer getStartIndex() {
        return _startIndex;
    }

    public void setStartIndex(Integer startIndex) {
        this._startIndex = startIndex;
    }

    public Integer getStopIndex() {
        return _stopIndex;
    }

    public void setStopIndex(Integer stopIndex) {
        this._stopIndex = stopIndex;
    }

    public int getChildCount() {
        return childCount;
    }

    public void setChildCount(int childCount) {
        this.childCount = childCount;
    }

    public List<QueryCondition> getChildren() {
        return children;
    }

    public void setChildren(List<QueryCondition> children) {
        this.children = children;
    }

    public String getPrefixCondition() {
        return prefixCondition;
    }

    public void setPrefixCondition(String prefixCondition) {
        this.prefixCondition = prefixCondition;
    }

    public String getEndCondition() {
        return endCondition;
    }

    public void setEndCondition(String endCondition) {
        this.endCondition = endCondition;
    }

    public int getConditionNo() {
        return conditionNo;
    }

    public void setConditionNo(int conditionNo) {
        this.conditionNo = conditionNo;
    }

    public SqlStatement getStatement() {
        return statement;
    }

    public void setStatement(SqlStatement statement) {
        this.statement = statement;
    }

    public String getOriginalSQL() {
        return originalSQL;
    }

    public void setOriginalSQL(String originalSQL) {
        this.originalSQL = originalSQL;
    }

    public ExpressionCondition getExpression() {
        return expression;
    }

    public void setExpression(ExpressionCondition expression) {
        this.expression = expression;
    }

    public SelectTableName getTableName() {
        return tableName;
    }

    public void setTableName(SelectTableName tableName) {
        this.tableName = tableName;
    }

    public boolean isJavaStyle() {
        return isJavaStyle;
    }

    public void setJavaStyle(boolean isJavaStyle) {
        this.isJavaStyle = isJavaStyle;
    }

    public Token getNextToken() {
        return nextToken;
    }

    public void setNextToken(Token nextToken) {
        this.nextToken = nextToken;
    }

    public static final String BETWEEN = "between";
    public static final String NOT = "not";

    public Boolean getIsBetween() {
        return isBetween;
    }

    public void setIsBetween(Boolean isBetween) {
        this.isBetween = isBetween;
    }

    public Boolean getIsNot() {
        return isNot;
    }

    public void setIsNot(Boolean isNot) {
        this.isNot = isNot;
    }

    public int getVariableType() {
        return variableType;
    }

    public void setVariableType(int variableType) {
        this.variableType = variableType;
    }

    public int getVariableCount() {
        return variableCount;
    }

    public void setVariableCount(int variableCount) {
        this.variableCount = variableCount;
    }

    public int getVariableNum() {
        return variableNum;
    }

    public void setVariableNum(int variableNum) {
        this.variableNum = variableNum;
    }

    public List<Token> getTokens() {
        return tokens;
    }

    public void setTokens(List<Token> tokens) {
        this.tokens = tokens;
    }
    /**
     * variableNum is the first number of this leaf's placeholder range and variableCount its
     * length, both set by calculateNum.
     */
    private Boolean isBetween = false;
    private Boolean isNot = false;
    private int variableType = 0;
    private int variableNum = 0;
    private int variableCount = 0;
    private ExpressionCondition expression;
    private String originalSQL;
    private SqlStatement statement;
    private List<Token> tokens = new ArrayList<>();

    @Override
    public String toJSONString() {
        StringBuilder sb = new StringBuilder();
        sb.append("\"conditionNo\":").append(conditionNo).append(",");
        sb.append("\"isTopLevel\":").append(isTopLevel).append(",");
        sb.append(__wrapString(0, "fullCondition", fullCondition));
        if (children != null && !children.isEmpty()) {
            sb.append(",");
            sb.append("\"children\":[");
            int count = 0;
            for (QueryCondition qc : children) {
                if (count++ > 0) {
                    sb.append(',');
                }
                sb.append(qc.toJSON());
            }
            sb.append("]");
        }
        return sb.toString();
    }

    @Override
    public void setDataFromMap(Map<String, Object> values) {
        Object val = values.get("isor");
        if (val != null) {
            setIsor(__getBoolean(val));
        }
        val = values.get("isTopLevel");
        if (val != null) {
            setIsTopLevel(__getBoolean(val));
        }
        val = values.get("hasVariable");
        if (val != null) {
            setHasVariable(__getBoolean(val));
        }

        val = values.get("isVariableFirst");
        if (val != null) {
            setIsVariableFirst(__getBoolean(val));
        }

        val = values.get("isBetween");
        if (val != null) {
            setIsBetween(__getBoolean(val));
        }
        val = values.get("isNot");
        if (val != null) {
            setIsNot(__getBoolean(val));
        }
        val = values.get("fullCondition");
        if (val != null) {
            setFullCondition(__getString(val));
        }
        val = values.get("variableName");
        if (val != null) {
            setVariableName(__getString(val));
        }
        val = values.get("secondName");
        if (val != null) {
            setSecondName(__getString(val));
        }
        val = values.get("nextToken");
        if (val != null) {
            Token t = new Token();
            t.setToken(__getString(val));
            // The next token is rebuilt from its text alone, with its type derived from that text.
            t.setTokenType(Token.getTokenType(t.getToken()));
            setNextToken(t);
        }
        val = values.get("previousToken");
        if (val != null) {
            Token t = new Token();
            // The previous token, read under the key "previousToken", must be a nested map; any
            // other value throws ClassCastException on this cast.
            t.setDataFromMap((Map<String, Object>) val);
            setPrevToken(t);
        }

        val = values.get("operationName");
        if (val != null) {
            setOperationName(__getString(val));
        }
        val = values.get("fullFieldName");
        if (val != null) {
            setFullFieldName(__getString(val));
        }
        val = values.get("secondFieldName");
        if (val != null) {
            setSecondFieldName(__getString(val));
        }
        val = values.get("nullReplacement");
        if (val != null) {
            setNullReplacement(__getString(val));
        }
        val = values.get("normalReplacement");
        if (val != null) {
            setNormalReplacement(__getString(val));
        }
        val = values.get("startIndex");
        if (val != null) {
            setStartIndex(__getInt(val));
        }
        val = values.get("stopIndex");
        if (val != null) {
            setStopIndex(__getInt(val));
        }
        val = values.get("variableNum");
        if (val != null) {
            setVariableNum(__getInt(val));
        }
        val = values.get("variableCount");
        if (val != null) {
            setVariableCount(__getInt(val));
        }
        val = values.get("isAllChildNull");
        if (val != null) {
            setIsAllChildNull(__getBoolean(val));
        }
        val = values.get("hasBracket");
        if (val != null) {
            setHasBracket(__getBoolean(val));
        }
        val = values.get("children");
        if (val != null) {
            // Children are rebuilt from the list value and each has its parent set to this node.
            setChildren(__getList(val, newInstance()));
            getChildren().forEach((c) -> {
                c.setParent(this);
            });
        }

    }

    @Override
    public String toString() {
        if (fullCondition == null) {
            return "";
        }
        return fullCondition;
    }

    public String getSecondName() {
        return secondName;
    }

    public void setSecondName(String secondName) {
        this.secondName = secondName;
    }

    public Boolean getIsTopLevel() {
        return isTopLevel;
    }

    public void setIsTopLevel(Boolean isTopLevel) {
        this.isTopLevel = isTopLevel;
    }

    public Boolean getHasVariable() {
        return hasVariable;
    }

    public void setHasVariable(Boolean hasVariable) {
        this.hasVariable = hasVariable;
    }

    public String getOperationName() {
        return operationName;
    }

    public void setOperationName(String operationName) {
        this.operationName = operationName;
    }

    public String getFullFieldName() {
        return fullFieldName;
    }

    public void setFullFieldName(String fullFieldName) {
        this.fullFieldName = fullFieldName;
    }
}
