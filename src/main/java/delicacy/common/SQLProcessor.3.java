package delicacy.common;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Helpers that group SQL tokens into nested tokens and build query conditions from them.
 */
public class SQLProcessor {

	public static ThreadLocal<List<Token>> CURRENTTOKENS = new ThreadLocal<List<Token>>();

	// mark the outer child of a condition as top level when it does not span the whole parent
	public static void processNodeTopLevel(QueryCondition qc) {
		// leaf node
		if (qc.getChildren() == null || qc.getChildren().isEmpty()) {
			return;
		}

		if (qc.getChildren().size() == 1) {
			QueryCondition child = qc.getChildren().get(0);
			if (!child.getIsTopLevel()
					&& (child.getStartIndex() > qc.getStartIndex() || child.getStopIndex() < qc.getStopIndex())) {
				child.setIsTopLevel(true);
			}
			processNodeTopLevel(child);
		} else {
			QueryCondition first = qc.getChildren().get(0);
			QueryCondition last = qc.getChildren().get(qc.getChildren().size() - 1);
			if (!first.getIsTopLevel() && !last.getIsTopLevel()
					&& (first.getStartIndex() > qc.getStartIndex() || last.getStopIndex() < qc.getStopIndex())) {
				first.setIsTopLevel(true);
			}
			qc.getChildren().forEach(q -> processNodeTopLevel(q));
		}
	}

	// replace the part istart..istop of source (source starts at offset start of the whole sql) by dest, then balance brackets
	public static String replaceString(String source, String dest, int start, int stop, int istart, int istop) {
		if (start == istart && stop == istop) {
			return dest;
		}
		StringBuilder sb = new StringBuilder();

		int begin = istart - start;
		if (begin > 0) {
			sb.append(source.substring(0, begin));
		}

		sb.append(dest);

		int end = istop - start + 1;
		if (end < source.length()) {
			sb.append(source.substring(end));
		}

		// validate bracket ( )
		String res = sb.toString();
		int leftcount = 0;
		int rightcount = 0;
		for (int i = 0; i < res.length(); i++) {
			char ch = res.charAt(i);
			if (ch == '(') {
				leftcount++;
			}
			if (ch == ')') {
				rightcount++;
			}

		}
		if (leftcount != rightcount) {
			// add differential brackets
			if (leftcount > rightcount) {
				for (int ii = 0; ii < leftcount - rightcount; ii++) {
					sb.append(')');
				}
			} else {
				for (int ii = 0; ii < rightcount - leftcount; ii++) {
					sb.insert(0, (char) '(');
				}
			}
			return sb.toString();
		} else {
			return res;
		}

	}

	// add tokens to result, if they contain variables and isExpression is false, or if they are no join condition and isExpression is true
	public static void addToConditionList(List<List<Token>> result, List<Token> res, String sql, boolean isExpression) {
		if (result == null) {
			return;
		}

		if (res == null || res.isEmpty()) {
			return;
		}

		if (!isExpression) {
			if (containVariables(res)) {
				result.add(res);
			}
		} else {
			if (!isJoinCondition(res)) {
				result.add(res);
			}
		}
	}

	// find all conditions among sql tokens
	public static void findAllConditions(String sql, List<List<Token>> result, List<Token> currentTokens) {
		findAllConditions(sql, result, currentTokens, false);
	}

	// collect the token runs between start and end of conditions, also inside child tokens
	public static void findAllConditions(String sql, List<List<Token>> result, List<Token> currentTokens, boolean isExpression) {
		List<Token> res = new ArrayList<>();
		boolean inSearch = false;
		for (Token t : currentTokens) {
			if (t.getChildren() != null && t.getChildren().size() > 0) {
				findAllConditions(sql, result, t.getChildren(), isExpression);
			}

			if (isStartCondition(t.getTokenType()) && !inSearch) {
				inSearch = true;
				continue;
			}

			if (inSearch && isEndCondition(t.getTokenType())) {
				addToConditionList(result, res, sql, isExpression);
				res = new ArrayList<>();

				// continue search other conditions
				inSearch = isStartCondition(t.getTokenType());
				continue;
			}

			if (inSearch) {
				res.add(t);
			}

		}
		// last process
		addToConditionList(result, res, sql, isExpression);
	}

	public static boolean isBracketedTokens(List<Token> tokens, int start, int end, int leftToken, int rightToken) {
		if (tokens == null) {
			return false;
		}
		if (tokens.size() < 2) {
			return false;
		}
		if (start < 0 || end < 0 || end <= start) {
			return false;
		}

		Token f = tokens.get(start);
		Token e = tokens.get(end);
		if (f.getTokenType() != leftToken) {
			return false;
		}
		if (e.getTokenType() != rightToken) {
			return false;
		}
		if (f.getAnotherNo() != e.getTokenNo()) {
			return false;
		}

		return true;
	}

	// process sub block
	public static void processChildTokens(String sql, List<Token> allTokens, int leftbracket, int rightbracket, int startNo, int endNo, List<Token> res) throws SQLException {

		Token rightToken = allTokens.get(rightbracket);
		Token leftToken = allTokens.get(leftbracket);
		if (leftbracket > rightbracket) {
			// type 36 opens a block closed by END
			String errorMessage = String.format("%1$s needs %2$s",
							leftToken.getToken(),
							leftToken.getTokenType() == 36 ? "END" : ")");
			throw new SQLException(errorMessage);
		}
		Token newToken = new Token();
		List<Token> children = processTokens(sql, allTokens, startNo, endNo);

		Token firstToken = null;
		if (children != null && !children.isEmpty()) {
			int idx = 0;
			while (children.get(idx).getTokenType() == 106) {
				idx++;
			}
			firstToken = children.get(idx);
		}
		int ftt = firstToken == null ? -1 : firstToken.getTokenType();
		if (leftToken.getTokenType() == 36) {
			children.add(0, leftToken);
			children.add(rightToken);
		} else if (leftToken.getTokenType() == 3) {
			children.add(0, leftToken);
			children.add(rightToken);
		} else if (leftToken.getTokenType() == 123) {
			children.add(0, leftToken);
			children.add(rightToken);
		}

		newToken.setStartIndex(leftToken.getStartIndex());
		newToken.setEndIndex(rightToken.getEndIndex());
		newToken.setPrevToken(leftToken.getPrevToken());
		newToken.setNextToken(rightToken.getNextToken());
		if (leftToken.getTokenType() == 36 && children.size() > 1) {
			newToken.setTokenType(36);
		} else if (leftToken.getTokenType() == 123 && children.size() > 1) {
			newToken.setTokenType(132);
		} else {
			if (ftt == 18 || ftt == 55) {
				newToken.setTokenType(29);
			} else if (leftToken.getTokenType() == 3) {
				newToken.setTokenType(125);
			} else {
				newToken.setTokenType(30);
			}
		}

		if (leftToken.getTokenType() == 0) {
			newToken.setHasBracket(true);
		}

		if (leftToken.getTokenType() == 76) {
			newToken.setTokenType(78);
		}

		if (leftToken.getTokenType() == 91) {
			newToken.setTokenType(93);
		}

		newToken.setToken(copyString(sql, newToken.getStartIndex(), newToken.getEndIndex()));
		newToken.setChildren(children);
		res.add(newToken);
	}

	// group bracketed ranges of tokens into nested tokens, one level at a time
	public static List<Token> processTokens(String sql, List<Token> allTokens, int startIndex, int stopIndex) throws SQLException {

		List<Token> res = new ArrayList<>();
		Token nextToken = null;
		for (int i = startIndex; i <= stopIndex; i++) {
			Token current = allTokens.get(i);
			switch (current.getTokenType()) {
			case 0:
			case 36:
			case 76:
			case 91:
				int closeIndex = current.getAnotherNo();
				if (closeIndex == 0) {
					// no matching close token
					res.add(current);
				} else {
					int startNo = i + 1;
					int endNo = closeIndex - 1;

					int leftToken = current.getTokenType();
					int rightToken = 1;
					if (leftToken == 76) {
						rightToken = 77;
					}
					if (leftToken == 91) {
						rightToken = 92;
					}

					// skip redundant nested brackets
					while (isBracketedTokens(allTokens, startNo, endNo, leftToken, rightToken)) {
						startNo++;
						endNo--;
					}
					processChildTokens(sql, allTokens, i, closeIndex, startNo, endNo, res);

					i = closeIndex;
				}
				break;
			case 2:
			case 12:
			case 17:
			case 19:
			case 133:
				res.add(current);
				nextToken = i < stopIndex ? allTokens.get(i + 1) : null;
				if (nextToken != null && nextToken.getTokenType() == 0) {
					int lastNo = nextToken.getAnotherNo();
					int startNo = i + 2;
					int endNo = lastNo - 1;
					while (isBracketedTokens(allTokens, startNo, endNo, 0, 1)) {
						startNo++;
						endNo--;
					}
					processChildTokens(sql, allTokens, i + 1, lastNo, startNo, endNo, res);
					i = lastNo;
				}
				break;
			case 113:
			case 124:
			case 126:
				res.add(current);
				nextToken = i < stopIndex ? allTokens.get(i + 1) : null;
				if (nextToken != null && nextToken.getTokenType() == 3) {
					int lastNo = nextToken.getAnotherNo();
					int startNo = i + 2;
					int endNo = lastNo - 1;
					processChildTokens(sql, allTokens, i + 1, lastNo, startNo, endNo, res);
					i = lastNo;
				}
				break;
			case 123:
				closeIndex = current.getAnotherNo();
				if (closeIndex == 0) {
					// no matching close token
					res.add(current);
					if (i < stopIndex && allTokens.get(i + 1).getTokenType() == 0) {
						current.setTokenType(27);
					}
				} else {
					int startNo = i + 1;
					int endNo = closeIndex - 1;
					processChildTokens(sql, allTokens, i, closeIndex, startNo, endNo, res);
					i = closeIndex;
				}
				break;
			default:
				res.add(current);
			}
		}

		return res;
	}

	public static String generateStringFromTokens(List<Token> source) {
		StringBuilder sb = new StringBuilder();
		int count = 0;
		for (Token tt : source) {
			if (count++ > 0) {
				sb.append(' ');
			}
			sb.append(tt.getToken());
		}
		return sb.toString();
	}

	public static List<Token> copyTokens(List<Token> source, int startIndex, int endIndex) {
		List<Token> res = new ArrayList<>();
		int len = source != null ? source.size() - 1 : -1;
		for (int i = startIndex; i <= endIndex && i <= len; i++) {
			res.add(source.get(i));
		}
		return res;
	}

	public static List<Token> copyTokens(List<Token> source, int startIndex) {
		return copyTokens(source, startIndex, source != null ? source.size() - 1 : 0);
	}

	public static int indexOf(List<Token> tts, int[] tokenTypes) {
		return indexOf(tts, 0, tokenTypes);
	}

	// return index of the first token whose type is one of tokenTypes
	public static int indexOf(List<Token> tts, int startIndex, int[] tokenTypes) {
		for (int i = startIndex; i < tts.size(); i++) {
			Token t = tts.get(i);
			boolean found = false;
			for (int tt : tokenTypes) {
				if (tt == t.getTokenType()) {
					found = true;
					break;
				}
			}
			if (found) {
				return i;
			}
		}
		return -1;
	}

	public static int indexAllOf(List<Token> tts, int[] tokenTypes) {
		return indexAllOf(tts, 0, tokenTypes);
	}

	// return index of the first run of tokens matching tokenTypes in order
	public static int indexAllOf(List<Token> tts, int startIndex, int[] tokenTypes) {
		int tl = tokenTypes.length;
		int length = tts.size();
		for (int i = startIndex; i < length - tl; i++) {
			boolean found = true;
			for (int j = 0; j < tl; j++) {
				if (tts.get(i + j).getTokenType() != tokenTypes[j]) {
					found = false;
					break;
				}
			}
			if (found) {
				return i;
			}
		}
		return -1;
	}

	// tokens start with tokenTypes
	public static boolean startsAllWith(List<Token> tts, int[] tokenTypes) {
		return startsAllWith(tts, 0, tokenTypes);
	}

	// tokens start with tokenTypes
	public static boolean startsAllWith(List<Token> tts, int startIndex, int[] tokenTypes) {
		if (tts == null || tts.isEmpty()) {
			return false;
		}

		int tl = tokenTypes.length;
		int i = startIndex;
		if (tts.size() < i + tl) {
			return false;
		}
		boolean found = true;
		for (int j = 0; j < tl; j++) {
			if (tts.get(i + j).getTokenType() != tokenTypes[j]) {
				found = false;
				break;
			}
		}
		if (found) {
			return true;
		}

		return false;
	}

	public static int indexOf(List<Token> tts, int tokenType) {
		return indexOf(tts, 0, tokenType);
	}

	public static int indexOf(List<Token> tts, int startIndex, int tokenType) {
		for (int i = startIndex; i < tts.size(); i++) {
			Token t = tts.get(i);
			if (t.getTokenType() == tokenType) {
				return i;
			}
		}
		return -1;
	}

	public static int indexOf(List<Token> tts, int startIndex, int tokenType, int subType) {
		for (int i = startIndex; i < tts.size(); i++) {
			Token t = tts.get(i);
			if (t.getTokenType() == tokenType && t.getSubTokenType() == subType) {
				return i;
			}
		}
		return -1;
	}

	// count tokens of type 9
	public static int countVariableNum(List<Token> tts) {
		int count = 0;
		int idx = indexOf(tts, 9);
		while (idx != -1) {
			count++;
			idx = indexOf(tts, idx + 1, 9);
		}
		return count;
	}

	public static int lastIndexOf(List<Token> tts, int tokenType) {
		return lastIndexOf(tts, tts.size() - 1, tokenType);
	}

	public static int lastIndexOf(List<Token> tts, int startIndex, int tokenType) {
		for (int i = startIndex; i >= 0; i--) {
			Token t = tts.get(i);
			if (t.getTokenType() == tokenType) {
				return i;
			}
		}
		return -1;
	}

	public static int lastIndexOf(List<Token> tts, int[] tokenTypes) {
		return lastIndexOf(tts, tts.size() - 1, tokenTypes);
	}

	public static int lastIndexOf(List<Token> tts, int startIndex, int[] tokenTypes) {
		for (int i = startIndex; i >= 0; i--) {
			Token t = tts.get(i);
			int ii = t.getTokenType();
			boolean found = false;
			for (int tt : tokenTypes) {
				if (ii == tt) {
					found = true;
					break;
				}
			}
			if (found) {
				return i;
			}
		}
		return -1;
	}

	// generate QueryCondition list of an expression
	public static List<QueryCondition> findAllExpression(String expression) throws SQLException {
		List<QueryCondition> qcs = new ArrayList<>();
		SQLDescription sqldesc = GetFromSQLCache(expression);
		if (sqldesc == null) {
			return qcs;
		}
		if (sqldesc.getConditions() != null && !sqldesc.getConditions().isEmpty()) {
			return sqldesc.getConditions();
		}

		List<Token> processed = sqldesc.getProcessedTokens();

		// generate 1 condition for the whole expression
		QueryCondition qc = new QueryCondition();
		qc.setOriginalSQL(expression);
		qc.setIsTopLevel(true);
		qc.setPrevToken(processed.get(0).getPrevToken());
		qc.setNextToken(processed.get(processed.size() - 1).getNextToken());
		generateOrVariable(qc, expression, processed, true);
		boolean found = false;
		QueryCondition cd = null;
		for (QueryCondition cc1 : qcs) {
			cd = findContainedCondition(cc1, qc);
			if (cd != null) {
				found = true;
				qc.setParent(cd);
				cd.getChildren().add(qc);
				break;
			}
		}
		if (!found) {
			qcs.add(qc);
		}
		sqldesc.setConditions(qcs);

		return qcs;
	}

	// generate QueryCondition list. For expressions, try "findAllExpression"
	public static List<QueryCondition> generateConditions(String sql) throws SQLException {
		return generateConditions(sql, false);
	}

	// generate QueryCondition list, nesting conditions contained in others
	public static List<QueryCondition> generateConditions(String sql, boolean isExpression) throws SQLException {
		QueryCondition.conditionNum.set(0);
		List<QueryCondition> qcs = new ArrayList<>();
		SQLDescription sqldesc = GetFromSQLCache(sql);
		if (sqldesc == null) {
			return qcs;
		}
		if (sqldesc.getConditions() != null && !sqldesc.getConditions().isEmpty()) {
			return sqldesc.getConditions();
		}

		List<Token> tokens = sqldesc.getProcessedTokens();
		CURRENTTOKENS.set(tokens);
		List<List<Token>> result = new ArrayList<>();

		// find all conditions first
		findAllConditions(sql, result, tokens, isExpression);

		Collections.sort(result, new TokenListCompare());

		for (List<Token> ll : result) {
			QueryCondition qc = new QueryCondition();
			qc.setOriginalSQL(sql);
			qc.setIsTopLevel(true);
			qc.setPrevToken(ll.get(0).getPrevToken());
			qc.setNextToken(ll.get(ll.size() - 1).getNextToken());
			generateOrVariable(qc, sql, ll, isExpression);
			boolean found = false;
			QueryCondition cd = null;
			for (QueryCondition cc1 : qcs) {
				cd = findContainedCondition(cc1, qc);
				if (cd != null) {
					found = true;
					qc.setParent(cd);
					cd.getChildren().add(qc);
					break;
				}
			}
			if (!found) {
				qcs.add(qc);
			}
		}

		QueryCondition.calculateNum(qcs);
		sqldesc.setConditions(qcs);
		return qcs;
	}

	// split tokens at tokens of tokenType, dropping them
	public static List<List<Token>> splitByTokenType(List<Token> source, int tokenType) {
		return splitByTokenType(source, 0, tokenType, false);
	}

	// split tokens at tokens of tokenType
	public static List<List<Token>> splitByTokenType(List<Token> source, int tokenType, boolean includeKey) {
		return splitByTokenType(source, 0, tokenType, includeKey);
	}

	// split tokens at tokens of tokenType, from startIndex on
	public static List<List<Token>> splitByTokenType(List<Token> source, int startIndex, int tokenType, boolean includeKey) {
		List<List<Token>> res = new ArrayList<>();
		List<Token> tts = new ArrayList<>();

		for (int i = startIndex; i < source.size(); i++) {
			Token tt = source.get(i);
			if (tt.getTokenType() == tokenType) {
				if (tts.size() > 0) {
					res.add(tts);
				}
				tts = new ArrayList<>();
				if (includeKey) {
					tts.add(tt);
				}
			} else {
				tts.add(tt);
			}
		}
		if (tts.size() > 0) {
			res.add(tts);
		}
		return res;
	}

	public static List<List<Token>> splitByTokenType(List<Token> source, int[] tokenTypes) {
		return splitByTokenType(source, tokenTypes, false);
	}

	// split tokens at tokens of any type in tokenTypes
	public static List<List<Token>> splitByTokenType(List<Token> source, int[] tokenTypes, boolean includeKey) {
		List<List<Token>> res = new ArrayList<>();
		List<Token> tts = new ArrayList<>();
		for (Token tt : source) {
			if (isTokenTypeExists(tt.getTokenType(), tokenTypes)) {
				if (tts.size() > 0) {
					res.add(tts);
				}
				tts = new ArrayList<>();

				if (includeKey) {
					tts.add(tt);
				}
			} else {
				tts.add(tt);
			}
		}
		if (tts.size() > 0) {
			res.add(tts);
		}
		return res;
	}

	// is one of types equals currentType
	public static boolean isTokenTypeExists(int currentType, int[] types) {
		if (types == null || types.length == 0) {
			return false;
		}
		for (int i : types) {
			if (currentType == i) {
				return true;
			}
		}
		return false;
	}

	// split tokens at tokens of tokenType; when splitting at type 5, the first one after a type 10 token stays in the part
	public static List<List<Token>> splitByTokenCondition(List<Token> source, int tokenType) {
		List<List<Token>> res = new ArrayList<>();
		List<Token> tts = new ArrayList<>();
		boolean between = false;
		boolean isAnd = (tokenType == 5);
		for (Token tt : source) {
			if (isAnd && tt.getTokenType() == 10) {
				between = true;
			}
			if (tt.getTokenType() == tokenType) {
				if (between) {
					tts.add(tt);
					between = false;
				} else {
					res.add(tts);
					tts = new ArrayList<>();
				}
			} else {
				tts.add(tt);
			}
		}
		if (tts.size() > 0) {
			res.add(tts);
		}
		return res;
	}

	public static Token positionSelectFields(String sql, List<Token> temp) {
		if (temp.isEmpty()) {
			return null;
		}
		List<List<Token>> fieldTokens = splitByTokenType(temp, 2);
		List<Token> fields = new ArrayList<>();
		for (List<Token> ff : fieldTokens) {
			Token ft = new Token();
			ft.setTokenType(58);
			int lastIndex = ff.size() - 1;
			ft.setStartIndex(ff.get(0).getStartIndex());
			ft.setEndIndex(ff.get(lastIndex).getEndIndex());
			ft.setToken(sql.substring(ft.getStartIndex(), ft.getEndIndex() + 1));
			ft.setChildren(ff);
			fields.add(ft);
		}
		Token fld = new Token();
		fld.setTokenType(59);
		int lastIndex = fields.size() - 1;
		fld.setStartIndex(fields.get(0).getStartIndex());
		fld.setEndIndex(fields.get(lastIndex).getEndIndex());
		fld.setToken(sql.substring(fld.getStartIndex(), fld.getEndIndex() + 1));
		fld.setChildren(fields);
		return fld;
	}

	public static String getSpaces(String source, String addSpace) {
		if (source == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		sb.append(source);
		sb.append(addSpace);
		return sb.toString();
	}

	public static String getSpaceOrEmpty(String source, String addSpace) {
		if (source == null) {
			return " ";
		}
		StringBuilder sb = new StringBuilder();
		sb.append(source);
		sb.append(addSpace);
		return sb.toString();
	}

	public static String contactTokens(List<Token> tks) {
		StringBuilder sb = new StringBuilder();
		for (Token t : tks) {
			sb.append(t.getToken());
		}
		return sb.toString();
	}

	// merge a leading "x . y" (types 4 and 61) into one type 4 token, after an optional first token of type 64
	public static List<Token> preprocessFieldTokens(List<Token> source) {
		List<Token> res = new ArrayList<>();
		Token firstToken = source.get(0);
		int len = source.size();
		if (firstToken.getTokenType() == 64) {
			res.add(firstToken);
			if (len >= 4) {
				Token t1 = source.get(1);
				Token t2 = source.get(2);
				Token t3 = source.get(3);
				if (t1.getTokenType() == 4 && t2.getTokenType() == 61) {
					Token tt = new Token();
					tt.setTokenType(4);
					tt.setToken(t1.getToken() + t2.getToken() + t3.getToken());
					tt.setStartIndex(t1.getStartIndex());
					tt.setEndIndex(t3.getEndIndex());
					res.add(tt);
					res.addAll(copyTokens(source, 4));
				} else {
					res.addAll(copyTokens(source, 1));
				}
			} else {
				res.addAll(copyTokens(source, 1));
			}
		} else {
			if (len >= 3) {
				Token t1 = source.get(0);
				Token t2 = source.get(1);
				Token t3 = source.get(2);
				if (t1.getTokenType() == 4 && t2.getTokenType() == 61) {
					Token tt = new Token();
					tt.setTokenType(4);
					tt.setToken(t1.getToken() + t2.getToken() + t3.getToken());
					tt.setStartIndex(t1.getStartIndex());
					tt.setEndIndex(t3.getEndIndex());
					res.add(tt);
					res.addAll(copyTokens(source, 3));
				} else {
					res.addAll(copyTokens(source, 0));
				}
			} else {
				res.addAll(copyTokens(source, 0));
			}
		}
		return res;
	}

}
