package delicacy.common;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SQLProcessor
{
  public final static int[] SELECTTOKENS = {
      18, 55, 29
  };

  public static String formatCreateStatement(String sql, String spaces, boolean javaStyle, Object m, List<Token> tks) throws SQLException
  {
    int idx = -1;
    Token tableToken = null;
    List<Token> tableNameTokens = null;
    List<SelectField> fields = null;
    StringBuilder sb = new StringBuilder();
    //check is function create
    int tableidx = indexOf(tks, new int[] { 73, 99 });
    if (startsAllWith(tks, 1, new int[] { 6, 86, 89 }))
    {
      List<SelectField> args = null, tableFields = null;
      int returnqueryidx = indexAllOf(tks, new int[] { 87, 88 });
      int returnstableidx = indexAllOf(tks, new int[] { 90, 73 });
      int firstsubexpression = indexOf(tks, 30);
      int functionidx = indexOf(tks, 89);
      List<Token> functionNameTokens = copyTokens(tks, functionidx + 1,
          firstsubexpression - 1);
      if (firstsubexpression != -1)
      {
        args = SQLProcessor.parseSelectFields(sql,
            tks.get(firstsubexpression).getChildren(), null);
      }
      if (returnstableidx != -1)
      {
        tableFields = SQLProcessor
            .parseSelectFields(sql, tks.get(returnstableidx + 2).getChildren(), null);
      }
      sb.append("CREATE OR REPLACE FUNCTION ");
      sb.append(SelectStatement.concatTokenNames(functionNameTokens));
      if (args != null && !args.isEmpty())
      {
        sb.append("\n(\n");
        sb.append(SelectStatement.printFields(args, "", false));
        sb.append(")\n");
      }
      else
      {
        sb.append("()\n");
      }
      if (returnstableidx != -1)
      {
        sb.append("RETURNS TABLE (\n");
        sb.append(SelectStatement.printFields(tableFields, "", false));
        sb.append(")\n");
      }
      int startIndex = returnstableidx != -1 ? returnstableidx + 3
          : firstsubexpression + 1;
      if (returnqueryidx != -1)
      {
        List<Token> otherTokens = copyTokens(tks, startIndex, returnqueryidx - 1);
        sb.append(SelectStatement.concatTokenNames(otherTokens));
        sb.append("\nRETURN QUERY\n");
        sb.append(SQLProcessor.formatQueryStatement(sql, spaces, javaStyle, m,
            copyTokens(tks, returnqueryidx + 2)));
      }
      else
      {
        List<Token> otherTokens = copyTokens(tks, startIndex + 1);
        sb.append(SelectStatement.concatTokenNames(otherTokens));
      }
      return sb.toString();
    }
    else if (tableidx >= 1)
    {
      tableToken = tks.get(tableidx);
      tableNameTokens = null;
      fields = null;
      int columnidx = indexOf(tks, 30);
      idx = indexOf(tks, 31);
      int selidx = indexOf(tks, new int[] { 18, 55, 29 });
      if ((idx > 0 && columnidx > 0 && idx > columnidx)
          || (idx == -1 && columnidx > 0))
      {
        tableNameTokens = copyTokens(tks, tableidx + 1, columnidx - 1);
        fields = SQLProcessor.parseSelectFields(sql, tks.get(columnidx).getChildren(),
            null);
      }
      else
      {
        tableNameTokens = copyTokens(tks, tableidx + 1, idx - 1);
      }
      if (tableidx == 1)
      {
        sb.append("CREATE ");
        sb.append(tableToken.getToken());
        sb.append(" ");
      }
      else
      {
        sb.append("CREATE ");
        if (tableidx >= 2)
          sb.append(SelectStatement.concatTokenNames(copyTokens(tks, 1, tableidx - 1)));
        sb.append(" ");
        sb.append(tableToken.getToken());
        sb.append(" ");
      }
      sb.append(SelectStatement.concatTokenNames(tableNameTokens));
      if (fields != null)
      {
        sb.append("\n(\n");
        sb.append(SelectStatement.printFields(fields, "", false));
        sb.append(")\n");
      }
      if (idx != -1 && idx < tks.size() - 1 && startsWith(tks, idx + 1, SELECTTOKENS))
      {
        sb.append(" AS\n");
        if (startsWith(tks, idx + 1, SELECTTOKENS))
        {
          sb.append(SQLProcessor.formatQueryStatement(sql, spaces, javaStyle, m,
              copyTokens(tks, idx + 1)));
        }
        else
        {
          sb.append(sql.substring(tks.get(idx + 1).getStartIndex()));
        }

      }
      else
      {
        List<Token> otherTokens = copyTokens(tks, columnidx + 1);
        if (!otherTokens.isEmpty())
        {
          int tn = otherTokens.size();
          Token lastToken = otherTokens.get(tn - 1);
          List<Integer> engineidxes = findAllTypedIndexes(lastToken.getChildren(),
              109);
          if (engineidxes.size() <= 1)
          {
            sb.append(SelectStatement.concatTokenNames(otherTokens));
          }
          else
          {
            sb.append(
                SelectStatement.concatTokenNames(copyTokens(otherTokens, 0, tn - 2)));
            sb.append("(\n  ");
            int tnum = engineidxes.size();
            for (int ii = 0; ii < tnum; ii++)
            {
              if (ii > 0)
                sb.append("\n  ");
              if (ii == tnum - 1)
                sb.append(SelectStatement.concatTokenNames(
                    copyTokens(lastToken.getChildren(), engineidxes.get(ii))));
              else
                sb.append(SelectStatement.concatTokenNames(copyTokens(lastToken.getChildren(),
                    engineidxes.get(ii), engineidxes.get(ii + 1) - 1)));
            }
            sb.append("\n)\n");
          }
        }
      }

      return sb.toString();
    }
    else if (startsAllWith(tks, 1,
        new int[] { 6, 86, 99 }))
    {
      int asidx = indexOf(tks, 31);
      int fidx = indexOf(tks, 30);
      if (fidx > asidx)
      {
        fidx = -1;
        fields = null;
      }
      else if (fidx != -1)
      {
        fields = SQLProcessor.parseSelectFields(sql, tks.get(fidx).getChildren(), null);
      }
      tableNameTokens = copyTokens(tks, 4, fidx == -1 ? asidx - 1 : fidx - 1);
      List<Token> selectTokens = copyTokens(tks, asidx + 1);
      sb.append("CREATE OR REPLACE VIEW ");
      sb.append(SelectStatement.concatTokenNames(tableNameTokens));
      if (fields != null)
      {
        sb.append("\n(\n");
        sb.append(SelectStatement.printFields(fields, "", false));
        sb.append(") AS\n");
      }
      else
      {
        sb.append("\nAS\n");
      }
      sb.append(SQLProcessor.formatQueryStatement(sql, spaces, javaStyle, m,
          selectTokens));
      return sb.toString();
    }
    idx = indexAllOf(tks, new int[] { 87, 88 });
    int selectidx = indexOf(tks, SELECTTOKENS);
    if (selectidx != -1)
    {
      if ((tks.get(selectidx).getTokenType() == 55
          || tks.get(selectidx).getTokenType() == 18)
          && tks.get(selectidx + 1).getTokenType() != 4)
      {
        selectidx = -1;
      }
    }
    if (idx > 0)
    {
      int startIndex = tks.get(idx + 2).getStartIndex();
      sb.append(sql.substring(0, startIndex));
      if (sb.length() > 0 && sb.charAt(sb.length() - 1) != '\n')
        sb.append('\n');
      sb.append(SQLProcessor.formatQueryStatement(sql, spaces, javaStyle, m,
          copyTokens(tks, idx + 2)));
      return sb.toString();
    }
    else if (selectidx != -1)
    {
      int startIndex = tks.get(selectidx).getStartIndex();
      sb.append(sql.substring(0, startIndex));
      if (sb.length() > 0 && sb.charAt(sb.length() - 1) != '\n')
        sb.append('\n');
      sb.append(SQLProcessor.formatQueryStatement(sql, spaces, javaStyle, m,
          copyTokens(tks, selectidx)));
      return sb.toString();
    }
    else
    {
      return SelectStatement.concatTokenNames(tks);
    }
  }

  public static String formatOtherStatement(String sql, String spaces, boolean javaStyle, Object m, List<Token> tks) throws SQLException
  {
    StringBuilder sb = new StringBuilder();
    int idx = -1;
    idx = indexAllOf(tks, new int[] { 87, 88 });
    int selectidx = indexOf(tks, SELECTTOKENS);
    if (selectidx != -1 && startsWith(tks, selectidx, 55))
    {
      if (!startsWith(tks, selectidx + 1, 4))
      {
        selectidx = -1;
      }
    }
    if (idx > 0)
    {
      int startIndex = tks.get(idx + 2).getStartIndex();
      sb.append(BaseHelpUtils.trimAll(sql.substring(0, startIndex)));
      sb.append("\n");
      sb.append(SQLProcessor.formatQueryStatement(sql, spaces, javaStyle, m,
          copyTokens(tks, idx + 2)));
      return sb.toString();
    }
    else if (selectidx != -1)
    {
      int startIndex = tks.get(selectidx).getStartIndex();
      sb.append(BaseHelpUtils.trimAll(sql.substring(0, startIndex)));
      sb.append("\n");
      sb.append(SQLProcessor.formatQueryStatement(sql, spaces, javaStyle, m,
          copyTokens(tks, selectidx)));
      return sb.toString();
    }
    else
    {
      return SelectStatement.concatTokenNames(tks);
    }
  }

  // counts the characters that canEscape does not skip
  public static int countChars(String source)
  {
    if (source == null)
      return 0;
    int count = 0;
    char ch;
    for (int i = 0; i < source.length(); i++)
    {
      ch = source.charAt(i);
      if (SQLProcessor.canEscape(ch))
        continue;
      else
        count++;
    }
    return count;
  }

  public static String formatSingleStatement(String stmt, String spaces, boolean javaStyle, Object m) throws SQLException
  {
    String retString = null;
    SQLDescription desc = SQLProcessor.GetFromSQLCache(stmt);
    int hd = SQLProcessor.getHashCode(m).hashCode();
    if (desc.getFormattedSQL() != null && desc.getFormattedSQL().get(hd) != null)
      return desc.getFormattedSQL().get(hd);
    List<Token> tks;
    if (desc.getProcessedTokens() == null || desc.getProcessedTokens().isEmpty())
    {
      return stmt;
    }
    boolean isQuery = false;
    int sourceCount = countChars(stmt), targetCount = 0;
    QueryCondition.variableNo.set(0);
    QueryCondition.variableNames.set(new ArrayList<String>());
    StringBuilder sb = new StringBuilder();
    tks = desc.getProcessedTokens();
    int startIndex = 0;
    // skip the leading tokens of type 106
    while (tks.get(startIndex).getTokenType() == 106)
      startIndex++;
    Token t = desc.getProcessedTokens().get(startIndex);
    if (startIndex > 0)
    {
      sb.append(SelectStatement
          .concatTokenNames(copyTokens(tks, 0, startIndex - 1)));
      sb.append("\n");
      tks = copyTokens(tks, startIndex);
    }
    boolean valid = true;
    switch (t.getTokenType())
    {
      case 18:
      case 29:
      case 55:
        isQuery = true;
        sb.append(formatQueryStatement(stmt, spaces, javaStyle, m, tks));
        retString = sb.toString();
        break;
      case 72:
        isQuery = indexOf(desc.getProcessedTokens(), SELECTTOKENS) > 0;
        sb.append(formatCreateStatement(stmt, spaces, javaStyle, m, tks));
        retString = sb.toString();
        break;
      case 79:
        isQuery = indexOf(desc.getProcessedTokens(), SQLProcessor.SELECTTOKENS) > 0;
        sb.append(formatInsertStatement(stmt, spaces, javaStyle, m, tks));
        retString = sb.toString();
        break;
      case 82:
        sb.append(formatUpdateStatement(stmt, spaces, javaStyle, m, tks));
        retString = sb.toString();
        break;
      case 84:
        sb.append(formatDeleteStatement(stmt, spaces, javaStyle, m, tks));
        retString = sb.toString();
        break;
      case 96:
        sb.append(formatMergeStatement(stmt, spaces, javaStyle, m, tks));
        retString = sb.toString();
        break;
      default:
        sb.append(formatOtherStatement(stmt, spaces, javaStyle, m, tks));
        retString = sb.toString();
        break;
    }
    desc.getFormattedSQL().put(hd, retString);
    targetCount = countChars(retString);
    if (sourceCount != targetCount)
    {
      valid = isDiffStringValid(stmt, retString, sourceCount, targetCount);
    }

    return retString;
  }

  // compares source and formatted text, skipping characters that canEscape accepts
  public static boolean isDiffStringValid(String source, String target, int sourceCount, int targetCount)
  {
    StringBuilder sb = new StringBuilder();
    int srcIdx = 0, tgtIdx = 0, srcLen = source.length(), tgtLen = target.length();
    char srcChar = 0, tgtChar = 0;
    boolean ret = true;
    List<String> diffStrings = new ArrayList<>();
    while (true)
    {
      while (srcIdx < srcLen)
      {
        srcChar = Character.toLowerCase(source.charAt(srcIdx));
        if (SQLProcessor.canEscape(srcChar))
        {
          srcIdx++;
          continue;
        }
        else
          break;
      }
      while (tgtIdx < tgtLen)
      {
        tgtChar = Character.toLowerCase(target.charAt(tgtIdx));
        if (SQLProcessor.canEscape(tgtChar))
        {
          tgtIdx++;
          continue;
        }
        else
          break;
      }
      String s1 = source.substring(srcIdx), s2 = target.substring(tgtIdx);
      if (srcChar != tgtChar)
      {
        String ss = "";
        int idx1 = -1, idx2 = -1;
        String nextTargetWord = null;
        if (sourceCount > targetCount)
        {
          nextTargetWord = BaseHelpUtils.findNextWord(target, tgtIdx);
          if (nextTargetWord == null)
          {
            return true;
          }
          idx1 = BaseHelpUtils.indexOf(source, srcIdx + 1, nextTargetWord, false);
          if (idx1 == -1)
            idx1 = srcLen - 1;
          ss = SQLProcessor.copyString(source, srcIdx, idx1 - 1);
        }
        else
        {
          nextTargetWord = BaseHelpUtils.findNextWord(source, srcIdx);
          if (nextTargetWord == null)
          {
            return true;
          }
          idx2 = BaseHelpUtils.indexOf(target, tgtIdx + 1, nextTargetWord, false);
          if (idx2 == -1)
            idx2 = tgtLen - 1;
          ss = SQLProcessor.copyString(target, tgtIdx, idx2 - 1);
        }
        sb.append("<-- ");
        sb.append(ss);
        sb.append(" Position: ");
        sb.append((sourceCount > targetCount ? srcIdx : tgtIdx));
        sb.append(" Length: ");
        sb.append(ss.length());
        diffStrings.add(ss);
        sb.setLength(0);
        Token t = SQLProcessor.findNextToken(ss, 0, ss.length());
        if (t != null && t.getTokenType() != 98
            && t.getTokenType() != 2)
          ret = false;
        if (sourceCount > targetCount)
        {
          srcIdx = idx1;
        }
        else
        {
          tgtIdx = idx2;
        }
      }
      srcIdx++;
      tgtIdx++;
      if (srcIdx < srcLen && tgtIdx < tgtLen)
      {
        srcChar = source.charAt(srcIdx);
        tgtChar = target.charAt(tgtIdx);
      }
      else
      {
        break;
      }
    }
    if (srcIdx < srcLen - 1)
    {
      sb.append("<-- ");
      sb.append(source.substring(srcIdx));
    }
    if (tgtIdx < tgtLen - 1)
    {
      sb.append("--> ");
      sb.append(target.substring(tgtIdx));
    }
    return ret;
  }

  public static String formatSQL(String sql, String spaces, boolean javaStyle, Object m) throws SQLException
  {
    if (m != null)
      javaStyle = true;
    if (sql == null || sql.isEmpty())
      return "";
    sql = BaseHelpUtils.trimAll(sql);
    int length = sql.length();
    // strip enclosing double quotes
    while ((length = sql.length()) > 2 && sql.charAt(0) == '"'
        && sql.charAt(length - 1) == '"')
    {
      sql = SQLProcessor.copyString(sql, 1, length - 2);
    }
    boolean isOK = SQLProcessor.isBracketCorrect(sql);
    int idx = 0;
    List<String> stmts = SQLProcessor.splitSQL(sql);
    if (!stmts.isEmpty())
    {
      StringBuilder sb = new StringBuilder();
      int count = 0;
      for (String stmt : stmts)
      {
        stmt = BaseHelpUtils.trimAll(stmt);
        if (BaseHelpUtils.isNullOrEmpty(stmt))
        {
          continue;
        }
        if (count++ > 0)
        {
          BaseHelpUtils.trimEnd(sb);
          sb.append(";\n");
        }
        sb.append(formatSingleStatement(stmt, spaces, javaStyle, m));
      }
      return sb.toString();
    }
    else
    {
      return formatSingleStatement(sql, spaces, javaStyle, m);
    }
  }

  public static List<List<Token>> splitByTokenTypes(List<Token> source, int[] types, boolean includeKey)
  {
    return splitByTokenTypes(source, 0, types, includeKey);
  }

  public static List<List<Token>> splitByTokenTypes(List<Token> source, int startIndex, int[] types, boolean includeKey)
  {
    List<List<Token>> res = new ArrayList<>();
    List<Token> tts = new ArrayList<>();
    for (int i = startIndex; i < source.size(); i++)
    {
      Token tt = source.get(i);
      boolean found = false;
      for (int ii = 0; ii < types.length; ii++)
      {
        if (tt.getTokenType() == types[ii])
        {
          found = true;
          break;
        }
      }
      if (found)
      {
        if (tts.size() > 0)
          res.add(tts);
        tts = new ArrayList<>();
        if (includeKey)
          tts.add(tt);
      }
      else
      {
        tts.add(tt);
      }
    }
    if (tts.size() > 0)
      res.add(tts);
    return res;
  }
}
