package delicacy.common;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SQLProcessor {

	/**
	 * 将token合并成新的group token，用于连接union, order, group, 等token
	 */
	public static Token regenerateTokens(Token c, String sql) {
		Token res = new Token();
		res.setStartIndex(c.getStartIndex());

		if (c.getNextToken() != null) {
			res.setEndIndex(c.getNextToken().getEndIndex());
		} else {
			res.setEndIndex(c.getEndIndex());
		}
		res.setToken(copyString(sql, res.getStartIndex(), res.getEndIndex()));
		res.setTokenType(30);

		res.setChildren(new ArrayList<>());
		res.getChildren().add(c);
		if (c.getNextToken() != null) {
			res.getChildren().add(c.getNextToken());
		}
		return res;
	}

	public static final int[] UNIONTOKENS = { 32, 69, 95 };

	public static final int[] ALLTOKENS = { 33, 64 };

	public static boolean endsWith(List<Token> tks, int tt) {
		if (tks == null || tks.isEmpty()) {
			return false;
		}
		Token t = tks.get(tks.size() - 1);
		return t.getTokenType() == tt;
	}

	public static boolean startsWith(List<Token> tks, int tt) {
		return startsWith(tks, 0, tt);
	}

	public static boolean startsWith(List<Token> tks, int startIndex, int tt) {
		if (tks == null || tks.isEmpty()) {
			return false;
		}
		if (startIndex > (tks.size() - 1)) {
			return false;
		}
		if (tt == 106) {
			if (tks.get(startIndex).getTokenType() == 106) {
				return true;
			}
		}
		while ((startIndex < tks.size() - 1) && tks.get(startIndex).getTokenType() == 106) {
			startIndex++;
		}
		Token firstToken = tks.get(startIndex);

		int firstTokenType = firstToken.getTokenType();
		if (firstTokenType == tt) {
			return true;
		}
		return false;
	}

	public static boolean startsWith(List<Token> tks, int[] tts) {
		return startsWith(tks, 0, tts);
	}

	public static boolean startsWith(List<Token> tks, int startIndex, int[] tts) {
		if (tks == null || tks.isEmpty()) {
			return false;
		}
		if (startIndex > (tks.size() - 1)) {
			return false;
		}
		Token firstToken = tks.get(startIndex);
		while (firstToken.getTokenType() == 106) {
			startIndex++;
			if (startIndex >= tks.size()) {
				return false;
			}
			firstToken = tks.get(startIndex);
		}

		int firstTokenType = firstToken.getTokenType();
		for (int ii : tts) {
			if (firstTokenType == ii) {
				return true;
			}
		}
		return false;
	}

	public static boolean isExpressionOrSubquery(List<Token> tokens) {
		if (tokens.size() != 1) {
			return false;
		}
		if (startsWith(tokens, new int[] { 30, 29 })) {
			return true;
		}
		return false;

	}
	public static boolean isUnionOrder(int lastOrderIdx, int lastUnionIdx, List<Token> tks) {
		if (lastOrderIdx == -1) {
			return false;
		}
		if (lastOrderIdx < lastUnionIdx) {
			return false;
		}
		Token t = tks.get(lastUnionIdx + 1);
		int tt = t.getTokenType();
		if (tt == 33 || tt == 64) {
			t = tks.get(lastUnionIdx + 2);
		}
		if (t.getTokenType() == 18) {
			return true;
		}
		if (t.getTokenType() == 29) {
			return true;
		}
		if (t.getTokenType() == 55) {
			return true;
		}

		return true;
	}
	/**
	 * 验证union是否正确
	 */
	public static int isValidUnion(String sql, List<Token> tokens, List<Integer> unionidxes) {
		if (unionidxes == null || unionidxes.isEmpty()) {
			return -1;
		}
		if (unionidxes.size() == 1 && tokens.get(unionidxes.get(0)).getTokenType() == 95) {
			return -1;
		}

		List<Integer> res = new ArrayList<Integer>();
		for (Integer ii : unionidxes) {
			int i1 = tokens.get(ii).getTokenType();
			int i2 = tokens.get(ii + 1).getTokenType();
			if (i1 == 95 && i2 != 55 && i2 != 18 && i2 != 29) {
				continue;
			}
			res.add(ii);
		}
		if (res.isEmpty()) {
			return -1;
		} else
			return res.size();

	}
	/**
	 * 过滤掉不是union标记的union
	 */
	public static List<Integer> getValidUnion(String sql, List<Token> tokens, List<Integer> unionidxes) {
		if (unionidxes == null || unionidxes.isEmpty()) {
			return null;
		}
		if (unionidxes.size() == 1 && tokens.get(unionidxes.get(0)).getTokenType() == 95) {
			return null;
		}

		List<Integer> res = new ArrayList<Integer>();
		for (Integer ii : unionidxes) {
			int i1 = tokens.get(ii).getTokenType();
			int i2 = tokens.get(ii + 1).getTokenType();

			if (i1 == 95 && i2 != 55 && i2 != 18 && i2 != 29) {
				continue;
			}
			res.add(ii);
		}
		if (res.isEmpty()) {
			return null;
		} else
			return res;

	}

	/**
	 * 语形语义分析
	 * 
	 * @param sql
	 * @param tokens
	 *            ，这里的tokens包含with, select, from, where, group by, having, order by,
	 *            limit, prepre join with token, pre join with token, post join with
	 *            token等
	 * @param parent
	 *            ,如果没有父语句，传null
	 * @throws SQLException
	 */
	public static SqlStatement positionSelectStatement(String sql, List<Token> tokens, SqlStatement parent) throws SQLException {
		List<SqlStatement> ssres = new ArrayList<SqlStatement>();
		boolean isStartField = false;
		boolean isStartTables = false;
		boolean isStartWhere = false;
		boolean isStartGroup = false;
		boolean isStartHaving = false;
		boolean isStartOrder = false;
		boolean isStartLimit = false;
		boolean isStartDistribute = false;

		boolean isBracked = false;
		boolean isStartProfix = false;

		List<Token> temp = null;
		while (isExpressionOrSubquery(tokens)) {
			tokens = tokens.get(0).getChildren();
			isBracked = true;
		}
		// 先判断with，括号已经去除了
		if (startsWith(tokens, 55)) {
			return positionWithStatement(sql, tokens, parent);
		}
		List<Integer> unionidxes = findAllTypedIndexes(tokens, UNIONTOKENS);
		List<Integer> selectidxes = findAllTypedIndexes(tokens, 18);
		int vidxes = -1;
		// 先查找union
		if ((vidxes = isValidUnion(sql, tokens, unionidxes)) > 0) {
			if (vidxes != unionidxes.size()) {

				unionidxes = getValidUnion(sql, tokens, unionidxes);
			}
			// find union
			SqlStatement sqlstmt = new SqlStatement();
			int startIndex = 0;
			while (tokens.get(startIndex).getTokenType() == 106) {
				startIndex++;
			}
			if (startIndex > 0) {
				sqlstmt.setComments(copyTokens(tokens, 0, startIndex - 1));
			}
			if (parent != null) {
				sqlstmt.setParent(parent);
				if (parent.getChildren() == null) {
					parent.setChildren(new ArrayList<>());
				}
				parent.getChildren().add(sqlstmt);
			}
			// 查看order by
			int lastOrderIdx = lastIndexOf(tokens, 21);
			int lastUnionIdx = lastIndexOf(tokens, UNIONTOKENS);
			
			if ( isUnionOrder(lastOrderIdx, lastUnionIdx, tokens)) {
				List<Token> orderTokens = copyTokens(tokens, lastOrderIdx);
				sqlstmt.setOrderToken(orderTokens.get(0));
				List<SelectField> fields = parseSelectFields(sql, copyTokens(orderTokens, 2), sqlstmt);
				sqlstmt.setOrderByFields(fields);
				// 如果有order，先去掉order
				tokens = copyTokens(tokens, 0, lastOrderIdx - 1);
			}

			List<List<Token>> selectTokens = new ArrayList<List<Token>>();
			selectTokens.add(copyTokens(tokens, 0, unionidxes.get(0) - 1));

			for (int ii = 0; ii < vidxes; ii++) {
				if (ii == vidxes - 1) {
					selectTokens.add(copyTokens(tokens, unionidxes.get(ii) + 1));
				} else {
					selectTokens.add(copyTokens(tokens, unionidxes.get(ii) + 1, unionidxes.get(ii + 1) - 1));
				}
			}

			List<Token> selectTks;
			int count = 0;
			int idxes = 0;
			int idx1 = -1;
			sqlstmt.setSelectType(0);
			sqlstmt.setSelects(ssres);
			for (List<Token> ss1 : selectTokens) {
				if (startsWith(ss1, ALLTOKENS)) {
					selectTks = copyTokens(ss1, 1);
					SqlStatement ss2 = null;
					if (startsWith(selectTks, new int[] { 29, 30 }) && selectTks.size() > 1) {
						ss2 = positionSelectStatement(sql, copyTokens(selectTks, 0, 0), sqlstmt);
						idx1 = indexOf(selectTks, 31);
						if (idx1 == -1) {
							ss2.setAliasTokens(copyTokens(selectTks, 1));
						} else {
							ss2.setAsToken(selectTks.get(idx1));
							ss2.setAliasTokens(copyTokens(selectTks, idx1 + 1));
						}
					} else {
						ss2 = positionSelectStatement(sql, selectTks, sqlstmt);
					}
					if (ss2.getStatement() != null) {
						ss2.getStatement().setTopLevel(parent == null);
					}
					ss2.setPrintOrderBy(false);
					ss2.setUnionall(ss1.get(0));
					ss2.setUnion(tokens.get(unionidxes.get(idxes++)));
					ssres.add(ss2);
				} else {
					selectTks = ss1;
					SqlStatement ss2 = null;
					if (startsWith(selectTks, new int[] { 29, 30 }) && selectTks.size() > 1) {
						ss2 = positionSelectStatement(sql, copyTokens(selectTks, 0, 0), sqlstmt);
						idx1 = indexOf(selectTks, 31);
						if (idx1 == -1) {
							ss2.setAliasTokens(copyTokens(selectTks, 1));
						} else {
							ss2.setAsToken(selectTks.get(idx1));
							ss2.setAliasTokens(copyTokens(selectTks, idx1 + 1));
						}
					} else {
						ss2 = positionSelectStatement(sql, selectTks, sqlstmt);
					}
					if (ss2.getStatement() != null) {
						ss2.getStatement().setTopLevel(parent == null);
					}
					ss2.setPrintOrderBy(false);
					if (count > 0) {
						ss2.setUnion(tokens.get(unionidxes.get(idxes++)));
					}
					ssres.add(ss2);
				}
				count++;
			}
			return sqlstmt;

		} else if (selectidxes.size() > 1) { // 两个或更多select
			SqlStatement sqlstmt = new SqlStatement();
			int startIndex = 0;
			while (tokens.get(startIndex).getTokenType() == 106) {
				startIndex++;
			}
			if (startIndex > 0) {
				sqlstmt.setComments(copyTokens(tokens, 0, startIndex - 1));
			}
			if (parent != null) {
				sqlstmt.setParent(parent);
				if (parent.getChildren() == null) {
					parent.setChildren(new ArrayList<>());
				}
				parent.getChildren().add(sqlstmt);
			}

			sqlstmt.setSelectType(3);
			List<List<Token>> selectTokens = new ArrayList<List<Token>>();

			for (int ii = 0, jj = selectidxes.size(); ii < jj; ii++) {
				int startIndex1 = (ii == 0) ? 0 : selectidxes.get(ii);
				if (ii == jj - 1) {
					selectTokens.add(copyTokens(tokens, startIndex1));
				} else {
					selectTokens.add(copyTokens(tokens, startIndex1, selectidxes.get(ii + 1) - 1));
				}
			}
			SqlStatement ss;
			for (List<Token> tts : selectTokens) {
				ss = positionSelectStatement(sql, tts, sqlstmt);
				ssres.add(ss);
			}
			sqlstmt.setSelects(ssres);
			return sqlstmt;
		} else {
			SqlStatement sqlstmt = new SqlStatement();
			int startIndex = 0;
			while (tokens.get(startIndex).getTokenType() == 106) {
				startIndex++;
			}
			if (startIndex > 0) {
				sqlstmt.setComments(copyTokens(tokens, 0, startIndex - 1));
			}
			if (parent != null) {
				sqlstmt.setParent(parent);
				if (parent.getChildren() == null) {
					parent.setChildren(new ArrayList<>());
				}
				parent.getChildren().add(sqlstmt);
			}
			sqlstmt.setSelectType(2);
			sqlstmt.setHasBracket(isBracked);
			temp = new ArrayList<Token>();
			SelectStatement ssss = new SelectStatement();
			ssss.setTopLevel(parent == null);
			sqlstmt.setStatement(ssss);
			ssss.setParent(sqlstmt);
			ssss.setOriginalSQL(sql);
			ssss.setTokens(tokens);
			int endIndex = tokens.get(tokens.size() - 1).getEndIndex();
			ssss.setSql(copyString(sql, tokens.get(0).getStartIndex(), endIndex));
			ssss.setParent(parent);

			ssss.setHasBracket(isBracked);
			int ii = 0;
			int currentTokenType;
			int nextTokenType;
			isStartProfix = true;
			int length = tokens.size();
			for (Token tt : tokens) {
				currentTokenType = tt.getTokenType();
				if ((++ii) <= length - 1) {
					nextTokenType = tokens.get(ii).getTokenType();
				} else {
					nextTokenType = -1;
				}

				if (currentTokenType == 18) {
					ssss.setSelect(tt);
					if (isStartProfix) {
						if (temp.size() > 0) {
							ssss.setProfixTokens(temp);
							temp = new ArrayList<Token>();
						}
						
					}
					isStartProfix =false;
					isStartField = true;
					continue;
				}
				if (isStartField && (currentTokenType == 19 || currentTokenType == 13)) {
					if (currentTokenType == 19) {
						ssss.setFrom(tt);
						isStartTables = true;
					} else {
						isStartWhere = true;
						ssss.setWhere(tt);
					}
					isStartField = false;
					// parse select fields
					ssss.setSelectFields(parseSelectFields(sql, temp, sqlstmt));
					temp = new ArrayList<Token>();
					continue;
				}
				if (isStartTables && isStopTableToken(currentTokenType, nextTokenType)) {
					isStartTables = false;
					// parse tables
					ssss.setTables((positionSelectTables(sql, temp, sqlstmt)));
					temp = new ArrayList<Token>();
					if (tt.getTokenType() == 13) {
						isStartWhere = true;
						ssss.setWhere(tt);
						continue;
					} else if (tt.getTokenType() == 26) {
						isStartHaving = true;
						ssss.setWhere(tt);
						continue;
					} else if (tt.getTokenType() == 22) {
						isStartGroup = true;
						ssss.setGroupToken(regenerateTokens(tt, sql));
						continue;
					} else if (tt.getTokenType() == 21) {
						isStartOrder = true;
						ssss.setOrderToken(regenerateTokens(tt, sql));
						continue;
					} else if (tt.getTokenType() == 34) {
						isStartLimit = true;
						ssss.setLimitToken(tt);
						continue;
					} else if (tt.getTokenType() == 110) {
						isStartDistribute = true;
						ssss.setDistributeToken(tt);
						continue;
					}
				}
				if (isStartWhere && isStopWhereToken(currentTokenType, nextTokenType)) {

					QueryCondition cd = new QueryCondition();
					cd.setStatement(sqlstmt);
					cd.setOriginalSQL(sql);
					cd.setIsTopLevel(true);
					generateOrVariable(cd, sql, temp);
					ssss.setWhereconditions(cd);
					isStartWhere = false;
					temp = new ArrayList<Token>();
					if (tt.getTokenType() == 22) {
						isStartGroup = true;
						ssss.setGroupToken(regenerateTokens(tt, sql));
						continue;
					} else if (tt.getTokenType() == 26) {
						isStartHaving = true;
						ssss.setGroupToken(regenerateTokens(tt, sql));
						continue;
					} else if (tt.getTokenType() == 21) {
						isStartOrder = true;
						ssss.setOrderToken(regenerateTokens(tt, sql));
						continue;
					} else if (tt.getTokenType() == 34) {
						isStartLimit = true;
						ssss.setLimitToken(tt);
						continue;
					} else if (tt.getTokenType() == 110) {
						isStartDistribute = true;
						ssss.setDistributeToken(tt);
						continue;
					}
				}
				if (isStartGroup && isStopGroupToken(currentTokenType, nextTokenType)) {
					List<Token> groupTokens = copyTokens(temp, 1);
					ssss.setGroupby(parseSelectFields(sql, groupTokens, sqlstmt));
					isStartGroup = false;
					temp = new ArrayList<Token>();
					if (tt.getTokenType() == 13) {
						isStartWhere = true;
						ssss.setWhere(tt);
						continue;
					} else if (tt.getTokenType() == 26) {
						isStartHaving = true;
						ssss.setHaving(tt);
						continue;
					} else if (tt.getTokenType() == 21) {
						isStartOrder = true;
						ssss.setOrderToken(regenerateTokens(tt, sql));
						continue;
					} else if (tt.getTokenType() == 34) {
						isStartLimit = true;
						ssss.setLimitToken(tt);
						continue;
					} else if (tt.getTokenType() == 110) {
						isStartDistribute = true;
						ssss.setDistributeToken(tt);
						continue;
					}
				}
				if (isStartHaving && isStopHavingToken(currentTokenType, nextTokenType)) {

					QueryCondition cd = new QueryCondition();
					cd.setOriginalSQL(sql);
					cd.setStatement(sqlstmt);
					cd.setIsTopLevel(true);
					generateOrVariable(cd, sql, temp);
					ssss.setHavingconditions(cd);
					isStartHaving = false;
					temp = new ArrayList<Token>();
					if (tt.getTokenType() == 13) {
						isStartWhere = true;
						ssss.setWhere(tt);
						continue;
					} else if (tt.getTokenType() == 21) {
						isStartOrder = true;
						ssss.setOrderToken(regenerateTokens(tt, sql));
						continue;
					} else if (tt.getTokenType() == 34) {
						isStartLimit = true;
						ssss.setLimitToken(tt);
						continue;
					} else if (tt.getTokenType() == 110) {
						isStartDistribute = true;
						ssss.setDistributeToken(tt);
						continue;
					}
				}
				if (isStartOrder && isStopOrderToken(tt.getTokenType())) {
					isStartOrder = false;
					// parse order by
					List<Token> groupTokens = copyTokens(temp, 1);
					ssss.setOrderby(parseSelectFields(sql, groupTokens, sqlstmt));
					isStartLimit = true;
					ssss.setLimitToken(tt);
					temp = new ArrayList<Token>();
					continue;
				}
				if (isStartField || isStartGroup || isStartWhere || isStartOrder || isStartHaving || isStartTables || isStartLimit || isStartDistribute || isStartProfix) {
					temp.add(tt);
				}
			}
			if (!temp.isEmpty()) {
				if (isStartField) {
					// parse select fields
					ssss.setSelectFields(parseSelectFields(sql, temp, sqlstmt));
				} else if (isStartWhere) {
					QueryCondition cd = new QueryCondition();
					cd.setStatement(sqlstmt);
					cd.setOriginalSQL(sql);
					cd.setIsTopLevel(true);
					generateOrVariable(cd, sql, temp);
					ssss.setWhereconditions(cd);
				} else if (isStartGroup) {
					List<Token> groupTokens = copyTokens(temp, 1);
					ssss.setGroupby(parseSelectFields(sql, groupTokens, sqlstmt));
					// parse group
				} else if (isStartOrder) {
					List<Token> groupTokens = copyTokens(temp, 1);
					ssss.setOrderby(parseSelectFields(sql, groupTokens, sqlstmt));
					// parse order
				}
				else if (isStartTables) {
					// parse tables
					ssss.setTables((positionSelectTables(sql, temp, sqlstmt)));
				} else if (isStartHaving) {
					QueryCondition cd = new QueryCondition();
					cd.setOriginalSQL(sql);
					cd.setStatement(sqlstmt);
					cd.setIsTopLevel(true);
					generateOrVariable(cd, sql, temp);
					ssss.setHavingconditions(cd);
				} else if (isStartLimit) {
					Token lt = new Token();
					lt.setTokenType(34);
					int lastIndex = temp.size() - 1;
					lt.setStartIndex(temp.get(0).getStartIndex());
					lt.setEndIndex(temp.get(lastIndex).getEndIndex());
					lt.setToken(copyString(sql, lt.getStartIndex(), lt.getEndIndex()));
					lt.setChildren(temp);
					ssss.setLimit(lt);
				} else if (isStartDistribute) {
					List<Token> groupTokens = copyTokens(temp, 1);
					ssss.setDistributeby(parseSelectFields(sql, groupTokens, sqlstmt));
				}
			}
			return sqlstmt;
		}
	}

	public static boolean isStopWhereToken(int tt, int nt) {
		return tt == 110 || tt == 26 || (tt == 22 && nt == 42)
				|| (tt == 21 && nt == 42) || tt == 34 || isPreJoinName(tt) || isPrepreJoinName(tt);
	}

	public static boolean isStopHavingToken(int tt, int nt) {
		return tt == 110 || tt == 13 || (tt == 21 && nt == 42) || tt == 34;
	}

	public static boolean isStopGroupToken(int tt, int nt) {
		return tt == 110 || tt == 13 || (tt == 26) || (tt == 21 && nt == 42)
				|| tt == 34;
	}

	public static boolean isStopOrderToken(int tt) {
		return tt == 110 || tt == 34;
	}

	public static boolean isStopTableToken(int tt, int nt) {
		return tt == 110 || (tt == 26) || tt == 13 || (tt == 22 && nt == 42)
				|| (tt == 21 && nt == 42) || tt == 34;
	}

	/**
	 * 查找包含的query condition
	 */
	public static QueryCondition findContainedCondition(QueryCondition parent, QueryCondition current) {
		if (parent.getChildren() != null && !parent.getChildren().isEmpty()) {
			QueryCondition cd;
			QueryCondition found;
			for (int ii = parent.getChildren().size() - 1; ii >= 0; ii--) {
				cd = (QueryCondition) parent.getChildren().get(ii);
				found = findContainedCondition(cd, current);
				if (found != null) {
					return found;
				} else if (cd.getStartIndex().intValue() <= current.getStartIndex().intValue() && cd.getStopIndex().intValue() >= current.getStopIndex().intValue()) {
					return cd;
				}
			}
			return null;
		} else {
			if (parent.getStartIndex().intValue() <= current.getStartIndex().intValue() && parent.getStopIndex().intValue() >= current.getStopIndex().intValue()) {
				return parent;
			} else {
				return null;
			}
		}

	}

	public static boolean isBracketed(StringBuilder sb) {

		int length = sb.length();
		char[] charArray = new char[length];
		sb.getChars(0, length, charArray, 0);
		return isBracketed(charArray);
	}

	public static boolean isBracketed(String original) {
		return isBracketed(original.toCharArray());
	}

}
