package delicacy.common;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SQLProcessor {

    public static FunctionExpression parseFunction(String sql, List<Token> tokens, SqlStatement stmt, int level)
            throws SQLException {
        FunctionExpression res = new FunctionExpression();
        res.setFunctionLevel(level);
        res.setFunctionName(tokens.get(0).getToken());

        String functionName = res.getFunctionName();
        if (functionName.equalsIgnoreCase("if") || functionName.equalsIgnoreCase("count_if") || functionName.equalsIgnoreCase("iif")) {
            // the first parameter is a condition, the others are plain expressions
            List<Token> paramTokens = tokens.get(1).getChildren();
            List<List<Token>> params = splitByTokenType(paramTokens, 2);

            QueryCondition cd = new QueryCondition();
            cd.setStatement(stmt);
            cd.setOriginalSQL(sql);
            cd.setIsTopLevel(true);
            generateOrVariable(cd, sql, params.get(0));

            OperateNumber op = new OperateNumber();
            op.setOperateType(7);
            op.setCondition(cd);
            NormalExpression ne = new NormalExpression();
            ne.setPrimitiveOperate(op);

            res.getParameters().add(ne);
            for (int ii = 1; ii < params.size(); ii++) {
                List<Token> tt = params.get(ii);
                level++;
                ne = parseNormalExpression(sql, null, tt, stmt, level);
                res.getParameters().add(ne);
            }
        } else if (tokens.get(1).getTokenType() == 29) {
            NormalExpression ne = parseNormalExpression(sql, null, tokens.get(1), stmt, ++level);
            res.getParameters().add(ne);
        } else {
            List<Token> paramTokens = tokens.get(1).getChildren();

            int idx = indexOf(paramTokens, 113);
            Token nt = null;
            if (idx >= 0 && idx < paramTokens.size() - 1 && (nt = paramTokens.get(idx + 1)).getTokenType() == 3
                    && nt.getSubTokenType() == 3) {
                // everything from the key token on is kept as a single raw token
                List<Token> newParams = copyTokens(paramTokens, 0, idx - 1);

                nt = new Token();
                nt.setToken(copyString(sql, paramTokens.get(idx).getStartIndex(),
                        paramTokens.get(paramTokens.size() - 1).getEndIndex()));
                nt.setTokenType(78);

                nt.setStartIndex(paramTokens.get(idx).getStartIndex());
                nt.setEndIndex(paramTokens.get(paramTokens.size() - 1).getEndIndex());

                newParams.add(nt);

                NormalExpression ne = null;
                level++;
                ne = parseNormalExpression(sql, null, newParams, stmt, level);
                res.getParameters().add(ne);
            } else {
                List<List<Token>> params = splitByTokenType(paramTokens, 2);

                NormalExpression ne = null;
                for (List<Token> tt : params) {
                    level++;
                    ne = parseNormalExpression(sql, null, tt, stmt, level);
                    res.getParameters().add(ne);
                }
            }
        }

        if (tokens.size() > 2) {
            res.setOtherTokens(copyTokens(tokens, 2));
        }

        return res;
    }
    public static final int[] SQLSTARTTOKENS = new int[]{79, 72, 82, 84, 85, 74, 18, 55};

    public static final int[] UNIONTOKENS = new int[]{32, 69, 95};
    public static ThreadLocal<Boolean> ISJAVASTYLEVARIABLE = new ThreadLocal<Boolean>();

    public static NormalExpression parseNormalExpression(String sql, NormalExpression parentExpression, Token token, SqlStatement stmt, int level)
            throws SQLException {
        NormalExpression res = new NormalExpression();

        List<Token> tokens = new ArrayList<>();
        tokens.add(token);
        res.setTokens(tokens);

        OperateNumber op = null;

        switch (token.getTokenType()) {
            case 4: {
                op = new OperateNumber();
                op.setTokens(tokens);
                op.setStatement(stmt);

                int idx = token.getToken().indexOf('.');
                if (idx == -1) {
                    op.setFieldName(token.getToken());
                } else {
                    op.setFieldName(copyString(token.getToken(), idx + 1));
                    op.setAlias(copyString(token.getToken(), 0, idx - 1));
                }
                op.setOperateType(0);

                res.setPrimitiveOperate(op);
                break;
            }
            case 23:
            case 24:
            case 46:
            case 47:
            case 48: {
                op = new OperateNumber();
                op.setTokens(tokens);
                op.setStatement(stmt);
                op.setOperateType(3);

                res.setPrimitiveOperate(op);
                break;
            }
            case 9: {
                op = new OperateNumber();
                op.setTokens(tokens);
                op.setStatement(stmt);

                int current = QueryCondition.variableNo.get();
                op.setVariableNum(current);
                QueryCondition.variableNo.set(current + 1);

                op.setVariableName("?");
                op.setJavaVariable(true);
                ISJAVASTYLEVARIABLE.set(true);

                op.setOperateType(1);

                res.setPrimitiveOperate(op);
                break;
            }
            case 29: {
                res.setHasBracket(true);
                op = new OperateNumber();
                op.setTokens(tokens);
                op.setStatement(stmt);

                op.setOperateType(2);

                op.setSelectStatements(positionSelectStatement(sql, token.getChildren(), stmt));
                res.setPrimitiveOperate(op);
                break;
            }
            case 30: {
                res.setHasBracket(true);
                parseNormalExpression(sql, res, token.getChildren(), stmt, ++level);
                break;
            }
            case 36: {
                CaseStatement caseStmt = parseCaseStatement(sql, token, stmt);

                op = new OperateNumber();
                op.setTokens(tokens);
                op.setStatement(stmt);
                op.setOperateType(5);
                op.setCaseStatement(caseStmt);

                res.setPrimitiveOperate(op);
                break;
            }
            case 132: {
                IfStatement ifStmt = parseIfStatement(sql, token, stmt);

                op = new OperateNumber();
                op.setTokens(tokens);
                op.setStatement(stmt);
                op.setOperateType(8);
                op.setIfStatement(ifStmt);

                res.setPrimitiveOperate(op);
                break;
            }
            case 27: {
                break;
            }
            default: {
                op = new OperateNumber();
                op.setTokens(tokens);
                op.setStatement(stmt);
                op.setOperateType(6);

                res.setPrimitiveOperate(op);
                break;
            }
        }

        if (parentExpression != null) {
            parentExpression.getOperateNumbers().add(res);
            res.setParent(parentExpression);
        }

        return res;
    }

    public static Token findSubselect(Token tt) {
        if (tt.getTokenType() == 29) {
            return tt;
        }

        // unwrap brackets that hold a single child
        while (tt.getTokenType() == 30 && tt.getChildren() != null && tt.getChildren().size() == 1) {
            tt = tt.getChildren().get(0);
        }

        int idx = indexOf(tt.getChildren(), 32);
        if (idx > 0) {
            return tt;
        }

        if (tt.getChildren() != null && tt.getChildren().size() > 0
                && tt.getChildren().get(0).getTokenType() == 29) {
            return tt;
        }

        return null;
    }

    public static boolean isPreJoinName(int t) {
        return t == 14 || t == 16 || t == 15 || t == 68
                || t == 28 || t == 56 || t == 70;
    }

    public static boolean isPrepreJoinName(int t) {
        return t == 14 || t == 15 || t == 56;
    }

    public static void parseSubStatement(String sql, SelectTable st, Token tableToken, SqlStatement parent)
            throws SQLException {
        List<Token> tokens = tableToken.getChildren();

        int jidx = indexOf(tokens, new int[]{12, 133});
        if (jidx != -1 && !startsWith(tokens, new int[]{18, 55})) {
            st.setTableType(2);
            st.setChildTables(positionSelectTables(sql, tableToken.getChildren(), parent));
        } else {
            st.setTableType(1);
            st.setSubselect(positionSelectStatement(sql, tableToken.getChildren(), parent));
        }
    }

    public static List<SelectTable> positionSelectTables(String sql, List<Token> temp, SqlStatement parent)
            throws SQLException {
        int joinidx = indexOf(temp, new int[]{12, 133});
        int commaidx = indexOf(temp, 2);

        List<SelectTable> tabless = new ArrayList<>();
        if (joinidx > 0) { // select * from T1, T2 join T3 on T1.id=T3.id, T4 left join T5 on
            // T1.id=T5.id
            List<List<Token>> tableTokens = splitByTokenType(temp,
                    new int[]{12, 133}, true);

            SelectTable st = null;
            Token t = null;
            Token lastJoinType = null;
            List<Token> tableNameTokens = null;
            List<Token> nameTokens = null;
            Token firstToken = null;
            Token lastToken = null;
            Token lastLastToken = null;
            Token preToken = null;
            int commentIdx;
            int asidx;
            int onidx;
            int lastIndex;
            for (List<Token> tts : tableTokens) {
                st = new SelectTable();
                st.setStatement(parent);
                tabless.add(st);
                st.setJoinType(1);

                if (lastJoinType != null) {
                    st.setPreJoin(lastJoinType);
                }

                firstToken = tts.get(0);
                if (firstToken.getTokenType() == 12 || firstToken.getTokenType() == 133) {
                    st.setJoinToken(firstToken);
                    tts = copyTokens(tts, 1);
                }

                // trailing join type words belong to the next table
                lastIndex = tts.size() - 1;
                lastToken = tts.get(lastIndex);
                lastLastToken = lastIndex > 0 ? tts.get(lastIndex - 1) : null;
                if (isPreJoinName(lastToken == null ? -1 : lastToken.getTokenType())) {
                    if (isPrepreJoinName(lastLastToken == null ? -1 : lastLastToken.getTokenType())) {
                        // two-token join type
                        preToken = new Token();
                        preToken.setStartIndex(lastLastToken.getStartIndex());
                        preToken.setEndIndex(lastToken.getEndIndex());
                        preToken.setToken(copyString(sql, preToken.getStartIndex(), preToken.getEndIndex()));
                        preToken.setTokenType(lastToken.getTokenType());
                        lastJoinType = preToken;
                        tableNameTokens = copyTokens(tts, 0, lastIndex - 2);
                    } else {
                        lastJoinType = lastToken;
                        tableNameTokens = copyTokens(tts, 0, lastIndex - 1);
                    }
                } else {
                    tableNameTokens = tts;
                    lastJoinType = null;
                }

                onidx = indexOf(tableNameTokens, 11);
                if (onidx > 0) {
                    nameTokens = copyTokens(tableNameTokens, 0, onidx - 1);
                } else {
                    nameTokens = tableNameTokens;
                }

                commentIdx = indexOf(nameTokens, 106);
                if (commentIdx > 0) {
                    st.setNameComment(nameTokens.get(commentIdx));
                    nameTokens = copyTokens(nameTokens, 0, commentIdx - 1);
                }

                findOutTableAlias(st, nameTokens);

                if (st.isHasAs()) {
                    asidx = indexOf(nameTokens, 31);
                    nameTokens = copyTokens(nameTokens, 0, asidx - 1);
                } else {
                    if (st.getAliasToken() != null && !st.getAliasToken().isEmpty()) {
                        nameTokens = copyTokens(nameTokens, 0, nameTokens.size() - 2);
                    }
                }

                t = findSubselect(nameTokens.get(0));
                if (t != null) {
                    parseSubStatement(sql, st, t, parent);
                    if (nameTokens.size() > 1) {
                        st.setOtherTableTokens(copyTokens(nameTokens, 1));
                    }
                } else {
                    if (nameTokens.get(0).getTokenType() == 30) {
                        st.setTableType(2);
                        st.setChildTables(positionSelectTables(sql, nameTokens.get(0).getChildren(), parent));
                    } else {
                        st.setTableType(0);
                        findOutTableName(sql, st, nameTokens, parent);
                    }
                }
                st.setTokens(tts);

                if (onidx > 0) {
                    List<Token> conditions = copyTokens(tableNameTokens, onidx + 1);
                    if (conditions.isEmpty()) {
                        st.setOnconditions(null);
                        continue;
                    }
                    preToken = conditions.get(conditions.size() - 1);
                    if (isPreJoinName(preToken == null ? -1 : preToken.getTokenType())) {
                        conditions = copyTokens(conditions, 0, conditions.size() - 2);
                    }

                    QueryCondition cd = new QueryCondition();
                    cd.setStatement(parent);
                    cd.setOriginalSQL(sql);
                    cd.setIsTopLevel(true);
                    generateOrVariable(cd, sql, conditions);

                    st.setOnconditions(cd);
                }
            }
        } else if (commaidx > 0) { // select * from table1, table2
            List<List<Token>> tableTokens = splitByTokenType(temp, 2);

            SelectTable st = null;
            Token t = null;
            List<Token> tts = null;
            int commentIdx;
            int asidx;
            for (List<Token> tts1 : tableTokens) {
                tts = tts1;
                st = new SelectTable();
                tabless.add(st);
                st.setJoinType(0);

                commentIdx = indexOf(tts, 106);
                if (commentIdx > 0) {
                    st.setNameComment(tts.get(commentIdx));
                    tts = copyTokens(tts, 0, commentIdx - 1);
                }

                findOutTableAlias(st, tts);

                if (st.isHasAs()) {
                    asidx = indexOf(tts, 31);
                    tts = copyTokens(tts, 0, asidx - 1);
                } else {
                    if (st.getAliasToken() != null && !st.getAliasToken().isEmpty()) {
                        tts = copyTokens(tts, 0, tts.size() - 2);
                    }
                }

                t = findSubselect(tts.get(0));
                if (t != null) {
                    parseSubStatement(sql, st, t, parent);
                    if (tts.size() > 1) {
                        st.setOtherTableTokens(copyTokens(tts, 1));
                    }
                } else {
                    if (tts.get(0).getTokenType() == 30) {
                        st.setTableType(2);
                        st.setChildTables(positionSelectTables(sql, tts.get(0).getChildren(), parent));
                    } else {
                        st.setTableType(0);
                        findOutTableName(sql, st, tts, parent);
                    }
                }
                st.setTokens(tts);
            }
        } else {
            SelectTable st = new SelectTable();
            tabless.add(st);
            List<Token> nameTokens = null;
            int commentIdx;
            int asidx;

            if (temp.isEmpty()) {
                st.setTableName("");
                return tabless;
            }

            commentIdx = indexOf(temp, 106);
            if (commentIdx > 0) {
                st.setNameComment(temp.get(commentIdx));
                temp = copyTokens(temp, 0, commentIdx - 1);
            }

            nameTokens = temp;
            findOutTableAlias(st, nameTokens);

            if (st.isHasAs()) {
                asidx = indexOf(nameTokens, 31);
                nameTokens = copyTokens(nameTokens, 0, asidx - 1);
            } else {
                if (st.getAliasToken() != null && !st.getAliasToken().isEmpty()) {
                    nameTokens = copyTokens(nameTokens, 0, nameTokens.size() - 2);
                }
            }

            Token t = findSubselect(nameTokens.get(0));
            if (t != null) {
                parseSubStatement(sql, st, t, parent);
                if (nameTokens.size() > 1) {
                    st.setOtherTableTokens(copyTokens(nameTokens, 1));
                }
            } else {
                if (nameTokens.get(0).getTokenType() == 30) {
                    st.setTableType(2);
                    st.setChildTables(positionSelectTables(sql, nameTokens.get(0).getChildren(), parent));
                } else {
                    st.setTableType(0);
                    findOutTableName(sql, st, nameTokens, parent);
                }
            }
        }

        return tabless;
    }

    public static void findOutTableName(String sql, SelectTable st, List<Token> tokens, SqlStatement parent)
            throws SQLException {
        int len = tokens.size();
        int lastIndex = len - 1;
        if (st.isHasAs()) {
            int asidx = indexOf(tokens, 31);
            if (asidx > 0) {
                tokens = copyTokens(tokens, 0, asidx - 1);
            }

            if (tokens.size() > 1) {
                Token t = findSubselect(tokens.get(1));
                if (t != null) {
                    st.setSubselect(positionSelectStatement(sql, t.getChildren(), parent));
                    st.setTableNameToken(copyTokens(tokens, 0, 1));
                    st.setTableName(tokens.get(0).getToken());
                } else {
                    st.setTableNameToken(tokens);
                    st.setTableName(SelectStatement.concatTokenNames(st.getTableNameToken()));
                }
            } else {
                st.setTableNameToken(tokens);
                st.setTableName(SelectStatement.concatTokenNames(st.getTableNameToken()));
            }
        } else {
            if (tokens.size() > 1) {
                Token t = findSubselect(tokens.get(1));
                if (t != null) {
                    st.setSubselect(positionSelectStatement(sql, t.getChildren(), parent));
                    st.setTableNameToken(copyTokens(tokens, 0, 1));
                    st.setTableName(tokens.get(0).getToken());
                } else {
                    st.setTableNameToken(copyTokens(tokens, 0, lastIndex));
                    st.setTableName(SelectStatement.concatTokenNames(st.getTableNameToken()));
                }
            } else {
                st.setTableNameToken(copyTokens(tokens, 0, 0));
                st.setTableName(SelectStatement.concatTokenNames(st.getTableNameToken()));
            }
        }
    }

    public static boolean isAliasName(Token t) {
        if (t == null) {
            return false;
        }
        if (t.getTokenType() == 4) {
            return true;
        }
        if (t.getChildren() != null && !t.getChildren().isEmpty()) {
            return false;
        }
        return true;
    }

    public static void findOutTableAlias(SelectTable st, List<Token> tokens) {
        int asidx = indexOf(tokens, 31);
        if (asidx >= 0) {
            st.setAliasToken(copyTokens(tokens, asidx + 1));
            st.setAlias(SelectStatement.concatTokenNames(st.getAliasToken()));
            st.setHasAs(true);
        } else if (tokens.size() > 1 && isAliasName(tokens.get(tokens.size() - 1))) {
            st.setAliasToken(copyTokens(tokens, tokens.size() - 1));
            st.setAlias(SelectStatement.concatTokenNames(st.getAliasToken()));
        }
    }

    public static SqlStatement positionWithStatement(String sql, List<Token> tokens, SqlStatement parent)
            throws SQLException {
        if (tokens.size() < 4) {
            return null;
        }
        if (!startsWith(tokens, 55)) {
            return null;
        }

        SqlStatement sqlstmt = new SqlStatement();
        if (parent != null) {
            sqlstmt.setParent(parent);
            parent.getChildren().add(sqlstmt);
        }
        List<Token> commentTokens = null;
        List<Token> withTokens = null;

        // skip leading comments
        int iidx = 0;
        while (iidx < tokens.size() - 1 && tokens.get(iidx).getTokenType() == 106) {
            iidx++;
        }
        commentTokens = new ArrayList<Token>();
        if (iidx > 0) {
            commentTokens = copyTokens(tokens, 0, iidx - 1);
            tokens = copyTokens(tokens, iidx);
        }

        List<Integer> keyTokenPosition = findAllTypedIndexes(tokens, 1, SQLSTARTTOKENS);

        if (keyTokenPosition.isEmpty()) {
            int subidx = lastIndexOf(tokens, 29);
            if (subidx > 0) {
                int assidx = subidx - 1;
                while (assidx >= 0 && tokens.get(assidx).getTokenType() == 106) {
                    assidx--;
                }
                if (assidx >= 0 && tokens.get(assidx).getTokenType() != 31) {
                    keyTokenPosition.add(subidx);
                }
            }
        }

        WithStatement withStatement = new WithStatement();
        sqlstmt.setSelectType(1);

        sqlstmt.setWithStmt(withStatement);
        withStatement.setWithToken(tokens.get(0));
        withStatement.setOriginalSQL(sql);
        sqlstmt.setComments(commentTokens);

        List<WithDefinition> defined = new ArrayList<>();

        List<Token> ots;
        List<List<Token>> otherStmts = new ArrayList<>();
        int length = keyTokenPosition.size();
        for (int ii = 0; ii < length; ii++) {
            if (ii < length - 1) {
                ots = copyTokens(tokens, keyTokenPosition.get(ii), keyTokenPosition.get(ii + 1) - 1);
                if (indexOf(ots, UNIONTOKENS) > 0) {
                    ots = copyTokens(tokens, keyTokenPosition.get(ii));
                    otherStmts.add(ots);
                    break;
                }
                otherStmts.add(ots);
            } else {
                otherStmts.add(copyTokens(tokens, keyTokenPosition.get(ii)));
            }
        }
        withStatement.setOtherStatements(otherStmts);

        withTokens = keyTokenPosition.isEmpty() ? copyTokens(tokens, 1)
                : copyTokens(tokens, 1, keyTokenPosition.get(0) - 1);

        List<List<Token>> withdefined = splitByTokenType(withTokens, 2);
        List<Token> selectTokens = null;

        WithDefinition wd = null;
        int idx;
        int asIndex;
        Token fieldToken = null;
        List<Token> valuesTokens;
        List<List<Token>> valuesTTS;
        List<Token> child = null;
        int subidx;

        List<Token> tts = null;
        for (List<Token> tts0 : withdefined) {
            tts = tts0;
            wd = new WithDefinition();

            idx = 0;
            while (tts.get(idx).getTokenType() == 106) {
                wd.getPrefixTokens().add(tts.get(idx));
                idx++;
            }
            if (tts.get(idx).getTokenType() == 60) {
                wd.setRecursive(tts.get(idx));
                wd.setName(tts.get(idx + 1));
            } else {
                wd.setName(tts.get(idx));
            }
            asIndex = indexOf(tts, 31);

            subidx = indexOf(tts, asIndex + 1, new int[]{29, 30});
            if (subidx != -1) {
                child = tts.get(subidx).getChildren();
                if (child != null && !child.isEmpty()) {
                    if (startsWith(child, new int[]{18, 55})) {
                        wd.setSelects(positionSelectStatement(sql, child, sqlstmt));
                    } else if (startsWith(child, 81)) {
                        wd.setValuesToken(child.get(0));

                        valuesTokens = copyTokens(child, 1);
                        valuesTTS = splitByTokenType(valuesTokens, 2);
                        for (List<Token> tts1 : valuesTTS) {
                            wd.getValues().add(parseSelectFields(sql, tts1.get(0).getChildren(), sqlstmt));
                        }
                    } else {
                        wd.setOtherStatement(child);
                    }
                }
            }

            if (subidx != -1 && asIndex != -1 && subidx - asIndex > 1) {
                wd.setAliasTokens(copyTokens(tts, asIndex + 1, subidx - 1));
            } else if (subidx == -1 && asIndex != -1 && asIndex < tts.size() - 1) {
                wd.setAliasTokens(copyTokens(tts, asIndex + 1));
            }

            if (asIndex != -1) {
                fieldToken = tts.get(asIndex - 1);
                if (fieldToken.getTokenType() == 30) {
                    wd.setFields(parseSelectFields(sql, fieldToken.getChildren(), sqlstmt));
                }
                wd.setAsToken(tts.get(asIndex));
            }

            if (subidx != -1 && subidx < tts.size() - 1) {
                wd.setOtherTokens(copyTokens(tts, subidx + 1));
            }

            defined.add(wd);
        }
        withStatement.setDefinitions(defined);

        for (List<Token> tts0 : withStatement.getOtherStatements()) {
            if (tts0.get(0).getTokenType() != 18 && tts0.get(0).getTokenType() != 29) {
                withStatement.getStatements().add(tts0);
            } else {
                withStatement.getStatements().add(positionSelectStatement(sql, tts0, sqlstmt));
            }
        }
        return sqlstmt;
    }

}
