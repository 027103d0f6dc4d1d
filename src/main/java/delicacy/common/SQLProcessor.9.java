package delicacy.common;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SQLProcessor {
  public static final int[] SELECTTOKENS = new int[]{18, 55, 29};
  public static final int[] SQLSTARTTOKENS = new int[]{79, 72, 82, 84, 85, 74, 18, 55};
  public static final int[] UNIONTOKENS = new int[]{32, 69, 95};


  public static String copyString(String source, int startIndex) {
    return copyString(source, startIndex, Integer.MAX_VALUE);
  }

  public static String copyString(String source, int startIndex, int endIndex) {
    StringBuilder sb = new StringBuilder();
    int length = source == null ? 0 : source.length();

    if (length == 0) return sb.toString();
    if (startIndex == -1) return sb.toString();

    for (int i = startIndex; i < length && i <= endIndex; i++) {
      sb.append(source.charAt(i));
    }
    return sb.toString();
  }

  public static String formatSelectSQL(String sql, String spaces, boolean javaAliases, Object parameters) throws SQLException {
    SQLDescription desc = GetFromSQLCache(sql);
    Map<Integer, String> formattedSQLs = desc.getFormattedSQL();
    SqlStatement processedStatement = desc.getProcessedStatement();
    int hcp = calcHashCode(spaces, javaAliases, parameters);
    String formattedSQL = formattedSQLs.get(hcp);

    if (formattedSQL != null) {
      return formattedSQL;
    }

    if (processedStatement == null) {
      QueryCondition.variableNo.set(0);
      QueryCondition.variableNames.set(new ArrayList<>());
      processedStatement = positionSelectStatement(sql, desc.getProcessedTokens(), null);
      desc.setProcessedStatement(processedStatement);
    }

    desc.setJavaStyle(javaAliases);

    if (processedStatement == null) {
      return "";
    }

    processedStatement.setParameters(parameters);
    return SelectStatement.printSelectStatement(processedStatement, spaces, javaAliases, parameters);
  }


  public static List<Token> findAllTypedTokens(List<Token> tokens, int type) {
    List<Token> res = new ArrayList<>();

    for (Token t : tokens) {
      if (t.getTokenType() == type) {
        res.add(t);
      }
    }

    return res;
  }

  public static List<Integer> findAllTypedIndexes(List<Token> tokens, int type) {
    List<Integer> res = new ArrayList<Integer>();
    int idx = 0;

    for (Token t : tokens) {
      if (t.getTokenType() == type) {
        res.add(idx);
      }

      ++idx;
    }

    return res;
  }

  public static List<Integer> findAllTypedIndexes(List<Token> tokens, int[] type) {
    return findAllTypedIndexes(tokens, 0, type);
  }

  public static List<Integer> findAllTypedIndexes(List<Token> tokens, int startIndex, int[] type) {
    List<Integer> res = new ArrayList<Integer>();
    int idx = 0;

    for (Token t : tokens) {
      if (idx < startIndex) {
        ++idx;
        continue;
      }

      int i = t.getTokenType();

      for (int ii : type) {
        if (ii == i) {
          res.add(idx);
          break;
        }
      }

      ++idx;
    }

    return res;
  }

  public static String formatDeleteStatement(String sql, String spaces, boolean javaAliases, Object theValues, List<Token> tks) throws SQLException {
    StringBuilder sb = new StringBuilder();
    int fullidx = indexOf(tks, 19);
    int cidx = indexOf(tks, 13);

    if (cidx == -1) return sql;

    List<Token> nameTokens = copyTokens(tks, fullidx + 1, cidx - 1);
    List<Token> conditionTokens = copyTokens(tks, cidx + 1);

    sb.append("DELETE FROM ");
    sb.append(SelectStatement.concatTokenNames(nameTokens));
    sb.append("\nWHERE\n");

    QueryCondition cd = new QueryCondition();

    cd.setStatement(null);
    cd.setOriginalSQL(sql);
    cd.setIsTopLevel(true);
    generateOrVariable(cd, sql, conditionTokens);

    String cc = SelectStatement.printConditions(cd, "  ", javaAliases);

    sb.append("  ");
    sb.append(BaseHelpUtils.trimStart(cc));

    return sb.toString();
  }

  public static String formatUpdateStatement(String sql, String spaces, boolean javaAliases, Object theValues, List<Token> tks) throws SQLException {
    StringBuilder sb = new StringBuilder();
    int idx = indexOf(tks, 83);
    int whereidx = indexOf(tks, 13);
    int fromidx = indexOf(tks, 19);
    List<Token> nameTokens = copyTokens(tks, 1, idx - 1);
    List<Token> fieldTokens = fromidx != -1 ? copyTokens(tks, idx + 1, fromidx - 1)
        : whereidx == -1 ? copyTokens(tks, idx + 1) : copyTokens(tks, idx + 1, whereidx - 1);
    List<Token> fromTokens = fromidx != -1 ? (whereidx != -1 ? copyTokens(tks, fromidx + 1, whereidx - 1) :
        copyTokens(tks, fromidx + 1)) : null;
    List<Token> conditionTokens = whereidx == -1 ? null : copyTokens(tks, whereidx + 1);
    QueryCondition cd = null;

    if (conditionTokens != null) {
      cd = new QueryCondition();
      cd.setStatement(null);
      cd.setOriginalSQL(sql);
      cd.setIsTopLevel(true);
      generateOrVariable(cd, sql, conditionTokens);
    }

    sb.append("UPDATE ");

    List<SelectTable> tables = SQLProcessor.positionSelectTables(sql, nameTokens, null);

    sb.append(SelectStatement.printSelectTables(tables, spaces, javaAliases, null));
    sb.append(" SET\n");

    if (tks.get(idx + 1).getTokenType() == 30) {
      if (idx + 4 <= tks.size()) {
        fieldTokens = tks.get(idx + 1).getChildren();

        List<Token> valueTokens = tks.get(idx + 3).getChildren();

        sb.append("(\n");
        sb.append(SelectStatement.printFields(SQLProcessor.parseSelectFields(sql, fieldTokens, null), "", false));
        sb.append(") = (\n");
        sb.append(SelectStatement.printFields(SQLProcessor.parseSelectFields(sql, valueTokens, null), "", false));
        sb.append(")\n");
      } else {
        sb.append("(\n");
        fieldTokens = tks.get(idx + 1).getChildren();
        sb.append(SelectStatement.printFields(SQLProcessor.parseSelectFields(sql, fieldTokens, null), "", false));
        sb.append(")\n");
      }
    } else {
      List<SelectField> fields = SQLProcessor.parseSelectFields(sql, fieldTokens, null);

      sb.append(SelectStatement.printFields(fields, "", false));
    }

    if (fromidx != -1) {
      BaseHelpUtils.trimEndSpaces(sb);
      sb.append("\nFROM\n");

      List<SelectTable> selectTables = SQLProcessor.positionSelectTables(sql, fromTokens, null);

      sb.append(SelectStatement.printSelectTables(selectTables, spaces, javaAliases, null));
    }

    if (whereidx != -1) {
      sb.append("WHERE\n");

      String cc = SelectStatement.printConditions(cd, "  ", javaAliases);

      sb.append("  ");
      sb.append(BaseHelpUtils.trimStart(cc));
    }

    return sb.toString();
  }

  public static String getFormattedSQL(String sql, String spaces, boolean javaAliases, Object theValues, List<Token> tks) throws SQLException {
    SqlStatement stmt = GetFromSQLCache(sql).getProcessedStatement();

    if (stmt == null) {
      stmt = positionSelectStatement(sql, tks, null);
    }

    return SelectStatement.printSelectStatement(stmt, spaces, javaAliases, theValues);
  }

  public static String formatQueryStatement(String sql, String spaces, boolean javaAliases, Object theValues, List<Token> tks) throws SQLException {
    StringBuilder sb = new StringBuilder();

    if (SQLProcessor.startsWith(tks, 29) && SQLProcessor.indexOf(tks, UNIONTOKENS) == -1) {
      List<SelectTable> tables = SQLProcessor.positionSelectTables(sql, tks, null);

      sb.append(SelectStatement.printSelectTables(tables, spaces, javaAliases, theValues));
      return sb.toString();
    }

    List<Integer> indexes = findAllTypedIndexes(tks, SQLSTARTTOKENS);
    boolean foundOtherTokens = false;
    boolean allSelectStatement = true;

    if (indexes.size() == 0 || SQLProcessor.indexOf(tks, UNIONTOKENS) >= 0) {
      sb.append(getFormattedSQL(sql, spaces, javaAliases, theValues, tks));
      return sb.toString();
    }

    for (Integer iii : indexes) {
      int tt = tks.get(iii).getTokenType();

      if (tt != 18) {
        allSelectStatement = false;
      }

      if (tt != 55 && tt != 18) {
        foundOtherTokens = true;
        break;
      }
    }

    if (foundOtherTokens || allSelectStatement) {
      List<List<Token>> substmts = new ArrayList<List<Token>>();

      for (int ii = 0; ii < indexes.size(); ++ii) {
        if (ii < indexes.size() - 1) {
          substmts.add(SQLProcessor.copyTokens(tks, indexes.get(ii), indexes.get(ii + 1) - 1));
        } else {
          substmts.add(SQLProcessor.copyTokens(tks, indexes.get(ii)));
        }
      }

      String temp;
      int count = 0;

      temp = "";

      for (List<Token> tts : substmts) {
        if (count++ > 0) sb.append("\n");

        if (SQLProcessor.startsWith(tts, SELECTTOKENS)) {
          temp = copyString(sql, tts.get(0).getStartIndex(), tts.get(tts.size() - 1).getEndIndex());
          sb.append(getFormattedSQL(temp, spaces, javaAliases, theValues, tts));
        } else {
          sb.append(SelectStatement.concatTokenNames(tts));
        }
      }

      return sb.toString();
    } else {
      sb.append(getFormattedSQL(sql, spaces, javaAliases, theValues, tks));
      return sb.toString();
    }
  }

  public static String formatInsertStatement(String sql, String spaces, boolean javaAliases, Object theValues, List<Token> tks) throws SQLException {
    StringBuilder sb = new StringBuilder();
    int valueidx = SQLProcessor.indexOf(tks, 81);
    List<Token> tableNameTokens = null;
    int intoidx = SQLProcessor.indexOf(tks, new int[]{80, 102});
    int selectIdx = SQLProcessor.indexOf(tks, SELECTTOKENS);
    int colidx = SQLProcessor.indexOf(tks, 30);
    List<List<SelectField>> valuesList = null;
    List<SelectField> fields = null;
    int commaidx = -1;

    if (colidx != -1 && selectIdx != -1 && colidx > selectIdx) {
      colidx = -1;
    }

    if (colidx != -1 && valueidx != -1 && colidx > valueidx) {
      colidx = -1;
    }

    if (colidx != -1) {
      fields = SQLProcessor.parseSelectFields(sql, tks.get(colidx).getChildren(), null);
    }

    if (valueidx > 0 && valueidx + 1 <= tks.size() - 1 && tks.get(valueidx + 1).getTokenType() == 30) {
      valuesList = new ArrayList<List<SelectField>>();

      List<Token> value_Tokens = SQLProcessor.copyTokens(tks, valueidx + 1);

      commaidx = SQLProcessor.indexOf(value_Tokens, 2);

      if (commaidx == -1) {
        for (Token t : value_Tokens) {
          if (t.getTokenType() != 30) continue;

          valuesList.add(SQLProcessor.parseSelectFields(sql, t.getChildren(), null));
        }
      } else {
        List<List<Token>> valueTokens = SQLProcessor.splitByTokenType(tks, valueidx + 1, 2, false);

        for (List<Token> tts : valueTokens) {
          if (tts.get(0).getTokenType() != 30) continue;

          valuesList.add(SQLProcessor.parseSelectFields(sql, tts.get(0).getChildren(), null));
        }
      }
    }

    if (intoidx != -1) {
      if (colidx != -1) {
        tableNameTokens = SQLProcessor.copyTokens(tks, intoidx + 1, colidx - 1);
      } else if (valueidx != -1) {
        tableNameTokens = SQLProcessor.copyTokens(tks, intoidx + 1, valueidx - 1);
      } else if (selectIdx != -1) {
        tableNameTokens = SQLProcessor.copyTokens(tks, intoidx + 1, selectIdx - 1);
      }
    } else {
      tableNameTokens = null;
    }

    sb.append(spaces == null ? " " : spaces);
    sb.append("INSERT ");

    if (tableNameTokens != null) {
      sb.append(tks.get(intoidx).getToken());
      sb.append(" ");
      sb.append(SelectStatement.concatTokenNames(tableNameTokens));
    }

    if (fields != null) {
      sb.append("\n");
      sb.append(spaces == null ? " " : spaces);
      sb.append("(\n");
      sb.append(SelectStatement.printFields(fields, spaces == null ? " " : spaces, false));
      sb.append(spaces == null ? " " : spaces);
      sb.append(")\n");
    } else {
      sb.append(" ");
    }

    if (valueidx != -1) {
      sb.append(spaces == null ? " " : spaces);
      sb.append("VALUES\n");
    }

    if (valuesList != null) {
      int cc = 0;

      for (List<SelectField> ff : valuesList) {
        if (cc++ > 0) {
          if (commaidx != -1) {
            sb.append(spaces == null ? " " : spaces);
            sb.append(",");
          }

          sb.append("\n");
        }

        sb.append(spaces == null ? " " : spaces);
        sb.append("(\n");
        sb.append(SelectStatement.printFields(ff, spaces == null ? " " : spaces, false));
        sb.append(spaces == null ? " " : spaces);
        sb.append(")\n");
      }
    }

    if (selectIdx > 0) {
      if (sb.length() > 0 && sb.charAt(sb.length() - 1) != '\n')
        sb.append("\n");

      boolean iswith = tks.get(selectIdx).getTokenType() == 55;

      if (iswith && tks.get(selectIdx + 1).getTokenType() == 29) {
        int realidx = SQLProcessor.indexOf(tks, selectIdx + 2, new int[]{18, 29});

        sb.append(SelectStatement.concatTokenNames(SQLProcessor.copyTokens(tks, selectIdx, realidx - 1)));
        sb.append("\n");

        boolean issubquery = tks.get(realidx).getTokenType() == 29;

        if (issubquery) sb.append("(\n");

        int startIndex = tks.get(realidx).getStartIndex();
        String selectString = issubquery ? tks.get(realidx).getToken() : sql.substring(startIndex);

        sb.append(formatSelectSQL(selectString, issubquery ? spaces + "  " : spaces, javaAliases, theValues));

        if (issubquery) sb.append(")\n");
        if (issubquery && realidx < tks.size() - 1)
          sb.append(SelectStatement.concatTokenNames(SQLProcessor.copyTokens(tks, realidx + 1)));
      } else {
        boolean issubquery = tks.get(selectIdx).getTokenType() == 29;

        if (issubquery) sb.append("(\n");

        int startIndex = tks.get(selectIdx).getStartIndex();
        String selectString = issubquery ? tks.get(selectIdx).getToken() : sql.substring(startIndex);

        sb.append(formatSelectSQL(selectString, issubquery ? spaces + "  " : spaces, javaAliases, theValues));

        if (issubquery) sb.append(")\n");
        if (issubquery && selectIdx < tks.size() - 1)
          sb.append(SelectStatement.concatTokenNames(SQLProcessor.copyTokens(tks, selectIdx + 1)));
      }

      return sb.toString();
    }

    return sb.toString();
  }

  public static String formatMergeStatement(String sql, String spaces, boolean javaAliases, Object theValues, List<Token> tks) throws SQLException {
    int idx = -1;
    StringBuilder sb = new StringBuilder();
    int intoidx = SQLProcessor.indexOf(tks, 80);
    int usingidx = SQLProcessor.indexOf(tks, 97);
    int onidx = SQLProcessor.indexOf(tks, 11);
    List<Integer> whenidxes = findAllTypedIndexes(tks, 37);
    List<Integer> thenidxes = findAllTypedIndexes(tks, 40);
    List<Token> intoTableTokens = copyTokens(tks, intoidx + 1, usingidx - 1);
    List<Token> tableNameTokens = copyTokens(tks, usingidx + 1, onidx - 1);
    List<Token> conditionTokens = copyTokens(tks, onidx + 1, whenidxes.get(0) - 1);
    List<SelectTable> intoTables = SQLProcessor.positionSelectTables(sql, intoTableTokens, null);
    List<SelectTable> usingTables = SQLProcessor.positionSelectTables(sql, tableNameTokens, null);
    QueryCondition cd = null;

    sb.append("MERGE INTO ");
    sb.append(SelectStatement.printSelectTables(intoTables, spaces, javaAliases, theValues));
    sb.append("USING\n");
    sb.append(SelectStatement.printSelectTables(usingTables, spaces, javaAliases, theValues));
    sb.append("  ON");

    if (conditionTokens != null) {
      cd = new QueryCondition();
      cd.setStatement(null);
      cd.setOriginalSQL(sql);
      cd.setIsTopLevel(true);
      generateOrVariable(cd, sql, conditionTokens);
      sb.append(SelectStatement.printConditions(cd, "  ", javaAliases));
    }

    for (int i = 0; i < whenidxes.size(); ++i) {
      int whenidx = whenidxes.get(i);
      int thenidx = thenidxes.get(i);

      conditionTokens = copyTokens(tks, whenidx + 1, thenidx - 1);

      List<Token> actionTokens;

      if (i == whenidxes.size() - 1) {
        actionTokens = copyTokens(tks, thenidx + 1);
      } else {
        actionTokens = copyTokens(tks, thenidx + 1, whenidxes.get(i + 1) - 1);
      }

      cd = new QueryCondition();
      cd.setStatement(null);
      cd.setOriginalSQL(sql);
      cd.setIsTopLevel(true);
      generateOrVariable(cd, sql, conditionTokens);
      sb.append(" WHEN ");
      sb.append(SelectStatement.printConditions(cd, "  ", javaAliases));
      sb.append(" THEN ");

      if (startsWith(actionTokens, 82)) {
        sb.append(formatUpdateStatement(sql, spaces, javaAliases, theValues, actionTokens));
      } else {
        sb.append(formatInsertStatement(sql, spaces, javaAliases, theValues, actionTokens));
      }
    }

    return sb.toString();
  }

}
