package delicacy.common;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SQLProcessor {

  public static final int OPERATETOKENS[] = {66,
                                             3,
                                             105,
                                             54,
                                             107,
                                             103,
                                             8,
                                             65};
  public static final int ASTOKENS[] = {31,
                                        45};

  public static final int EXPRESSIONTOKENS[] = {27,
                                                30,
                                                36,
                                                29};

  public static ThreadLocal<Boolean> ISJAVASTYLEVARIABLE = new ThreadLocal<Boolean>();

  public static boolean hasAsLabel(List<Token> tks) {
    int opts[] = OPERATETOKENS;
    List<List<Token>> ops = splitByTokenTypes(tks, opts, false);
    List<Token> tt = ops.get(ops.size() - 1);
    int ty = tt.get(0).getTokenType();
    int len = tt.size();
    int lastToken = tks.get(tks.size() - 1).getTokenType();
    // a trailing token is a label unless it is one of these token types
    switch (ty) {
      case 4:
      case 23:
      case 24:
      case 29:
      case 30:
      case 36:
      case 46:
      case 47:
      case 48:
        if (len == 2) {
          if (lastToken != 51
              && lastToken != 50
              && lastToken != 71) {
            return true;
          } else {
            return false;
          }
        }
        break;
      case 27:
        if (len == 3) {
          if (lastToken != 51
              && lastToken != 50
              && lastToken != 71) {
            return true;
          } else {
            return false;
          }
        }
        break;
    }
    return false;
  }

  public static List<SelectField> parseSelectFields(String sql,
                                                    List<Token> temp,
                                                    SqlStatement parent) throws SQLException {

    List<List<Token>> fieldTokens = splitByTokenType(temp, 2);
    List<SelectField> res = new ArrayList<SelectField>();
    SelectField prevField = null;
    int idx = 0;
    for (List<Token> ff : fieldTokens) {
      SelectField sf = new SelectField();
      if (startsWith(ff, 106)) {
        if (prevField != null) {
          prevField.setComment(ff.get(0));
        } else {
          sf.setPrevComment(ff.get(0));
        }
        ff = copyTokens(ff, 1);
      }
      if (endsWith(ff, 106)) {
        sf.setComment(ff.get(ff.size() - 1));
        ff = copyTokens(ff, 0, ff.size() - 2);
      }
      if (ff.size() == 0) {
        continue;
      }
      prevField = sf;
      sf.setOriginalField(copyString(sql,
                                     ff.get(0).getStartIndex(),
                                     ff.get(ff.size() - 1).getEndIndex()
                                     ));
      List<Token> ftks = preprocessFieldTokens(ff);
      Token firstToken = ftks.get(0);
      //distinct(content)
      if (firstToken.getTokenType() == 136) {
        //DISTINCT (
        firstToken = ftks.get(2);
        sf.setHasDistinct(true);
        sf.setDistinctTokens(copyTokens(ftks, 0, 1));
        ftks = copyTokens(ftks, 2);
      }
      //select distinct col1, col2 from ...
      if (firstToken.getTokenType() == 64) {
        firstToken = ftks.get(1);
        sf.setHasDistinct(true);
        sf.setDistinctTokens(copyTokens(ftks, 0, 0));
        ftks = copyTokens(ftks, 1);
      }
      int len = ftks.size();
      if (len >= 3 && (idx = indexOf(ftks, 31)) > 0) {
        sf.setHasAsToken(true);
        sf.setHasAs(true);
        sf.setAsToken(copyTokens(ftks, idx + 1));
        sf.setLabelName(SelectStatement.concatTokenNames(sf.getAsToken()));
        ftks = copyTokens(ftks, 0, idx - 1);
      } else if (len > 1 && hasAsLabel(ftks)) {
        List<Token> lastToken = copyTokens(ftks, len - 1);
        sf.setHasAs(true);
        sf.setNeedToPrintAs(false);
        sf.setAsToken(lastToken);
        sf.setLabelName(SelectStatement.concatTokenNames(sf.getAsToken()));
        ftks = copyTokens(ftks, 0, len - 2);
      }
      firstToken = ftks.get(0);
      sf.setTokens(ftks);
      idx = indexOf(ftks, OPERATETOKENS);
      switch (firstToken.getTokenType()) {
        case 36:
          if (idx == -1) {
            sf.setFieldType(1);
            sf.setCaseStatement(parseCaseStatement(sql, firstToken, parent));
            if (ftks.size() > 1) {
              sf.setOtherTokens(copyTokens(ftks, 1));
            }
          } else {
            sf.setFieldType(5);
            sf.setExpression(parseNormalExpression(sql,
                                                   null, ftks, parent, 0));
          }
          break;
        case 132:
          if (idx == -1) {
            sf.setFieldType(7);
            sf.setIfstmt(parseIfStatement(sql, firstToken, parent));
            if (ftks.size() > 1) {
              sf.setOtherTokens(copyTokens(ftks, 1));
            }
          } else {
            sf.setFieldType(5);
            sf.setExpression(parseNormalExpression(sql,
                                                   null, ftks, parent, 0));
          }
          break;
        case 27:
          if (idx == -1) {
            sf.setFieldType(3);
            sf.setFunctionExpression(parseFunction(sql, ftks, parent, 0));
          } else {
            sf.setFieldType(5);
            sf.setExpression(parseNormalExpression(sql,
                                                   null, ftks, parent, 0));

          }
          break;
        case 4:
          if (ftks.size() == 1) {
            sf.setFieldType(0);
          } else if (idx == -1) {
            sf.setFieldType(4);
          } else {
            sf.setFieldType(6);
            sf.setExpression(parseNormalExpression(sql,
                                                   null, ftks, parent, 0));
          }
          break;
        case 29:
          if (idx == -1) {
            sf.setFieldType(2);
            List<Token> ll = new ArrayList<Token>();
            ll.add(firstToken);
            sf.setStatement(positionSelectStatement(sql, ll, parent));
            if (ftks.size() > 1) {
              sf.setOtherTokens(copyTokens(ftks, 1));
            }
          } else {
            sf.setFieldType(5);
            sf.setExpression(parseNormalExpression(sql,
                                                   null, ftks, parent, 0));
          }
          break;
        case 30:
          if (idx == -1) {
            sf.setFieldType(5);
            sf.setExpression(parseNormalExpression(sql,
                                                   null, ftks.get(0), parent, 0));
            if (ftks.size() > 1) {
              sf.setOtherTokens(copyTokens(ftks, 1));
            }
          } else {
            sf.setFieldType(5);
            sf.setExpression(parseNormalExpression(sql,
                                                   null, ftks, parent, 0));
          }
          break;
        default:
          if (idx == -1
              || ftks.get(0).getToken().equals("*")) {
            sf.setFieldType(4);
          } else {
            sf.setFieldType(6);
            sf.setExpression(parseNormalExpression(sql,
                                                   null, ftks, parent, 0));
          }
          break;
      }
      res.add(sf);

    }

    return res;
  }

  public static boolean containsAll(List<Token> tks, int tts[]) {
    boolean btts[] = new boolean[tts.length];
    for (int i = 0; i < tts.length; i++) {
      btts[i] = false;
    }
    for (int i = 0; i < tks.size(); i++) {
      int tkt = tks.get(i).getTokenType();
      for (int j = 0; j < tts.length; j++) {
        if (tkt == tts[j]) {
          btts[j] = true;
        }
      }
    }
    for (int i = 0; i < tts.length; i++) {
      if (!btts[i]) {
        return false;
      }
    }
    return true;
  }

  public static CaseStatement parseCaseStatement(String sql,
                                                 Token token,
                                                 SqlStatement parent) throws
      SQLException {
    List<Token> tokens = token.getChildren();
    if (tokens == null || tokens.isEmpty()) {
      throw new SQLException(
          "There are errors with CASE statement, may be lost END.");
    }
    Token firstToken = tokens.get(0);
    Token lastToken = tokens.get(tokens.size() - 1);
    CaseStatement res = new CaseStatement();
    res.setCaseToken(firstToken);
    res.setEndToken(lastToken);
    res.setTokens(tokens);
    res.setStatement(parent);
    int whenTokenIdx = indexOf(tokens, 37);
    if (whenTokenIdx > 1) {
      res.setFieldName(parseNormalExpression(sql,
                                             null,
                                             copyTokens(tokens,
                                                        1, whenTokenIdx - 1),
                                             parent, 0));
    }
    List<Token> whenstmts = copyTokens(tokens, whenTokenIdx , tokens.size() - 2);
    List<List<Token>> whenTokens = splitByTokenType(whenstmts,
        37, true);
    List<WhenStatement> wss = new ArrayList<WhenStatement>();
    for (List<Token> tt : whenTokens) {
      WhenStatement sstmt = new WhenStatement();
      sstmt.setTokens(tt);
      sstmt.setStatement(parent);
      whenTokenIdx = indexOf(tt, 37);
      int thenTokenIdx = indexOf(tt, 40);
      int elseTokenIdx = indexOf(tt, 39);
      sstmt.setThenToken(tt.get(thenTokenIdx));
      List<Token> conditions = copyTokens(tt, whenTokenIdx + 1, thenTokenIdx - 1);
      QueryCondition cd = new QueryCondition();
      cd.setStatement(parent);
      cd.setOriginalSQL(sql);
      cd.setIsTopLevel(true);
      generateOrVariable(cd, sql, conditions);
      sstmt.setWhencondition(cd);
      sstmt.setWhenToken(tt.get(whenTokenIdx));
      NormalExpression ne = new NormalExpression();
      if (elseTokenIdx == -1) {
        List<Token> thenTokens = copyTokens(tt, thenTokenIdx + 1);
        ne = parseNormalExpression(sql, null, thenTokens, parent, 0);
        sstmt.setThenResult(ne);
      } else {
        sstmt.setElseToken(tt.get(elseTokenIdx));
        List<Token> thenTokens = copyTokens(tt, thenTokenIdx + 1,
                                            elseTokenIdx - 1);
        ne = parseNormalExpression(sql, null, thenTokens, parent, 0);
        sstmt.setThenResult(ne);
        thenTokens = copyTokens(tt, elseTokenIdx + 1);
        ne =
            parseNormalExpression(sql,
                                  null, thenTokens, parent, 0);
        sstmt.setElseValue(ne);
      }
      wss.add(sstmt);
    }

    res.setWhens(wss);
    return res;
  }

  public static IfStatement parseIfStatement(String sql,
                                             Token token,
                                             SqlStatement parent) throws
      SQLException {
    List<Token> tokens = token.getChildren();
    if (tokens == null || tokens.isEmpty()) {
      throw new SQLException(
          "There are errors with CASE statement, may be lost END.");
    }
    IfStatement res = new IfStatement();
    res.setStatement(parent);
    int whenTokenIdx = indexOf(tokens, 40);
    int elseTokenIdx = indexOf(tokens, 39);
    List<Token> conditionTokens = copyTokens(tokens, 1, whenTokenIdx - 1);
    List<Token> thenTokens =
        elseTokenIdx == -1 ?
        copyTokens(tokens, whenTokenIdx + 1, tokens.size() - 2) :
        copyTokens(tokens, whenTokenIdx + 1, elseTokenIdx - 1);
    QueryCondition cd = new QueryCondition();
    cd.setStatement(parent);
    cd.setOriginalSQL(sql);
    cd.setIsTopLevel(true);
    generateOrVariable(cd, sql, conditionTokens);
    res.setIfcondition(cd);
    res.setThenExpression(parseNormalExpression(sql,
                                                null, thenTokens, parent, 0));
    if (elseTokenIdx != -1) {
      List<Token> elseTokens = copyTokens(tokens,
                                          elseTokenIdx + 1, tokens.size() - 2);
      res.setElseExpression(parseNormalExpression(sql,
                                                  null, elseTokens,
                                                  parent, 0));
    }

    return res;
  }

  public static boolean isOperateToken(Token t) {
    int tt = t.getTokenType();
    int opts[] = OPERATETOKENS;
    for (int ii : opts) {
      if (tt == ii) {
        return true;
      }
    }
    return false;
  }

  public static void addToParent(NormalExpression parentExpression,
                                 NormalExpression current) {
    if (parentExpression == null) {
      return;
    } else {
      parentExpression.getOperateNumbers().add(current);
      current.setParent(parentExpression);
    }

  }

  public static NormalExpression parseNormalExpression(String sql,
                                                       NormalExpression
                                                       parentExpression,
                                                       List<Token> tokens,
                                                       SqlStatement stmt,
                                                       int level) throws
      SQLException {

    int opts[] = OPERATETOKENS;
    List<List<Token>> ops = splitByTokenTypes(tokens, opts, true);
    NormalExpression res = new NormalExpression();
    if (ops.size() == 1) {
      List<Token> oos = ops.get(0);
      Token firstToken = oos.get(0);
      if (oos.size() == 1) {
        return parseNormalExpression(sql, parentExpression, oos.get(0),
                                     stmt, ++level);
      } else if (firstToken.getTokenType() == 27) {
        int idx = indexOf(oos, ASTOKENS);
        if (idx >= 0) {
          res.setAsToken(oos.get(idx));
          res.setAliasToken(copyTokens(oos, idx + 1));
          oos = copyTokens(oos, 0, idx - 1);
        }
        OperateNumber op = new OperateNumber();
        op.setStatement(stmt);
        op.setOperateType(4);
        ++level;
        op.setFunction(parseFunction(sql, oos, stmt, level));
        res.setPrimitiveOperate(op);
        addToParent(parentExpression, res);
        return res;
      } else if (firstToken.getTokenType() == 9) {
        OperateNumber op = new OperateNumber();
        op.setStatement(stmt);
        op.setOperateType(1);
        op.setTokens(oos);
        int current = QueryCondition.variableNo.get();
        //variable
        op.setVariableNum(current);
        QueryCondition.variableNo.set(current + 1);
        VariableName vn = new VariableName();
        List<VariableName> vns = QueryCondition.variableNames.get();
        if (vns.size() <= op.getVariableNum()) {
          vns.add(vn);
        } else {
          vns.set(op.getVariableNum(), vn);
        }
        if (oos.size() > 1) {
          op.setVariableName(oos.get(1).getToken());
          vn.setVariableName(op.getVariableName());
        } else {
          //JAVA style variable @?
          op.setVariableName("?");
          op.setJavaVariable(true);
          ISJAVASTYLEVARIABLE.set(true);
        }
        res.setPrimitiveOperate(op);
        addToParent(parentExpression, res);
        return res;
      } else {
        int idx = indexOf(oos, ASTOKENS);
        if (idx >= 0) {
          parseNormalExpression(sql, res,
                                copyTokens(oos, 0, idx - 1), stmt, ++level);
          res.setAsToken(oos.get(idx));
          res.setAliasToken(copyTokens(oos, idx + 1));
          addToParent(parentExpression, res);

        } else {
          int fidx = indexOf(oos, EXPRESSIONTOKENS);
          if (fidx >= 0) {
            for (int i = 0; i < oos.size(); i++) {
              Token oot = oos.get(i);
              switch (oot.getTokenType()) {
                case 27: {
                  List<Token> ftokens = copyTokens(oos, i, i + 1);
                  parseNormalExpression(sql, res, ftokens, stmt, level++);
                  i++;
                  break;
                }
                default:
                  parseNormalExpression(sql, res, oot, stmt, level++);
                  break;
              }

            }
          } else {
            OperateNumber op = new OperateNumber();
            op.setOperateType(6);
            op.setTokens(oos);
            op.setStatement(stmt);
            res.setPrimitiveOperate(op);
          }
          addToParent(parentExpression, res);
        }

      }

      return res;
    }

    for (List<Token> tt : ops) {
      if (tt.size() == 1) {
        parseNormalExpression(sql, res, tt.get(0), stmt, ++level);
      } else {
        Token first = tt.get(0);
        if (isOperateToken(first)) {
          if (tt.size() == 2) {
            NormalExpression ne = parseNormalExpression(sql, res, tt.get(1),
                stmt,
                ++level);
            ne.setOperator(first);
          } else if (tt.get(1).getTokenType() == 27) {
            List<Token> tt0 = copyTokens(tt, 1);
            NormalExpression ne = new NormalExpression();
            int idx = indexOf(tt0, ASTOKENS);
            if (idx >= 0) {
              ne.setAsToken(tt0.get(idx));
              ne.setAliasToken(copyTokens(tt0, idx + 1));
              tt0 = copyTokens(tt0, 0, idx - 1);
            }
            OperateNumber op = new OperateNumber();
            op.setOperateType(4);
            ++level;
            op.setFunction(parseFunction(sql, tt0, stmt, level));
            ne.setPrimitiveOperate(op);
            op.setStatement(stmt);
            ne.setOperator(first);
            res.getOperateNumbers().add(ne);
            ne.setParent(res);
          } else if (tt.get(1).getTokenType() == 9) {
            NormalExpression ne = new NormalExpression();
            OperateNumber op = new OperateNumber();
            op.setStatement(stmt);
            op.setOperateType(1);
            List<Token> optokens = copyTokens(tt, 1);
            op.setTokens(optokens);
            int current = QueryCondition.variableNo.get();
            //variable
            op.setVariableNum(current);
            QueryCondition.variableNo.set(current + 1);
            VariableName vn = new VariableName();
            List<VariableName> vns = QueryCondition.variableNames.get();
            if (vns.size() <= op.getVariableNum()) {
              vns.add(vn);
            } else {
              vns.set(op.getVariableNum(), vn);
            }
            if (optokens.size() > 1) {
              op.setVariableName(optokens.get(1).getToken());
              vn.setVariableName(op.getVariableName());
            } else {
              //JAVA style variable @?
              op.setVariableName("?");
              op.setJavaVariable(true);
              ISJAVASTYLEVARIABLE.set(true);
            }
            ne.setOperator(first);
            ne.setPrimitiveOperate(op);
            res.getOperateNumbers().add(ne);
          } else {
            NormalExpression ne = new NormalExpression();
            int idx = indexOf(tt, ASTOKENS);
            if (idx >= 0) {
              parseNormalExpression(sql, ne,
                                    copyTokens(tt, 1, idx - 1), stmt, ++level);
              ne.setAsToken(tt.get(idx));
              ne.setAliasToken(copyTokens(tt, idx + 1));
              ne.setOperator(first);
            } else {
              OperateNumber op = new OperateNumber();
              op.setOperateType(6);
              op.setTokens(copyTokens(tt, 1));
              ne.setPrimitiveOperate(op);
              op.setStatement(stmt);
              ne.setOperator(first);
            }

            res.getOperateNumbers().add(ne);
            ne.setParent(res);
          }
        } else {
          if (first.getTokenType() == 27) {
            if (tt.size() > 2) {
              level++;
              parseNormalExpression(sql, res, tt, stmt,
                                    level);
            } else {
              List<Token> tt0 = copyTokens(tt, 0);
              NormalExpression ne = new NormalExpression();
              int idx = indexOf(tt0, ASTOKENS);
              if (idx >= 0) {
                ne.setAsToken(tt0.get(idx));
                ne.setAliasToken(copyTokens(tt0, idx + 1));
                tt0 = copyTokens(tt0, 0, idx - 1);
              }
              OperateNumber op = new OperateNumber();
              op.setOperateType(4);
              ++level;
              op.setFunction(parseFunction(sql, tt0, stmt, level));
              ne.setPrimitiveOperate(op);
              op.setStatement(stmt);
              res.getOperateNumbers().add(ne);
              ne.setParent(res);
            }
          } else if (first.getTokenType() == 9) {
            NormalExpression ne = new NormalExpression();
            OperateNumber op = new OperateNumber();
            op.setStatement(stmt);
            op.setOperateType(1);
            List<Token> optokens = tt;
            op.setTokens(optokens);
            int current = QueryCondition.variableNo.get();
            //variable
            op.setVariableNum(current);
            QueryCondition.variableNo.set(current + 1);
            VariableName vn = new VariableName();
            List<VariableName> vns = QueryCondition.variableNames.get();
            if (vns.size() <= op.getVariableNum()) {
              vns.add(vn);
            } else {
              vns.set(op.getVariableNum(), vn);
            }
            if (optokens.size() > 1) {
              op.setVariableName(optokens.get(1).getToken());
              vn.setVariableName(op.getVariableName());
            } else {
              //JAVA style variable @?
              op.setVariableName("?");
              op.setJavaVariable(true);
              ISJAVASTYLEVARIABLE.set(true);
            }
            ne.setPrimitiveOperate(op);
            res.getOperateNumbers().add(ne);
            ne.setParent(res);
          } else {
            NormalExpression ne = new NormalExpression();
            int idx = indexOf(tt, ASTOKENS);
            if (idx >= 0) {
              parseNormalExpression(sql, ne,
                                    copyTokens(tt, 0, idx - 1), stmt, ++level);
              ne.setAsToken(tt.get(idx));
              ne.setAliasToken(copyTokens(tt, idx + 1));
            } else {
              int fidx = indexOf(tt, EXPRESSIONTOKENS);
              if (fidx >= 0) {
                for (int i = 0; i < tt.size(); i++) {
                  Token oot = tt.get(i);
                  switch (oot.getTokenType()) {
                    case 27: {
                      List<Token> ftokens = copyTokens(tt, i, i + 1);
                      parseNormalExpression(sql, ne, ftokens, stmt, level++);
                      i++;
                      break;
                    }
                    default:
                      parseNormalExpression(sql, ne, oot, stmt, level++);
                      break;
                  }

                }
              } else {
                OperateNumber op = new OperateNumber();
                op.setOperateType(6);
                op.setTokens(tt);
                op.setStatement(stmt);
                ne.setPrimitiveOperate(op);
              }

            }

            res.getOperateNumbers().add(ne);
            ne.setParent(res);
          }

        }

      }
    }
    addToParent(parentExpression, res);
    return res;
  }
}
