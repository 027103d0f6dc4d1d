package delicacy.common;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Stack;

public class SelectStatement
{
	/**
	 * One indentation level, two spaces.
	 */
	public final static String IDENTSPACE = "  ";
	private Token __unionAll;
	private Token __union;
	private Token __select;
	private Token __fields;
	private List<SelectField> selectFields;
	private Token __from;
	private List<SelectTable> __tables;
	private Token __where;
	private QueryCondition __whereconditions;
	private List<SelectField> __groupby;
	private Token __groupToken;
	private Token __having;
	private boolean __hasBracket = false;
	private QueryCondition __havingconditions;
	private List<SelectField> __orderby;
	private Token __orderToken;
	private List<SelectField> __distributeby;
	private Token __distributeToken;
	private Token __limit;
	private Token __limitToken;
	private Token __alias;
	private WithStatement __withStatement;
	/**
	 * null means single-line printing; "" means multi-line output with no indentation.
	 */
	private String __spaces = "";
	private List<SelectTableName> tableNames = new ArrayList<SelectTableName>();
	private List<Object> children = new ArrayList<Object>();
	private boolean javaStyle = false;
	private String originalSQL;
	private String sql;
	private List<Token> tokens;
	private SqlStatement parent;
	private Object parameters;
	private Object[] parameterArray;
	private boolean newLine = false;
	private boolean isTopLevel = false;
	private boolean isForCount = false;
	private int databaseType = 0;
	private boolean printOrderBy = true;
	private List<Token> profixTokens = null;
	public static String getIdentspace()
	{
		return IDENTSPACE;
	}
	public static void getSubSelectFromSelectTables(List<SelectTable> tables, List<SelectStatement> selects)
	{
	}
	/**
	 * A match needs both the table name and the alias to compare equal.
	 */
	public static boolean isExistsTableName(List<SelectTableName> names, SelectTableName stn)
	{
		for (SelectTableName ss : names)
		{
			if (GenericBase.compareColumnName(ss.getTableName(), stn.getTableName())
				&& GenericBase.compareColumnName(ss.getAlias(), stn.getAlias()))
				return true;
		}
		return false;
	}
	public static String getAllConditionString(List<SelectStatement> ll)
	{
		StringBuilder sb = new StringBuilder();
		for(SelectStatement ss:ll)
		{
			sb.append(ss.getWhereConditionString());
			sb.append("\n");
		}
		return sb.toString();
	}
	public static boolean isStringToken(Token t)
	{
		if(t == null)
			return false;
		if(t.getTokenType() == Token.STRING)
			return true;
		return false;
	}
	/**
	 * Prints a nested statement in parentheses, pushing params into it and into each of its parts.
	 * Select type 0 is a union of parts, 1 a WITH statement, 3 a plain list of parts, anything
	 * else a single statement. Parts are indented two levels, and spaces null keeps everything on
	 * one line.
	 */
	public static String printSubStatement(SqlStatement stmt, boolean isJavaStyle, String spaces, Object params) throws SQLException 
	{
		StringBuilder sb = new StringBuilder();
		sb.append("(");
		if(spaces != null)
			sb.append("\n");
		else
			sb.append(' ');
		SqlStatement sub = stmt;
		sub.setParameters(params);
		if(sub.getSelectType() == 0)
		{
			List<SqlStatement> sss = sub.getSelects();
			String sp = spaces == null?null:spaces + IDENTSPACE + IDENTSPACE; 
			for(SqlStatement tbl:sss)
			{
				if(tbl.isHasBracket())
				{
				}
				tbl.setParameters(params);
				tbl.setSpaces(sp);
				if(tbl.getUnion() != null)
				{
					if(sp != null)
						sb.append(sp);
					else
						sb.append(' ');
					sb.append(tbl.getUnion().getToken());
				}
				if(tbl.getUnionall() != null)
				{
					sb.append(" ");
					sb.append(tbl.getUnionall().getToken());
				}
				if(tbl.getUnion() != null)
				{
					if(sp != null)
						sb.append('\n');
					else
						sb.append(' ');
				}
				sb.append(printSelectStatement(tbl, sp, isJavaStyle, params));
			}
		}
		else if(sub.getSelectType() == 1)
		{
			WithStatement withs = sub.getWithStmt();
			withs.setJavaStyle(isJavaStyle);
			withs.setParameters(params);
			if(spaces != null)
				sb.append(withs.print(spaces + IDENTSPACE + IDENTSPACE));
			else
				sb.append(withs.print());
		}
		else if(sub.getSelectType() == 3)
		{
			List<SqlStatement> sss = sub.getSelects();
			String sp = spaces == null?null:spaces + IDENTSPACE + IDENTSPACE;
			for(SqlStatement tbl:sss)
			{
				if(tbl.isHasBracket())
				{
				}
				tbl.setParameters(params);
				tbl.setSpaces(sp);
				sb.append(printSelectStatement(tbl, sp, isJavaStyle, params));
			}
		}
		else
		{
			SelectStatement tbl = sub.getStatement();
			tbl.setParameters(params);
			tbl.setJavaStyle(isJavaStyle);
			if(spaces != null)
				tbl.setSpaces(spaces + IDENTSPACE + IDENTSPACE);
			else
				tbl.setSpaces(null);
			sb.append(tbl.print());
		}
		
		if(spaces != null)
			sb.append(spaces);
		else
			sb.append(' ');
		if(spaces != null)
			sb.append(IDENTSPACE);
		sb.append(") ");
		return sb.toString();
	}
	/**
	 * Prints a FROM list. Table type 0 is a named table, possibly with a subselect; 1 is a
	 * subquery; 2 is a parenthesised group of tables printed recursively one level deeper. spaces
	 * null gives a single line. cc counts tables already printed, so the first never gets a comma
	 * or a bare join.
	 */
	public static String printSelectTables(List<SelectTable> tables,String spaces, boolean javaStyle, Object params) throws SQLException 
	{
		StringBuilder sb = new StringBuilder();
		if(tables ==null)
			return sb.toString();
		int cc = 0;
		int separators=0;
		for(SelectTable st:tables)
		{
			separators=0;
			if(spaces != null)
				sb.append(spaces);
			// A join word is printed when the table carries a pre-join token, or when it has join
			// type 1 and is not the first table.
			if(st.getPreJoin() != null || 
				st.getJoinType() == 1 && cc > 0)
			{
				separators++;
				if(spaces != null)
					sb.append(IDENTSPACE);
				else
					sb.append(' ');
				if(st.getPreJoin() != null)
				{
					sb.append(st.getPreJoin().getToken().toUpperCase());
					sb.append(' ');
				}
				if(st.getJoinToken() != null)
					sb.append(st.getJoinToken().getToken());
			}
			// Later tables that are neither joined nor prefixed are comma separated.
			if(cc > 0 && st.getJoinType() == 0 && st.getPreJoin() == null)
			{
				separators++;
				if(spaces != null)
					sb.append(IDENTSPACE);
				else
					sb.append(' ');
				sb.append(",");
			}
			switch(st.getTableType())
			{
				case 0:
					if(separators == 0 && spaces != null)
						sb.append(IDENTSPACE);
					else
						sb.append(" ");
					sb.append(concatTokenNames(st.getTableNameToken(),spaces + IDENTSPACE));
					if(st.getSubselect() != null)
					{
						sb.append(printSubStatement(st.getSubselect(), javaStyle, spaces, params));
					}
					if(st.getOtherTableTokens() != null && !st.getOtherTableTokens().isEmpty())
					{
						sb.append(concatTokenNames(st.getOtherTableTokens(), spaces + IDENTSPACE));
					}
					// Trailing spaces are dropped first so the alias follows the table text on the
					// same line.
					if(st.getAlias() != null)
					{
						BaseHelpUtils.trimEndSpaces(sb);
						if(st.isHasAs())
							sb.append(" AS ");
						else
							sb.append(' ');
						sb.append(concatTokenNames(st.getAliasToken()));
						sb.append(' ');
					}
					// A joined table with an ON clause gets no line break here, keeping ON on the
					// table's line.
					if(!(separators !=0 && st.getOnconditions() != null) )
					{
						if(spaces != null)
							sb.append('\n');
						else
							sb.append(' ');
					}
					break;
				case 1:
					if(separators == 0 && spaces != null)
						sb.append(IDENTSPACE);
					else
						sb.append(" ");
					sb.append(printSubStatement(st.getSubselect(), javaStyle, spaces, params));
					if(!st.getOtherTableTokens().isEmpty())
					{
						sb.append(" ");
						sb.append(concatTokenNames(st.getOtherTableTokens(), spaces + IDENTSPACE));
					}
					
					if(st.getAlias() != null)
					{
						BaseHelpUtils.trimEndSpaces(sb);
						if(st.isHasAs())
							sb.append(" AS ");
						else
							sb.append(" ");
						sb.append(st.getAlias() + " ");
					}
					if(st.getPreJoin() == null && st.getOnconditions() == null  && spaces != null)
					{
						sb.append('\n');
					}
					break;
				case 2:
					if(separators == 0 && spaces != null)
						sb.append(IDENTSPACE);
					else
						sb.append(" ");
					sb.append("(\n");
					sb.append(printSelectTables(st.getChildTables(),spaces==null?null:spaces + IDENTSPACE, javaStyle, params));
					sb.append(spaces==null?" ":spaces + IDENTSPACE);
					sb.append(")");
					if(st.getOtherTableTokens() != null && !st.getOtherTableTokens().isEmpty())
					{
						sb.append(" ");
						sb.append(concatTokenNames(st.getOtherTableTokens(), spaces + IDENTSPACE));
					}
					if(st.getAlias() != null)
					{
						BaseHelpUtils.trimEndSpaces(sb);
						if(st.isHasAs())
							sb.append(" AS ");
						else
							sb.append(' ');
						sb.append(concatTokenNames(st.getAliasToken()));
						sb.append(' ');
					}
					
					if(!(separators !=0 && st.getOnconditions() != null))
					{
						if(spaces != null)
							sb.append('\n');
						else
							sb.append(' ');
					}
					break;
					
			}
			// The tail is trimmed so ON follows the table. A table-name comment goes at the end of
			// the table line, which pushes ON to its own line two levels deeper.
			if(st.getOnconditions() != null)
			{
				removeSpaceReturnOnTail(sb);
				if(st.getNameComment() != null)
				{
					sb.append(" ");
					sb.append(st.getNameComment().getToken());
					sb.append("\n");
					sb.append(spaces==null?" ":spaces + IDENTSPACE + IDENTSPACE);
					sb.append("ON ");
					String onstring = spaces!=null?printConditions(st.getOnconditions(), spaces + IDENTSPACE + IDENTSPACE + IDENTSPACE, javaStyle):printConditions(st.getOnconditions(), null, javaStyle);
					onstring = BaseHelpUtils.trimStart(onstring);
					sb.append(onstring);
					sb.append("\n");
				}
				else
				{
					removeSpaceReturnOnTail(sb);
					sb.append(" ON ");
					String onstring = spaces!=null?printConditions(st.getOnconditions(), spaces + IDENTSPACE + IDENTSPACE, javaStyle):printConditions(st.getOnconditions(), null, javaStyle);
					onstring = BaseHelpUtils.trimStart(onstring);
					sb.append(onstring);
					sb.append("\n");
				}
			}
			else if(st.getNameComment() != null)
			{
				removeSpaceReturnOnTail(sb);
				sb.append(" ");
				sb.append(st.getNameComment().getToken());
				sb.append("\n");
			}
			cc++;
		}
		
		return sb.toString();
	}
	/**
	 * Strips trailing spaces and newlines. Index 0 is never examined, so a builder made only of
	 * whitespace keeps its first character; "a \n " becomes "a".
	 */
	public static void removeSpaceReturnOnTail(StringBuilder sb)
	{
		int len = sb.length();
		int idx = len - 1;
		boolean found = false;
		while(idx > 0)
		{
			char ch = sb.charAt(idx);
			if(ch == ' ' || ch == '\n')
			{
				--idx;
				found = true;
				continue;
			}
			break;
		}
		if(found)
		{
			sb.setLength(idx + 1);
		}
	}
	/**
	 * Strips trailing spaces only and keeps newlines, so "a\n  " becomes "a\n". As above, index 0
	 * is never removed.
	 */
	public static void removeSpacesOnTail(StringBuilder sb)
	{
		int len = sb.length();
		int idx = len - 1;
		boolean found = false;
		while(idx > 0)
		{
			char ch = sb.charAt(idx);
			if(ch == ' ')
			{
				--idx;
				found = true;
				continue;
			}
			break;
		}
		if(found)
		{
			sb.setLength(idx + 1);
		}
	}
	public static String printSelectStatement(SqlStatement ll,String spaces) throws SQLException
	{
		return printSelectStatement(ll, spaces, false, null, false);
	}
	public static String printSelectStatement(SqlStatement ll,String spaces, boolean javaStyle) throws SQLException
	{
		return printSelectStatement(ll, spaces, javaStyle, null, false);
	}
	public static String printSelectStatement(SqlStatement ll, String spaces, boolean javaStyle, Object m) throws SQLException
	{
		return printSelectStatement(ll, spaces, javaStyle, m, false, false);
	}
	public static String printSelectStatement(SqlStatement ll, String spaces, boolean javaStyle, Object m, boolean newLine) throws SQLException
	{
		return printSelectStatement(ll, spaces, javaStyle, m, newLine, false);
	}
	/**
	 * Dispatches on the select type the same way. A non-null m replaces the statement's
	 * parameters; a null statement yields an empty string.
	 */
	public static String printSelectStatement(SqlStatement ll, String spaces, boolean javaStyle, Object m, boolean newLine, boolean isForCount) throws SQLException
	{
		StringBuilder sb = new StringBuilder();
		if(ll == null)
			return sb.toString();
			
		if(m != null)
			ll.setParameters(m);
		switch (ll.getSelectType())
		{
			case 0:
				// A part carrying a UNION (and ALL) token gets that keyword on its own line before
				// the part.
				for(SqlStatement ss:ll.getSelects())
				{
					if(ss.getUnion() != null)
					{
						if(spaces != null)
							sb.append(spaces);
						sb.append(ss.getUnion().getToken());
						if(ss.getUnionall() != null)
						{
							sb.append(" ");
							sb.append(ss.getUnionall().getToken());
						}
						if(spaces != null)
							sb.append('\n');
					}
					sb.append(printSelectStatement(ss, spaces, javaStyle, m, newLine, isForCount));
				}
				// An ORDER BY of the whole union is dropped when printing for a count, because
				// ordering does not change the number of rows.
				if(ll.getOrderToken() != null && !isForCount)
				{
					BaseHelpUtils.adjustReturn(sb, spaces);
					if(spaces != null)
						sb.append(spaces);
					sb.append("ORDER BY");
					if(spaces != null)
						sb.append('\n');
					else
						sb.append(' ');
					sb.append(printFields(ll.getOrderByFields(), spaces, javaStyle, false));
				}
				break;
			case 2:
				if(ll.isHasBracket())
				{
					if(spaces!=null)
						sb.append(spaces);
					sb.append("(\n");
				}
				// A bracketed statement's comments and body are indented one level inside the
				// bracket.
				String spp = ll.isHasBracket()?(spaces==null?null:spaces + IDENTSPACE):spaces;
				if(ll.getComments() != null && !ll.getComments().isEmpty())
				{
					sb.append(spp == null?"":spp);
					sb.append(concatTokenNames(ll.getComments(), spp));
					sb.append("\n");
				}
				ll.getStatement().setSpaces(ll.isHasBracket()?(spaces==null?null:spaces + IDENTSPACE):spaces);
				ll.getStatement().setJavaStyle(javaStyle);
				ll.getStatement().setNewLine(newLine);
				ll.getStatement().setForCount(isForCount);
				sb.append(ll.getStatement().print());
				if(ll.isHasBracket())
				{
					if(spaces!=null)
						sb.append(spaces);
					sb.append(")\n");
				}
				if(ll.getAsToken() != null)
				{
					if(spaces!=null)
						sb.append(spaces);
					sb.append(ll.getAsToken().getToken());
					sb.append(" ");
					sb.append(concatTokenNames(ll.getAliasTokens()));
					sb.append("\n");
				}
				else if(ll.getAliasTokens()!= null)
				{	
					if(spaces!=null)
						sb.append(spaces);
					sb.append(concatTokenNames(ll.getAliasTokens()));	
					sb.append("\n");
				}
				break;
			case 3:
				int count = 0;
				for(SqlStatement ss:ll.getSelects())
				{
					if(count++> 0)
						sb.append("\n");
					// Parts of type 3 are always printed with isForCount false, so their ORDER BY
					// clauses are kept.
					sb.append(printSelectStatement(ss, spaces, javaStyle, m, newLine, false));
				}
				break;
			case 1:
				if(ll.isHasBracket())
				{
					if(spaces!=null)
						sb.append(spaces);
					sb.append("(\n");
				}
				String spp1 = ll.isHasBracket()?(spaces==null?null:spaces + IDENTSPACE):spaces;
				if(ll.getComments() != null && !ll.getComments().isEmpty())
				{
					sb.append(spp1 == null?"":spp1);
					sb.append(concatTokenNames(ll.getComments(), spp1));
					sb.append("\n");
				}
				ll.getWithStmt().setSpaces(ll.isHasBracket()?(spaces==null?null:spaces + IDENTSPACE):spaces);
				ll.getWithStmt().setJavaStyle(javaStyle);
				ll.getWithStmt().setForCount(isForCount);
				sb.append(ll.getWithStmt().print(spaces));
				if(ll.isHasBracket())
				{
					if(spaces!=null)
						sb.append(spaces);
					sb.append(")\n");
				}
				break;
		}
		
		return sb.toString();
	}
	/**
	 * Compact union of statements built from output(). A part with a UNION token gets " UNION"
	 * and, when present, its ALL token.
	 */
	public static String printSelectStatement(List<SelectStatement> ll) throws SQLException
	{
		StringBuilder sb = new StringBuilder();
		for (SelectStatement ss : ll)
		{
			if (ss.getUnion() != null)
			{
				sb.append(" UNION");
				if (ss.getUnionAll() != null)
				{
					sb.append(" ");
					sb.append(ss.getUnionAll().getToken());
				}
			}
			sb.append(ss.output());
		}
		return sb.toString();
	}
	/**
	 * Single-line form used by output(). A leaf without an expression computes its variables
	 * first.
	 */
	public static String printConditions(QueryCondition root) throws SQLException
	{
		
		StringBuilder sb = new StringBuilder();
		if(root.getChildren() == null || root.getChildren().isEmpty())
		{
			if(root.getExpression() != null)
				return root.getExpression().getString();
			root.calcVariables();
			return root.getExpression().getString();
		}
		int count = 0;
		if(root.getHasBracket())
			sb.append("(");
		for(QueryCondition c:root.getChildren())
		{
			if(!root.getHasBracket() || count > 0)
				sb.append(' ');
			if(count>0)
			{
				if(root.getIsor())
					sb.append("OR ");
				else
					sb.append("AND ");
			}
			if(root.getHasBracket())
			{
				sb.append(printConditions(c));
			}
			else
			{
				sb.append(printConditions(c));
			}
			if(count != root.getChildren().size() - 1 || !root.getHasBracket())
				sb.append(' ');
			count++;
		}
		if(root.getHasBracket())
		{
			if(sb.charAt(sb.length() - 1) == '\n')
				sb.append(' ');
			sb.append(")");
		}
		return sb.toString();
	}
	/**
	 * Collects every subselect used as an operand anywhere in the condition tree. Types 0 and 3
	 * contribute each part; any other type contributes its single statement.
	 */
	public static void getSelectFromCondition(QueryCondition root, List<Object> selects)
	 throws SQLException
	{
		if(root.getChildren() == null || root.getChildren().isEmpty())
		{
			ExpressionCondition ec = root.getExpression();
			if(ec==null)
			{
				root.calcVariables();
				ec = root.getExpression();
			}
			for(NormalExpression on:ec.getOperateNumbers())
			{
				if(on.getPrimitiveOperate() != null && on.getPrimitiveOperate().getOperateType() == OperateNumber.OPERATE_SELECT)
				{
					OperateNumber oon = on.getPrimitiveOperate();
					if(oon.getSelectStatements().getSelectType() == 0 ||
					  oon.getSelectStatements().getSelectType() == 3)
						selects.addAll(oon.getSelectStatements().getSelects());
					else
						selects.add(oon.getSelectStatements().getStatement());
				}
			}
			return;
		}
		for(QueryCondition c:root.getChildren())
		{
			getSelectFromCondition(c, selects);
		}
	}
	public static boolean isTableNameExists(List<QueryTableName> names, String tableName)
	{
		for(QueryTableName qtn:names)
		{
			if(GenericBase.compareColumnName(tableName, qtn.getTableName()))
				return true;
		}
		return false;
	}
	/**
	 * Prints a condition tree indented by sp, or on one line when sp is null. A leaf computes its
	 * expression on demand and yields "" when there is none. Empty children are skipped, so no
	 * dangling AND or OR is written.
	 */
	public static String printConditions(QueryCondition root, String sp, boolean javaStyle) throws SQLException
	{
		
		StringBuilder sb = new StringBuilder();
		if(root.getChildren() == null || root.getChildren().isEmpty())
		{
			if(root.getExpression() != null)
				return root.getExpression().getString(sp,javaStyle);
			root.calcVariables();
			if(root.getExpression() == null)
				return "";
			return root.getExpression().getString(sp,javaStyle);
		}
		int count = 0;
		boolean found = false;
		boolean needAppendProfix = root.needAppendProfix();
		StringBuilder cc = new StringBuilder();
		for(QueryCondition c:root.getChildren())
		{
			String realCondition = "";
			if(root.getHasBracket())
			{
				// Children of a top-level node keep the same indent; deeper nodes indent one more
				// level.
				realCondition =sp!=null?printConditions(c, (root.getIsTopLevel()?sp:(sp + IDENTSPACE)), javaStyle):printConditions(c, null, javaStyle);
			}
			else
			{
				realCondition =sp!=null?printConditions(c, (root.getIsTopLevel()?sp:(sp + IDENTSPACE)), javaStyle):printConditions(c, null, javaStyle);
			}
			if(BaseHelpUtils.isNullOrEmpty(realCondition))
				continue;
			found = true;
			// count is the number of non-empty children printed so far, so AND or OR only precedes
			// the second and later ones.
			if(count>0 && cc.charAt(cc.length() - 1) != '\n')
				cc.append("\n");
			cc.append(sp!=null?sp:" ");
			if(root.getHasBracket() || needAppendProfix)
			{
				if(sp!=null)
					cc.append(IDENTSPACE);
			}
			if(count>0)
			{
				if(root.getIsor())
					cc.append("OR ");
				else
					cc.append("AND ");
			}
			
			cc.append(BaseHelpUtils.trimStart(realCondition));
			count++;
		}
		// A node with a prefix condition and no bracket is enclosed between its prefix and end
		// condition, each on its own line. Nothing is added when every child printed empty.
		if(needAppendProfix && found && !root.getHasBracket())
		{
			sb.append("\n");
			sb.append(sp!=null?sp:" ");
			sb.append(root.getPrefixCondition());
			sb.append("\n");
		}
		// A bracketed node opens "(" on a fresh line and puts its children one level inside.
		if(root.getHasBracket() && found)
		{
			sb.append("\n");
			sb.append(sp!=null?sp:" ");
			sb.append("(");
			sb.append("\n");
			sb.append(sp!=null?sp:" ");
			sb.append(IDENTSPACE);
			sb.append(BaseHelpUtils.trimStart(cc.toString()));
			cc.setLength(0);
		}
		sb.append(cc.toString());
		if(root.getHasBracket() && found)
		{
			if(sb.charAt(sb.length() - 1) == '\n')
				sb.append(sp!=null?sp:" ");
			else
				sb.append(sp!=null?"\n" + sp:" ");
			sb.append(")");
		}
		if(needAppendProfix && found && !root.getHasBracket())
		{
			sb.append("\n");
			sb.append(sp!=null?sp:" ");
			sb.append(root.getEndCondition());
			sb.append("\n");
		}
		
		return sb.toString();
	}
	/**
	 * Collapses trailing spaces to exactly one, unless the last non-space character is a newline,
	 * in which case nothing changes. "x   " becomes "x ". A builder ending in a non-space stays as
	 * it is, because idx + 2 then exceeds the current length.
	 */
	public static void resetStringBuilderLength(StringBuilder sb)
	{
		if(sb == null)
			return;
		
		int len = sb.length();
		if(len == 0)
			return;
		int idx = len - 1;
		char ch = '_';
		while((ch = sb.charAt(idx)) == ' ' && idx > 0)
			--idx;
		if(ch == '\n')
			return;
		int len1 = idx + 2;
		sb.setLength(len1 <= len?len1:len);
	}
	/**
	 * Prints the children of a raw field token on one line, comma separated. A child whose first
	 * token is a CASE goes through printCaseWhen, followed by its remaining tokens.
	 */
	public static String printFields(Token flds)
	{
		if(flds == null)
			return "";
		StringBuilder sb = new StringBuilder();
		int count = 0;
		int lastIndex = flds.getChildren().size() - 1;
		for(Token tt:flds.getChildren())
		{
			if(tt.getChildren() != null && tt.getChildren().get(0).getTokenType() == Token.CASE)
			{
				sb.append(printCaseWhen(tt.getChildren().get(0)));
				sb.append(' ');
				sb.append(concatTokenNames(SQLProcessor.copyTokens(tt.getChildren(),1)));
			}
			else
			{
				sb.append(' ');
				sb.append(generateFieldName(tt));
			}
			if(count < lastIndex)
				sb.append(',');
			count++;
		}
		return sb.toString();
	}
	/**
	 * Same as the single-line form, but with sp each field goes on its own line indented one
	 * level.
	 */
	public static String printFields(Token flds, String sp)
	{
		if(flds == null)
			return "";
		StringBuilder sb = new StringBuilder();
		int count = 0;
		int lastIndex = flds.getChildren().size() - 1;
		for(Token tt:flds.getChildren())
		{
			if(tt.getChildren() != null && tt.getChildren().get(0).getTokenType() == Token.CASE)
			{
				sb.append(sp != null?printCaseWhen(tt.getChildren().get(0), sp + IDENTSPACE):printCaseWhen(tt.getChildren().get(0), null));
				sb.append(' ');
				sb.append(concatTokenNames(SQLProcessor.copyTokens(tt.getChildren(),1)));
			}
			else
			{
				if(sp != null)
					sb.append(sp);
				if(sp != null)
					sb.append(IDENTSPACE);
				sb.append(generateFieldName(tt));
			}
			if(count < lastIndex)
				sb.append(',');
			if(sp != null)
				sb.append('\n');
			else
				sb.append(' ');
			count++;
		}
		return sb.toString();
	}
	/**
	 * The tail is normalised first so the label follows the field text on the same line. When AS
	 * is not to be printed, only a space separates field and label.
	 */
	public static void appendAs(SelectField tt, StringBuilder sb)
	{
		if(tt.isHasAs())
		{
			resetStringBuilderLength(sb);
			if(tt.isNeedToPrintAs())
				sb.append(" AS ");
			else
				sb.append(' ');
			sb.append(tt.getLabelName());
		}
	}
	public static String printFields(List<SelectField> flds,String sp, boolean javaStyle) throws SQLException
	{
		return printFields(flds, sp, javaStyle,false);
	}
	/**
	 * Fields are indented one level beyond sp. A trailing comment forces a line break even in
	 * single-line mode, so the next field does not continue on the comment's line.
	 */
	public static String printFields(List<SelectField> flds,String sp, boolean javaStyle,boolean isForUpdate) throws SQLException
	{
		if(flds == null)
			return "";
		if(sp != null)
			sp = sp + IDENTSPACE;
		StringBuilder sb = new StringBuilder();
		int count = 0;
		int lastIndex = flds.size() - 1;
		for(SelectField tt:flds)
		{
			if(tt.getPrevComment() != null)
			{
				sb.append(sp != null?sp:" ");
				sb.append(tt.getPrevComment().getToken());
				sb.append("\n");
			}
			sb.append(sp != null?sp:" ");
			if(tt.isHasDistinct())
			{
				sb.append(concatTokenNames(tt.getDistinctTokens()));
				sb.append(" ");
			}
			switch(tt.getFieldType())
			{
				case SelectField.FIELD_NORMAL:
					sb.append(concatTokenNames(tt.getTokens()));
					appendAs(tt, sb);
					break;
				case SelectField.FIELD_CASE:
					sb.append(tt.getCaseStatement().getString(sp, javaStyle));
					if(!tt.getOtherTokens().isEmpty())
					{
						sb.append(" ");
						sb.append(concatTokenNames(tt.getOtherTokens(), sp));
					}
					appendAs(tt, sb);
					break;
				case SelectField.FIELD_SUBQUERY:
					sb.append('(');
					if(sp != null)
						sb.append('\n');
					else
						sb.append(' ');
					// The parentheses come from this method, so the wrapped statement's own
					// bracket flag is cleared to avoid a second pair.
					if(tt.getStatement().getStatement() != null)
						tt.getStatement().setHasBracket(false);
					sb.append(printSelectStatement(tt.getStatement(), sp!=null?(sp + IDENTSPACE):null,javaStyle,(tt.getStatement() != null?tt.getStatement().getParameters():null)));
					if(sp != null)
						sb.append(sp);
					sb.append(") ");
					if(!tt.getOtherTokens().isEmpty())
					{
						sb.append(concatTokenNames(tt.getOtherTokens(), sp));
					}
					appendAs(tt, sb);
					break;
				case SelectField.FIELD_FUNCTION:
					sb.append(tt.getFunctionExpression().getString(sp,javaStyle));
					if(!tt.getOtherTokens().isEmpty())
					{
						sb.append(" ");
						sb.append(concatTokenNames(tt.getOtherTokens(), sp));
					}
					appendAs(tt, sb);
					break;
				case SelectField.FIELD_EXPRESSION:
				case SelectField.FIELD_SUBEXPRESSION:
					sb.append(tt.getExpression().getString(sp,javaStyle));
					if(!tt.getOtherTokens().isEmpty())
					{
						sb.append(" ");
						sb.append(concatTokenNames(tt.getOtherTokens(), sp));
					}
					appendAs(tt, sb);
					break;
				case SelectField.FIELD_IF:
					sb.append(tt.getIfstmt().getString(sp,javaStyle));
					if(!tt.getOtherTokens().isEmpty())
					{
						sb.append(" ");
						sb.append(concatTokenNames(tt.getOtherTokens(), sp));
					}
					appendAs(tt, sb);
					break;
				default:
					sb.append(concatTokenNames(tt.getTokens(),sp));
					appendAs(tt, sb);
					break;
			}
			if(count < lastIndex)
				sb.append(',');
			if(tt.getComment() != null)
			{
				sb.append(' ');
				sb.append(tt.getComment().getToken());
			}
			if(sp != null || tt.getComment() != null)
				sb.append('\n');
			else
				sb.append(' ');
			count++;
		}
		
		return sb.toString();
	}
	/**
	 * The outer CASE and END are written here, so copying starts at index 1 and stops before the
	 * last token. The rest is split at each WHEN and ELSE, one branch per line, one level deeper.
	 */
	public static String printCaseStatement(List<Token> caseTokens, String spaces)
	{
		StringBuilder sb = new StringBuilder();
		int startIndex = 1;
		int endIndex = caseTokens.size() - 2;
		List<Token> caseChildren = new ArrayList<Token>();
		SQLProcessor.copyTokensTo(caseTokens, startIndex, endIndex, caseChildren);
		List<List<Token>> whenstmt = SQLProcessor.splitByTokenTypes(caseChildren, new int[]{Token.WHEN, Token.ELSE}, true);
		if(spaces != null)
			sb.append(spaces);
		else
			sb.append(' ');
		sb.append("CASE");
		if(spaces != null)
			sb.append('\n');
		else
			sb.append(' ');
		for(List<Token> when:whenstmt)
		{
			if(spaces != null)
				sb.append(spaces + IDENTSPACE);
			else
				sb.append(' ');
			// A branch holding a nested CASE prints the tokens before it, then the nested case two
			// levels deeper than this CASE.
			int idx = SQLProcessor.indexOf(when, Token.CASE);
			if(idx >= 0)
			{
				List<Token> orthers = new ArrayList<Token>();
				SQLProcessor.copyTokensTo(when, 0, idx - 1, orthers);
				sb.append(concatTokenNames(orthers));
				if(spaces != null)
					sb.append('\n');
				else
					sb.append(' ');
				sb.append(printCaseWhen(when.get(idx), spaces!=null?(spaces + IDENTSPACE + IDENTSPACE):null));
				if(spaces != null)
					sb.append(spaces);
				else
					sb.append(' ');
			}
			else
			{
				sb.append(concatTokenNames(when,spaces));
				if(spaces != null)
					sb.append(spaces);
				else
					sb.append(' ');
			}
			if(spaces != null)
				sb.append('\n');
			else
				sb.append(' ');
		}
		if(spaces != null)
			sb.append(spaces);
		else
			sb.append(' ');
		sb.append("END");
		return sb.toString();
	}
	/**
	 * Single-line form of the same split. Each branch and the final END are followed by a space.
	 */
	public static String printCaseStatement(List<Token> caseTokens)
	{
		StringBuilder sb = new StringBuilder();
		int startIndex = 1;
		int endIndex = caseTokens.size() - 2;
		List<Token> caseChildren = new ArrayList<Token>();
		SQLProcessor.copyTokensTo(caseTokens, startIndex, endIndex, caseChildren);
		List<List<Token>> whenstmt = SQLProcessor.splitByTokenTypes(caseChildren, new int[]{Token.WHEN, Token.ELSE}, true);
		sb.append("CASE ");
		for(List<Token> when:whenstmt)
		{
			int idx = SQLProcessor.indexOf(when, Token.CASE);
			if(idx >= 0)
			{
				List<Token> orthers = new ArrayList<Token>();
				SQLProcessor.copyTokensTo(when, 0, idx - 1, orthers);
				sb.append(concatTokenNames(orthers));
				sb.append(' ');
				sb.append(printCaseWhen(when.get(idx)));
				sb.append(' ');
			}
			else
			{
				sb.append(concatTokenNames(when));
				sb.append(' ');
			}
		}
		sb.append("END ");
		return sb.toString();
	}
	/**
	 * Splits the children of a CASE token into CASE ... END groups and the tokens between them. A
	 * child CASE that has children is an already nested case and is taken whole. A childless CASE
	 * opens a flat group, closed by an END seen while the stack holds exactly one entry.
	 */
	public static String printCaseWhen(Token caseToken)
	{
		StringBuilder sb = new StringBuilder();
		// A single child is a parenthesised case; it is printed recursively and wrapped in one
		// pair of parentheses.
		if(caseToken.getChildren().size() == 1)
		{
			sb.append('(');
			sb.append(BaseHelpUtils.trimStart(printCaseWhen(caseToken.getChildren().get(0))));
			sb.append(')');
			return sb.toString();
		}
		Stack<Token> sts = new Stack<Token>();
		List<List<Token>> cases = new ArrayList<List<Token>>();
		List<List<Token>> concatTokens = new ArrayList<List<Token>>();
		List<Token> singleCase = new ArrayList<Token>();
		List<Token> singleConcat = new ArrayList<Token>();
		boolean isInCase = false;
		for(int i=0;i<caseToken.getChildren().size();i++)
		{
			Token tt = caseToken.getChildren().get(i);
			if(tt.getTokenType() == Token.CASE)
			{
				if(tt.getChildren().size() > 0)
				{
					if(isInCase)
					{
						singleCase.add(tt);
						continue;
					}
					cases.add(tt.getChildren());
				}
				else
				{
					sts.push(tt);
					singleCase.add(tt);
					isInCase = true;
				}
				if(singleConcat.size() > 0)
				{
					concatTokens.add(singleConcat);
					singleConcat = new ArrayList<Token>();
				}
			}
			else if(tt.getTokenType() == Token.END && sts.size() == 1)
			{
				sts.pop();
				singleCase.add(tt);
				cases.add(singleCase);
				singleCase = new ArrayList<Token>();
				isInCase = false;
			}
			else if(!isInCase)
				singleConcat.add(tt);
			else
				singleCase.add(tt);
		}
		// With more than one case the whole expression is parenthesised. The i-th group of
		// in-between tokens is printed after the i-th case, so one such group must sit between
		// each pair of cases.
		if(cases.size() > 1)
			sb.append("(");
		for(int i=0;i<cases.size();i++)
		{
			sb.append(printCaseStatement(cases.get(i)));
			if(i < cases.size() - 1)
			{
				sb.append(" ");
				sb.append(concatTokenNames(concatTokens.get(i)));
			}
		}
		if(cases.size() > 1)
			sb.append(")");
		return sb.toString();
	}
	/**
	 * Same grouping as the single-line form. With spsces null everything stays on one line;
	 * otherwise the cases are indented one level inside the parentheses, and the in-between tokens
	 * end their line.
	 */
	public static String printCaseWhen(Token caseToken, String spsces)
	{
		StringBuilder sb = new StringBuilder();
		if(caseToken.getChildren().size() == 1)
		{
			if(spsces != null)
				sb.append(spsces);
			else
				sb.append(' ');
			sb.append('(');
			sb.append(BaseHelpUtils.trimStart(printCaseWhen(caseToken.getChildren().get(0), spsces)));
			sb.append(')');
			return sb.toString();
		}
		Stack<Token> sts = new Stack<Token>();
		List<List<Token>> cases = new ArrayList<List<Token>>();
		List<List<Token>> concatTokens = new ArrayList<List<Token>>();
		List<Token> singleCase = new ArrayList<Token>();
		List<Token> singleConcat = new ArrayList<Token>();
		boolean isInCase = false;
		for(int i=0;i<caseToken.getChildren().size();i++)
		{
			Token tt = caseToken.getChildren().get(i);
			if(tt.getTokenType() == Token.CASE)
			{
				if(tt.getChildren().size() > 0)
				{
					if(isInCase)
					{
						singleCase.add(tt);
						continue;
					}
					cases.add(tt.getChildren());
				}
				else
				{
					sts.push(tt);
					singleCase.add(tt);
					isInCase = true;
				}
				if(singleConcat.size() > 0)
				{
					concatTokens.add(singleConcat);
					singleConcat = new ArrayList<Token>();
				}
			}
			else if(tt.getTokenType() == Token.END && sts.size() == 1)
			{
				sts.pop();
				singleCase.add(tt);
				cases.add(singleCase);
				singleCase = new ArrayList<Token>();
				isInCase = false;
			}
			else if(!isInCase)
				singleConcat.add(tt);
			else
				singleCase.add(tt);
		}
		String spaces = spsces;
		if(cases.size() > 1)
		{
			if(spsces != null)
				sb.append(spsces);
			else
				sb.append(' ');
			sb.append("(");
			sb.append(spsces!=null?"\n":' ');
			if(spsces != null)
				spaces += IDENTSPACE;
		}
		for(int i=0;i<cases.size();i++)
		{
			sb.append(printCaseStatement(cases.get(i), spaces ));
			if(i < cases.size() - 1)
			{
				sb.append(" ");
				sb.append(concatTokenNames(concatTokens.get(i)));
				sb.append(spsces!=null?"\n":' ');
			}
		}
		if(cases.size() > 1)
		{
			sb.append(spsces!=null?"\n":' ');
			if(spsces != null)
				sb.append(spsces);
			sb.append(")");
		}
		return sb.toString();
	}
	public static String generateFieldName(Token tt)
	{
		if(tt.getChildren() != null && tt.getChildren().size() > 1)
		{
			return concatTokenNames(tt.getChildren());
		}
		return tt.getToken();
	}
	public static String concatFieldNames(List<Token> ts)
	{
		StringBuilder sb = new StringBuilder();
		for(Token t:ts)
		{
			sb.append(t.getFullTokenString());
		}
		return sb.toString();
	}
	public static String concatTokenNames(List<Token> ts)
	{
		return concatTokenNames(ts, true);
	}
	public static String concatTokenNames(List<Token> ts, String spaces)
	{
		return concatTokenNames(ts, true, spaces, true);
	}
	public static String concatTokenNames(List<Token> ts, boolean needSpace)
	{
		return concatTokenNames(ts, needSpace, null, false);
	}
	public static boolean isAllStringTokens(List<Token> ts)
	{
		if(ts == null || ts.isEmpty())
			return false;
		// Fewer than four tokens never counts as a list, so "'a' , 'b'" (three tokens) takes the
		// normal path. Only odd positions are checked; even positions may hold any token type.
		if(ts.size() < 4)
			return false;
		for(int ii=0;ii<ts.size();ii++)
		{
			if(ii % 2 != 0)
			{
				int ct = ts.get(ii).getTokenType();
				if(ct != Token.COMMA)
					return false;
			}
		}
		return true;
	}
	public static boolean isAllNumberTokens(List<Token> ts)
	{
		if(ts == null || ts.isEmpty())
			return false;
		// At least two full four-token groups are required; positions 0 and 1 of each group are
		// not checked.
		if(ts.size() < 8)
			return false;
		for(int ii=0;ii<ts.size();ii++)
		{
			if(ii % 4 != 0 && ii % 4 != 1)
			{
				int ct = ts.get(ii).getTokenType();
				if(ii % 4 == 3 && ct != Token.COMMA)
					return false;
				if(ii % 4 == 2 && ct != Token.RELATION_OPERATOR)
					return false;
			}
		}
		return true;
	}
	public static String concatTokenNames(List<Token> ts, boolean needSpace, String spaces, boolean formatSub)
	{
		StringBuilder sb = new StringBuilder();
		if(ts == null)
			return sb.toString();
		int count = 0;
		int length = ts.size();
		// A single token is returned as its full text, skipping list detection and every joining
		// rule below.
		if(length == 1)
			return ts.get(0).getFullTokenString();
		Token prevToken = null;
		boolean isAllString = isAllStringTokens(ts);
		boolean isAllNumber = isAllNumberTokens(ts);
		// Value lists are recognised by shape alone. An all-string list has a COMMA at every odd
		// index. An all-number list repeats a four-token group whose third token is a
		// RELATION_OPERATOR and fourth a COMMA. Their tokens are printed back to back with no
		// added spaces.
		if(isAllString || isAllNumber)
		{
			// plain value lists: short ones on one line, longer ones wrapped every 12 tokens
			if(length <= 14)
			{
				for(int ii=0 ;ii<length;ii++)
				{
					Token t = ts.get(ii);
					sb.append(t.getFullTokenString());
				}
			}
			else
			{
				// The break comes before every twelfth token, including index 0, so the result
				// starts with a newline; with 20 tokens the breaks fall before tokens 0 and 12.
				for(int ii=0;ii<length;ii++)
				{
					Token t = ts.get(ii);
					if(ii%12==0)
					{
						sb.append("\n");
						sb.append(spaces==null?" ":spaces + IDENTSPACE);
					}
					sb.append(t.getFullTokenString());
				}
			}
			return sb.toString();
		}
		for(int i=0;i<length;i++)
		{
			Token t = ts.get(i);
			int ct = t.getTokenType();
			int pt = prevToken == null?-1:prevToken.getTokenType();
			
			// A space separates tokens except before the first token, before brackets,
			// subexpressions, commas, arrays, quoted fields and JSON operators, after a function
			// or JSON operator, and after an ASK token whose text is not a bare "?". With
			// needSpace false no separating space is written at all.
			if(count>0 && ct != Token.RIGHT_BRACKET && ct != Token.LEFT_BRACKET && ct != Token.SUBEXPRESSION && ct != Token.COMMA && ct != Token.ARRAY
				&& !t.isQuotedField() && ct != Token.JSONOP
				&& pt != Token.FUNCTION && pt != Token.JSONOP
				&& (pt != Token.ASK || prevToken.getToken().equals("?"))
				&& needSpace)
				sb.append(' ');
			if(ct == Token.CASE)
			{
				sb.append("\n");
				sb.append(printCaseWhen(t, spaces==null?spaces:(spaces + IDENTSPACE)));
				prevToken = t;
				++count;
			}
			else if(ct == Token.COMMENT && pt == Token.COMMENT)
			{
				sb.append("\n");
				sb.append(t.getToken());
				++count;
				prevToken = t;
			}
			else
			{
				prevToken = t;
				// Block comments always start on a new line.
				if(ct == Token.COMMENT && t.getToken().startsWith("/*"))
				{
					sb.append("\n");
					sb.append(t.getToken());
					++count;
					prevToken = t;
				}
				else
				{
					if(pt == Token.COMMENT && t.getToken().startsWith("/*"))
					{
						sb.append("\n");
						if(spaces != null)
							sb.append(spaces);
					}
					if(ct == Token.SUBEXPRESSION)
					{
						sb.append('(');
						sb.append(concatTokenNames(t.getChildren(),spaces));
						sb.append(')');
						++count;
						prevToken = t;
					}
					else
					{
						// A field name that already ends with a dot is glued to the next name or
						// "*", so "t." and "*" print as "t.*"; the pair counts as one token for
						// spacing.
						if(ct==Token.FIELD_NAME && t.isEndByDot() && i + 1 < length)
						{
							Token nt = ts.get(i+1);
							if(nt.getTokenType() == Token.FIELD_NAME || nt.getToken().equals("*"))
							{
								sb.append(t.getToken());
								sb.append(nt.getToken());
								prevToken = nt;
								i += 1;
								count++;
								continue;
							}
						}
						// name DOT name (or "*") prints as one qualified name, e.g. "a", ".", "b"
						// becomes "a.b"; the index then skips the two consumed tokens.
						if((ct==Token.STRING || ct==Token.FIELD_NAME) && i + 2 < length)
						{
							Token nt = ts.get(i+1);
							Token nnt = ts.get(i+2);
							int ntt = nnt.getTokenType();
							if(nt.getTokenType() == Token.DOT && 
								(ntt == Token.STRING
								|| ntt == Token.FIELDORFUNCTIONNAME
								|| ntt == Token.FIELD_NAME 
								|| nnt.getToken().equals("*")))
							{
								sb.append(t.getFullTokenString());
								sb.append(nt.getFullTokenString());
								sb.append(nnt.getFullTokenString());
								prevToken = nnt;
								i += 2;
								count++;
								continue;
							}
						}
						// NUMBER DOT NUMBER is rejoined into one literal, so "3", ".", "14" prints
						// "3.14" rather than "3 . 14".
						if(ct == Token.NUMBER && i + 2 < length)
						{
							Token nt = ts.get(i+1);
							Token nnt = ts.get(i+2);
							if(nt.getTokenType() == Token.DOT && nnt.getTokenType() == Token.NUMBER)
							{
								sb.append(t.getToken());
								sb.append(nt.getToken());
								sb.append(nnt.getToken());
								prevToken = nnt;
								i += 2;
								count++;
								continue;
							}
						}
						if((ct == Token.STRUCT || ct == Token.ARRAY_TOKEN) && i + 1 < length)
						{
							sb.append(t.getToken().toUpperCase());
							Token nt = ts.get(i + 1);
							if(nt.getToken().startsWith("<"))
							{
								// type parameters in angle brackets, one per line
								if(nt.getChildren() == null || nt.getChildren().isEmpty())
									sb.append("<>");
								else
								{
									List<Token> children = nt.getChildren();
									List<List<Token>> params = SQLProcessor.splitByTokenType(children, Token.COMMA);
									sb.append("\n");
									sb.append(spaces==null?" ":spaces + IDENTSPACE);
									sb.append("<\n");
									for(int ii=0;ii<params.size();ii++)
									{
										List<Token> tts = params.get(ii);
										if(ii > 0)
											sb.append(",\n");
										sb.append(spaces==null?" ":spaces + IDENTSPACE + IDENTSPACE);
										// The first part begins with the opening bracket token and
										// the last ends with the closing one. Both are cut because
										// the brackets are written here, and a lone part is cut at
										// both ends.
										if(ii == 0)
											sb.append(concatTokenNames(SQLProcessor.copyTokens(tts,1, params.size() == 1 ? tts.size() - 2 : tts.size() - 1), spaces==null?spaces:(spaces + IDENTSPACE + IDENTSPACE)));
										else if(ii == params.size() - 1)
											sb.append(concatTokenNames(SQLProcessor.copyTokens(tts,0, tts.size() - 2), spaces==null?spaces:(spaces + IDENTSPACE + IDENTSPACE)));
										else
											sb.append(concatTokenNames(tts, spaces==null?spaces:(spaces + IDENTSPACE + IDENTSPACE)));
									}
									sb.append("\n");
									sb.append(spaces==null?" ":spaces + IDENTSPACE);
									sb.append(">\n");
									sb.append(spaces==null?" ":spaces);
								}
								i++;
								++count;
							}
							else
								prevToken = t;
						}
						else if(ct == Token.FUNCTION && i + 1 < length)
						{
							prevToken = t;
							sb.append(t.getToken().toUpperCase());
							Token nt = ts.get(i + 1);
							if(nt.getChildren() == null || nt.getChildren().isEmpty())
							{
								sb.append("()");
							}
							else
							{
								sb.append("(");
								List<Token> children = nt.getChildren();
								
								String temp = concatTokenNames(children);
								List<List<Token>> params = SQLProcessor.splitByTokenType(children, Token.COMMA);
								// An argument list longer than 150 characters when printed flat,
								// and with more than one argument, goes one argument per line one
								// level deeper. A single long argument stays on one line.
								if(temp.length() > 150 && params.size() > 1)
								{
									sb.append("\n");
									for(int ii=0;ii<params.size();ii++)
									{
										List<Token> tts = params.get(ii);
										if(ii > 0)
											sb.append(",\n");
										sb.append(spaces==null?" ":spaces + IDENTSPACE);
										sb.append(concatTokenNames(tts, spaces==null?spaces:(spaces + IDENTSPACE)));
									}
									sb.append("\n");
									sb.append(spaces==null?" ":spaces);
									sb.append(")");
								}
								else
								{
									for(int ii=0;ii<params.size();ii++)
									{
										List<Token> tts = params.get(ii);
										if(ii > 0)
											sb.append(",");
										sb.append(concatTokenNames(tts, spaces==null?spaces:(spaces + IDENTSPACE)));
									}
									sb.append(")");
								}
							}
							sb.append(" ");
							i++;
							++count;
						}
						else if(ct == Token.ASK && t.getSubTokenType() != Token.VARIABLE_JAVA && i + 1 < length)
						{
							Token nt = ts.get(i + 1);
							sb.append(t.getFullTokenString());
							sb.append(nt.getFullTokenString());
							prevToken = nt;
							i++;
							count++;
						}
						else if(i==0 && ct == Token.OPERATOR)
						{
							if(ts.size() <= 1)
							{
								sb.append(t.getFullTokenString());
								count++;
							}
							else
							{
								String ss = t.getToken();
								Token nt = ts.get(i+1);
								sb.append(t.getToken());
								if(!ss.equals("-") && !ss.equals("+"))
									sb.append(" ");
								sb.append(nt.getFullTokenString());
								i++;
								count++;
							}
						}
						else
						{
							// With formatSub, a SUBQUERY is reformatted one indent deeper. If
							// formatting throws, the stack trace is printed and the raw tokens are
							// used, so output is still produced.
							if(formatSub && (ct == Token.SUBQUERY))
							{
								sb.append("(");
								try
								{
									sb.append(SQLProcessor.formatSelectSQL(concatTokenNames(t.getChildren()), spaces==null?null:spaces + IDENTSPACE, false, null));
								}
								catch(Exception ee)
								{
									ee.printStackTrace();
									sb.append(concatTokenNames(t.getChildren()));
								}
								sb.append(spaces==null?" ":spaces);
								sb.append(")");
							}
							else
								sb.append(t.getFullTokenString());
							count++;
						}
					}
				}
			}
		}
		
		return sb.toString();
	}
	
	public List<Token> getProfixTokens() {
		return profixTokens;
	}
	public void setProfixTokens(List<Token> profixTokens) {
		this.profixTokens = profixTokens;
	}
	public boolean isPrintOrderBy() {
		return printOrderBy;
	}
	public void setPrintOrderBy(boolean printOrderBy) {
		this.printOrderBy = printOrderBy;
	}
	public int getDatabaseType() {
		return databaseType;
	}
	public void setDatabaseType(int databaseType) {
		this.databaseType = databaseType;
	}
	public boolean isForCount() {
		return isForCount;
	}
	public void setForCount(boolean isForCount) {
		this.isForCount = isForCount;
	}
	public boolean isTopLevel() {
		return isTopLevel;
	}
	public void setTopLevel(boolean isTopLevel) {
		this.isTopLevel = isTopLevel;
	}
	public boolean isNewLine() {
		return newLine;
	}
	public void setNewLine(boolean newLine) {
		this.newLine = newLine;
	}
	public Object[] getParameterArray() {
		return parameterArray;
	}
	public void setParameterArray(Object[] parameterArray) {
		this.parameterArray = parameterArray;
	}
	public Object getParameters() {
		return parameters;
	}
	public void setParameters(Object parameters) {
		this.parameters = parameters;
	}
	public List<SelectField> getSelectFields() {
		return selectFields;
	}
	public void setSelectFields(List<SelectField> selectFields) {
		this.selectFields = selectFields;
	}
	public SqlStatement getParent() {
		return parent;
	}
	public void setParent(SqlStatement parent) {
		this.parent = parent;
	}
	public String getOriginalSQL() {
		return originalSQL;
	}
	public void setOriginalSQL(String originalSQL) {
		this.originalSQL = originalSQL;
	}
	public String getSql() {
		return sql;
	}
	public void setSql(String sql) {
		this.sql = sql;
	}
	public List<Token> getTokens() {
		return tokens;
	}
	public void setTokens(List<Token> tokens) {
		this.tokens = tokens;
	}
	public boolean isJavaStyle() {
		return javaStyle;
	}
	public void setJavaStyle(boolean javaStyle) {
		this.javaStyle = javaStyle;
	}
	public List<Object> getChildren() {
		return children;
	}
	public void setChildren(List<Object> children) {
		this.children = children;
	}
	public Token getAlias() {
		return __alias;
	}
	public void setAlias(Token __alias) {
		this.__alias = __alias;
	}
	public List<SelectTableName> getTableNames() {
		return tableNames;
	}
	public void setTableNames(List<SelectTableName> tableNames) {
		this.tableNames = tableNames;
	}
	public Token getUnionAll() {
		return __unionAll;
	}
	public void setUnionAll(Token __unionAll) {
		this.__unionAll = __unionAll;
	}
	public Token getUnion() {
		return __union;
	}
	public void setUnion(Token __union) {
		this.__union = __union;
	}
	public Token getSelect() {
		return __select;
	}
	public void setSelect(Token __select) {
		this.__select = __select;
	}
	public Token getFields() {
		return __fields;
	}
	public void setFields(Token __fields) {
		this.__fields = __fields;
	}
	public Token getFrom() {
		return __from;
	}
	public void setFrom(Token __from) {
		this.__from = __from;
	}
	public List<SelectTable> getTables() {
		return __tables;
	}
	public void setTables(List<SelectTable> __tables) {
		this.__tables = __tables;
	}
	public Token getWhere() {
		return __where;
	}
	public void setWhere(Token __where) {
		this.__where = __where;
	}
	public QueryCondition getWhereconditions() {
		return __whereconditions;
	}
	/**
	 * The owning statement is attached before calcVariables runs. The parent must therefore be set
	 * before this setter is called, or null is attached.
	 */
	public void setWhereconditions(QueryCondition __whereconditions) throws SQLException {
		this.__whereconditions = __whereconditions;
		if(this.__whereconditions != null)
		{
			this.__whereconditions.setStatement(this.getParent());
			this.__whereconditions.calcVariables();
		}
	}
	public List<SelectField> getGroupby() {
		return __groupby;
	}
	public void setGroupby(List<SelectField> __groupby) {
		this.__groupby = __groupby;
	}
	public Token getGroupToken() {
		return __groupToken;
	}
	public void setGroupToken(Token __groupToken) {
		this.__groupToken = __groupToken;
	}
	public Token getHaving() {
		return __having;
	}
	public void setHaving(Token __having) {
		this.__having = __having;
	}
	public boolean hasBracket() {
		return __hasBracket;
	}
	public void setHasBracket(boolean __hasBracket) {
		this.__hasBracket = __hasBracket;
	}
	public QueryCondition getHavingconditions() {
		return __havingconditions;
	}
	/**
	 * Same ordering rule as the WHERE conditions: the parent must already be set.
	 */
	public void setHavingconditions(QueryCondition __havingconditions) throws SQLException {
		this.__havingconditions = __havingconditions;
		if(this.__havingconditions != null)
		{
			this.__havingconditions.setStatement(this.getParent());
			this.__havingconditions.calcVariables();
		}
	}
	public List<SelectField> getOrderby() {
		return __orderby;
	}
	public void setOrderby(List<SelectField> __orderby) {
		this.__orderby = __orderby;
	}
	public Token getOrderToken() {
		return __orderToken;
	}
	public void setOrderToken(Token __orderToken) {
		this.__orderToken = __orderToken;
	}
	public List<SelectField> getDistributeby() {
		return __distributeby;
	}
	public void setDistributeby(List<SelectField> __orderby) {
		this.__distributeby = __orderby;
	}
	public Token getDistributeToken() {
		return __distributeToken;
	}
	public void setDistributeToken(Token __orderToken) {
		this.__distributeToken = __orderToken;
	}
	public Token getLimit() {
		return __limit;
	}
	public void setLimit(Token __limit) {
		this.__limit = __limit;
	}
	public Token getLimitToken() {
		return __limitToken;
	}
	public void setLimitToken(Token __limitToken) {
		this.__limitToken = __limitToken;
	}
	public WithStatement getWithStatement() {
		return __withStatement;
	}
	public void setWithStatement(WithStatement __withStatement) {
		this.__withStatement = __withStatement;
	}
	public String getSpaces() {
		return __spaces;
	}
	public void setSpaces(String __spaces) {
		this.__spaces = __spaces;
	}
	public SelectStatement()
	{
	}
	public void generateTableNames()
	{
	}
	/**
	 * -99 marks a statement with no select fields. Otherwise this is the type of the first field
	 * only.
	 */
	public int getDataType()
	{
		if(this.selectFields == null || this.selectFields.isEmpty())
			return -99;
		SelectField sf = this.selectFields.get(0);
		return sf.generateDataType();
	}
	/**
	 * Aliased fields are matched first with compareColumnName. Subquery tables (type 1) are then
	 * searched recursively, and the first hit wins.
	 */
	public TableColumn findColumnDefinitionForVariable(VariableName vn)
	{
		String fieldName = CommonUtils.getTableName(vn.getPeerNumber().getFullFieldName());
		for(SelectField sf:this.selectFields)
		{
			if(!sf.isHasAs())
				continue;
			if(GenericBase.compareColumnName(sf.getLabelName(), fieldName))
			{
				TableColumn tc = new TableColumn();
				tc.setColumnName(fieldName);
				tc.setDataType(sf.generateDataType());
				tc.setCaption(fieldName);
				return tc;
			}
		}
		for(SelectTable st:this.__tables)
		{
			if(st.getTableType() != 1)
				continue;
			TableColumn tc = st.getSubselect().findColumnDefinitionForVariable(vn);
			if(tc != null)
				return tc;
		}
		return null;
	}
	/**
	 * Only aliased plain fields match, using exact equality. sb receives the path, with each
	 * enclosing subquery prepending its alias, so a match two levels down reads "t1 -> t2 ->
	 * a.id".
	 */
	public String findRealFieldNameForVariable(VariableName vn, StringBuilder sb)
	{
		String fieldName = CommonUtils.getTableName(vn.getPeerNumber().getFullFieldName());
		for(SelectField sf:this.selectFields)
		{
			if(!sf.isHasAs())
				continue;
			if(sf.getFieldType() != SelectField.FIELD_NORMAL)
				continue;
			if(Objects.equals(sf.getLabelName(), fieldName))
			{
				String name = concatTokenNames(sf.getTokens());
				sb.append(name);
				return name;
			}
		}
		String tc = null;
		for(SelectTable st:this.__tables)
		{
			if(st.getTableType() != 1)
				continue;
			tc = st.getSubselect().findRealFieldNameForVariable(vn, sb);
			if(tc != null)
			{
				sb.insert(0, st.getAlias() + " -> ");
				return tc;
			}
		}
		return null;
	}
	/**
	 * Only the part after the first dot is compared, so "t.name" looks for "name". Subquery tables
	 * are searched before this statement's own fields. A match returns the field's full text, such
	 * as "u.name".
	 */
	public String findRealFieldNameForField(String fieldName)
	{
		int idx = fieldName.indexOf('.');
		if(idx > 0)
			fieldName = fieldName.substring(idx + 1);
		for(SelectTable st:this.__tables)
		{
			if(st.getTableType() != 1)
				continue;
			String tc = st.getSubselect().findRealFieldNameForField(fieldName);
			if(tc != null)
				return tc;
		}
		for(SelectField sf:this.selectFields)
		{
			if(sf.getFieldType() != SelectField.FIELD_NORMAL)
				continue;
			String fname = concatTokenNames(sf.getTokens());
			idx = fname.indexOf('.');
			String rname = fname;
			if(idx > 0)
				rname = fname.substring(idx + 1);
			if(GenericBase.compareColumnName(rname, fieldName))
				return fname;
		}
		return null;
	}
	/**
	 * Appends the selects found in ON conditions and in subquery tables to children. The list is
	 * not cleared, so each call adds them again. For a WITH statement, each definition's selects
	 * are added, plus only the SqlStatement entries among its statements.
	 */
	public void generateSelectChildren() 
	throws SQLException
	{
		for(SelectTable st:getTables())
		{
			if(st.getOnconditions()!= null)
				getSelectFromCondition(st.getOnconditions(), children);
			if(st.getSubselect() != null)
			{
				SqlStatement sub = st.getSubselect();
				if(sub.getSelectType() == 0 || sub.getSelectType() == 3)
				{
					List<SqlStatement> ll = sub.getSelects();
					for(SqlStatement ss:ll)
					{
						children.add(ss);
					}
				}
				else if(sub.getSelectType() == 2)
					children.add(sub.getStatement());
				else
				{
					WithStatement withs = sub.getWithStmt();
					for(WithDefinition de:withs.getDefinitions())
					{
						children.add(de.getSelects());
					}
					for(Object oo:withs.getStatements())
					{
						if(!(oo instanceof SqlStatement))
							continue;
						children.add(oo);
					}
				}
			}
		}
	}
	public String getWhereConditionString()
	{
		if(this.getWhereconditions() == null)
			return "";
		List<QueryCondition> ll = new ArrayList<QueryCondition>();
		ll.add(this.__whereconditions);
		return QueryCondition.output(ll, "");
	}
	/**
	 * Clauses come out in the order SELECT, FROM, WHERE, GROUP BY, HAVING, ORDER BY, LIMIT,
	 * DISTRIBUTE BY. A null spaces gives one line; an empty string gives multi-line output with no
	 * indent.
	 */
	public String print() throws SQLException
	{
		StringBuilder sb = new StringBuilder();
		if(newLine && getSpaces() != null)
			sb.append('\n');
		if(this.profixTokens != null && !this.profixTokens.isEmpty())
		{
			sb.append(concatTokenNames(profixTokens));
			sb.append("\n");
		}
		if(getSpaces() != null)
			sb.append(getSpaces());
		sb.append("SELECT");
		if(getSpaces() != null)
			sb.append('\n');
		else
			sb.append(' ');
		// Without parsed select fields, the raw field token is printed instead.
		if(selectFields == null)
			sb.append(printFields(__fields, getSpaces()));
		else
			sb.append(printFields(getSelectFields(), getSpaces(), isJavaStyle()));
		if(__from != null)
		{
			if(getSpaces() != null)
				sb.append(getSpaces());
			sb.append("FROM");
			if(getSpaces() != null)
				sb.append('\n');
			else
				sb.append(' ');
			sb.append(printSelectTables(__tables,getSpaces(), javaStyle, parameters));
		}
		// Printing the tables may leave no final newline; one is added so the next clause starts
		// on its own line.
		if(sb.charAt(sb.length() - 1) != '\n' && getSpaces() != null)
			sb.append('\n');
		// The WHERE text is rendered first, so the keyword is skipped when every condition prints
		// empty. The same holds for HAVING.
		String condStr = getWhereconditions()!=null?(getSpaces() != null?printConditions(getWhereconditions(), getSpaces() + IDENTSPACE,javaStyle):printConditions(getWhereconditions(), null,javaStyle)):null;
		if(getWhereconditions() != null && !BaseHelpUtils.isNullOrEmpty(condStr))
		{
			BaseHelpUtils.adjustReturn(sb, getSpaces());
			if(getSpaces() != null)
				sb.append(getSpaces());
			else
				sb.append(' ');
			sb.append("WHERE");
			if(getSpaces() != null)
			{
				sb.append('\n');
				sb.append(getSpaces());
				sb.append(IDENTSPACE);
			}
			else
				sb.append(' ');
			sb.append(BaseHelpUtils.trimStart(condStr));
			sb.append("\n");
		}
		if(getGroupby() != null)
		{
			BaseHelpUtils.adjustReturn(sb, getSpaces());
			if(getSpaces() != null)
				sb.append(getSpaces());
			sb.append("GROUP BY");
			if(getSpaces() != null)
				sb.append('\n');
			else
				sb.append(' ');
			sb.append(printFields(getGroupby(), getSpaces(), javaStyle));
		}
		String havingStr = getHavingconditions() != null?(getSpaces() != null?printConditions(getHavingconditions(), getSpaces() + IDENTSPACE,javaStyle):printConditions(getHavingconditions(), null,javaStyle)):null;
		if(getHavingconditions() != null && !BaseHelpUtils.isNullOrEmpty(havingStr))
		{
			BaseHelpUtils.adjustReturn(sb, getSpaces());
			if(getSpaces() != null)
				sb.append(getSpaces());
			sb.append("HAVING");
			if(getSpaces() != null)
				sb.append('\n');
			else
				sb.append(' ');
			sb.append(havingStr);
			sb.append("\n");
		}
		// ORDER BY is left out when printOrderBy is off or the statement is printed for a count.
		if(getOrderby() != null && this.printOrderBy && !isForCount)
		{
			BaseHelpUtils.adjustReturn(sb, getSpaces());
			if(getSpaces() != null)
				sb.append(getSpaces());
			sb.append("ORDER BY");
			if(getSpaces() != null)
				sb.append('\n');
			else
				sb.append(' ');
			sb.append(printFields(getOrderby(), getSpaces(), javaStyle));
		}
		if(getLimit() != null)
		{
			BaseHelpUtils.adjustReturn(sb, getSpaces());
			if(getSpaces() != null)
				sb.append(getSpaces());
			sb.append("LIMIT ");
			sb.append(getLimit().getToken());
			if(getSpaces() != null)
				sb.append('\n');
		}
		if(getDistributeby() != null)
		{
			BaseHelpUtils.adjustReturn(sb, getSpaces());
			if(getSpaces() != null)
				sb.append(getSpaces());
			sb.append("DISTRIBUTE BY");
			if(getSpaces() != null)
				sb.append('\n');
			else
				sb.append(' ');
			sb.append(printFields(getDistributeby(), getSpaces(), javaStyle));
		}
		return sb.toString();
	}
	/**
	 * Compact single-line form. Returns "" when the field token or the table list is missing. Only
	 * table types 0 and 1 are printed; other types fall into the default branch and are skipped.
	 */
	public String output() throws SQLException
	{
		if(getFields() == null || getTables() == null)
			return "";
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT ");
		sb.append(printFields(getFields()));
		sb.append(" FROM ");
		int cc = 0;
		int separators=0;
		for(SelectTable st:getTables())
		{
			separators=0;
			sb.append(' ');
			if(st.getPreJoin() != null || 
				st.getJoinType() == 1 && cc > 0)
			{
				separators++;
				if(st.getPreJoin() != null)
				{
					sb.append(st.getPreJoin().getToken().toUpperCase());
					sb.append(' ');
				}
				sb.append("JOIN");
			}
			if(cc > 0 && st.getJoinType() == 0 && st.getPreJoin() == null)
			{
				separators++;
				sb.append(' ');
				sb.append(",");
			}
			switch(st.getTableType())
			{
				case 0:
					if(separators == 0 )
						sb.append(' ');
					else
						sb.append(" ");
					sb.append(st.getTableName());
					if(st.getAlias() != null)
					{
						sb.append(' ');
						sb.append(st.getAlias() + " ");
					}
					if(separators !=0 && (st.getPreJoin() != null || st.getJoinType() != 0))
					{
						
					}
					else
						sb.append(' ');
					break;
				case 1:
					if(separators == 0 )
						sb.append(' ');
					else
						sb.append(" ");
					sb.append("( ");
					SqlStatement sub = st.getSubselect();
					List<SqlStatement> subs = null;
					WithStatement withs = null;
					if(sub.getSelectType() == 0 || sub.getSelectType() == 3)
					{
						subs = sub.getSelects();
						for(SqlStatement tbl:subs)
						{
							if(tbl.getUnion() != null)
							{
								sb.append(' ');
								sb.append(tbl.getUnion().getToken());
							}
							if(tbl.getUnionall() != null)
							{
								sb.append(" ");
								sb.append(tbl.getUnionall().getToken());
							}
							if(tbl.getUnion() != null)
								sb.append(' ');
							if(tbl.isHasBracket())
								sb.append("( ");
							sb.append(tbl.getSelectType() == 2 ? tbl.getStatement().output() : printSelectStatement(tbl, null, javaStyle));
							if(tbl.isHasBracket())
							{
								sb.append(' ');
								sb.append(") ");
							}
						}
					}
					else if(sub.getSelectType() == 2)
						sb.append(sub.getStatement().output());
					else
					{
						withs = sub.getWithStmt();
						sb.append(withs.print());
					}
					sb.append(' ');
					sb.append(") ");
					if(st.getAlias() != null)
					{
						sb.append(" AS ");
						sb.append(st.getAlias() + " ");
					}
					if(st.getPreJoin() == null)
						sb.append(' ');
					break;
				default:
					break;
					
			}
			if(st.getOnconditions() != null)
			{
				sb.append(" ON ");
				String onstring = printConditions(st.getOnconditions());
				onstring = BaseHelpUtils.trimStart(onstring);
				sb.append(onstring);
				sb.append("\n");
			}
			cc++;
		}
		if(getWhereconditions() != null)
		{
			sb.append(' ');
			sb.append("WHERE");
			sb.append(printConditions(getWhereconditions()));
		}
		if(getGroupby() != null)
		{
			sb.append(' ');
			sb.append("GROUP BY ");
			sb.append(printFields(getGroupby(),"",javaStyle));
		}
		if(getHavingconditions() != null)
		{
			sb.append(' ');
			sb.append("HAVING ");
			sb.append(printConditions(getHavingconditions()));
		}
		if(getOrderby() != null)
		{
			sb.append(' ');
			sb.append("ORDER BY ");
			sb.append(printFields(getOrderby(),"",javaStyle));
		}
		if(getLimit() != null)
		{
			sb.append(' ');
			sb.append("LIMIT ");
			sb.append(getLimit().getToken());
			sb.append(' ');
		}
		return sb.toString();
		
	}
	/**
	 * Only plain tables (type 0) are added. Duplicates are detected by name alone, so the alias of
	 * the first occurrence is kept.
	 */
	public void generateQueryTableNames(List<QueryTableName> names)
	{
		if(this.__tables == null)
			return;
		for(SelectTable st:this.__tables)
		{
			if(st.getTableType() != 0)
				continue;
			if(st.getTableName() != null)
			{
				if(!isTableNameExists(names, st.getTableName()))
				{
					QueryTableName qtn = new QueryTableName();
					qtn.setAlias(st.getAlias());
					qtn.setTableName(st.getTableName());
					names.add(qtn);
				}
			}
		}
	}
}
