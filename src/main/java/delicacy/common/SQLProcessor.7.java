package delicacy.common;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class SQLProcessor {
	public static boolean isBracketed(char[] charArray) {
		int length = charArray.length;
		int lastIndex = length - 1;
		if (length < 2)
			return false;

		int idx = 0;
		Stack<Integer> qs = new Stack<>();
		if (charArray[0] == '(') {
			qs.push(idx);
			idx++;
			while (idx < length) {
				char ch = charArray[idx];
				if (ch == '(') {
					qs.push(idx);
				} else if (ch == ')') {
					if (idx == lastIndex) {
						if (qs.size() == 1)
							return true;
					}
					if (qs.size() == 1 && idx != lastIndex) {
						return false;
					}

					if (qs.size() > 0) {
						qs.pop();
					}
				}
				idx++;
			}
		}

		return false;
	}

	public static int findConditionPosition(List<Token> tokens, int start) {
		for (int i = start; i < tokens.size(); i++) {
			int tokenType = tokens.get(i).getTokenType();
			if (isStartCondition(tokenType))
				return i;
		}
		return -1;
	}

	public static String generateAllSQL(List<Token> tokens) {
		StringBuilder sb = new StringBuilder();
		int count = 0;
		for (Token t : tokens) {
			if (count++ > 0)
				sb.append(" ");
			sb.append(t.getToken());
		}

		return sb.toString();
	}

	public static boolean isComplexCondition(List<Token> tokens) {
		boolean isComplex = false;
		for (Token t : tokens) {
			if (t.getTokenType() == 18 || t.getTokenType() == 32 || t.getTokenType() == 12
					|| t.getTokenType() == 133) {
				isComplex = true;
				break;
			}
		}
		return isComplex;
	}

	public static List<QueryCondition> generateOrVariable(QueryCondition parent, final String sql, List<Token> tokens) {
		return generateOrVariable(parent, sql, tokens, false);
	}

	public static List<QueryCondition> generateOrVariable(QueryCondition parent, final String sql, List<Token> tokens,
			boolean isExpression) {
		List<QueryCondition> ves = new ArrayList<>();
		if (tokens == null || tokens.isEmpty()) {
			if (parent != null)
				parent.setChildren(ves);

			return ves;
		}

		if (SQLProcessor.isComplexCondition(tokens))
			return ves;

		List<Token> tts = new ArrayList<>();
		boolean found = false;
		for (Token t : tokens) {
			// token type 6: OR
			if (t.getTokenType() == 6) {
				found = true;
				if (parent != null)
					parent.setIsor(true);

				addToConditionList(sql, ves, tts, t);
				tts = new ArrayList<>();
			} else {
				tts.add(t);
			}
		}

		if (!found) {
			return generateAndVariable(parent, sql, tokens, isExpression);
		} else {
			addToConditionList(sql, ves, tts, null);

			for (QueryCondition v : ves)
				generateAndVariable(v, sql, v.getTokens(), isExpression);

			for (QueryCondition v : ves) {
				if ((v.getChildren() == null || v.getChildren().isEmpty()) && needToDeepProcess(v.getTokens())) {
					for (Token kk : v.getTokens()) {
						if (kk.getChildren() != null && !kk.getChildren().isEmpty()) {
							generateOrVariable(v, sql, kk.getChildren(), isExpression);
						}
					}
				}
			}

			if (parent != null) {
				if (parent.getIsTopLevel() && !ves.isEmpty()) {
					QueryCondition firstCondition = ves.get(0);
					QueryCondition lastCondition = ves.get(ves.size() - 1);
					int startIndex = firstCondition.getStartIndex();
					int stopIndex = lastCondition.getStopIndex();
					parent.setStartIndex(startIndex);
					parent.setStopIndex(stopIndex);
					parent.setFullCondition(copyString(sql, startIndex, stopIndex));
				}
				parent.setChildren(ves);
				for (QueryCondition qc : ves) {
					qc.setStatement(parent.getStatement());
				}
				parent.setChildCount(ves.size());
			}

			return ves;
		}
	}

	public static void generateUniqueId(QueryCondition qc) {
		int currentConditionNo = QueryCondition.conditionNum.get() == null ? 0 : QueryCondition.conditionNum.get();
		qc.setConditionNo(currentConditionNo);
		QueryCondition.conditionNum.set(currentConditionNo + 1);
	}

	public static void addToConditionList(String sql, List<QueryCondition> ves, List<Token> tts, Token nextToken) {
		if (tts == null || tts.isEmpty())
			return;
		if (ves == null)
			return;

		int lastIndex = tts.size() - 1;
		QueryCondition ve = new QueryCondition();
		ve.setOriginalSQL(sql);
		ve.setNextToken(nextToken);
		ve.setPrevToken(tts.get(0).getPrevToken());
		int startIndex = tts.get(0).getStartIndex();
		int stopIndex = tts.get(lastIndex).getEndIndex();
		ve.setHasBracket(tts.get(0).isHasBracket());
		ve.setStartIndex(startIndex);
		ve.setStopIndex(stopIndex);
		ve.setFullCondition(copyString(sql, startIndex, stopIndex));
		if (ve.getHasBracket())
			ve.setHasBracket(isBracketed(ve.getFullCondition()));
		ve.setTokens(tts);
		ves.add(ve);
	}

	public static boolean isBetweenExpression(List<Token> tokens) {
		boolean hasBetween = false;
		boolean hasAnd = false;
		for (Token t : tokens) {
			if (t.getTokenType() == 10) {
				hasBetween = true;
			}
			if (t.getTokenType() == 5) {
				hasAnd = true;
			}
		}
		return hasBetween && !hasAnd;
	}

	public static List<QueryCondition> generateAndVariable(QueryCondition parent, final String sql,
			List<Token> tokens) {
		return generateAndVariable(parent, sql, tokens, false);
	}

	public static List<QueryCondition> generateAndVariable(QueryCondition parent, final String sql, List<Token> tokens,
			boolean isExpression) {
		List<QueryCondition> ves = new ArrayList<>();
		if (tokens == null || tokens.isEmpty()) {
			if (parent != null)
				parent.setChildren(ves);
			return ves;
		}

		if (SQLProcessor.isComplexCondition(tokens)) {
			return ves;
		}

		List<Token> tts = new ArrayList<>();
		boolean found = false;
		for (Token t : tokens) {
			// token type 5: AND
			if (t.getTokenType() == 5) {
				if (isBetweenExpression(tts)) {
					tts.add(t);
					continue;
				}
				found = true;
				addToConditionList(sql, ves, tts, t);
				tts = new ArrayList<>();
			} else {
				tts.add(t);
			}
		}

		if (!found) {
			int lastIndex = tokens.size() - 1;
			QueryCondition ve = new QueryCondition();
			ve.setOriginalSQL(sql);
			Token firstToken = tokens.get(0);
			Token lastToken = tokens.get(lastIndex);
			ve.setPrevToken(firstToken.getPrevToken());
			ve.setNextToken(lastToken.getNextToken());
			int startIndex = firstToken.getStartIndex();
			int stopIndex = lastToken.getEndIndex();
			if (parent != null && startIndex == parent.getStartIndex().intValue()
					&& stopIndex == parent.getStopIndex().intValue()) {
				parent.setChildren(new ArrayList<>());
				return new ArrayList<>();
			}

			ve.setStartIndex(startIndex);
			ve.setStopIndex(stopIndex);
			ve.setHasBracket(firstToken.isHasBracket());
			ve.setFullCondition(copyString(sql, startIndex, stopIndex));
			if (ve.getHasBracket())
				ve.setHasBracket(isBracketed(ve.getFullCondition()));
			ve.setTokens(tokens);
			ves.add(ve);
		} else {
			addToConditionList(sql, ves, tts, null);
		}

		for (QueryCondition v : ves) {
			if ((v.getChildren() == null || v.getChildren().isEmpty()) && needToDeepProcess(v.getTokens())) {
				for (Token kk : v.getTokens()) {
					if (kk.getChildren() != null && !kk.getChildren().isEmpty()) {
						generateOrVariable(v, sql, kk.getChildren(), isExpression);
					}
				}
			}
		}

		if (parent != null) {
			if (parent.getIsTopLevel() && !ves.isEmpty()) {
				QueryCondition firstCondition = ves.get(0);
				QueryCondition lastCondition = ves.get(ves.size() - 1);
				int startIndex = firstCondition.getStartIndex();
				int stopIndex = lastCondition.getStopIndex();
				parent.setStartIndex(startIndex);
				parent.setStopIndex(stopIndex);
				parent.setFullCondition(copyString(sql, startIndex, stopIndex));
			}

			parent.setChildren(ves);
			for (QueryCondition qc : ves) {
				qc.setStatement(parent.getStatement());
			}
			parent.setChildCount(ves.size());
		}

		return ves;
	}

	public static boolean isJoinCondition(List<Token> ll) {
		if (ll.size() != 3)
			return false;

		if (ll.get(1).getTokenType() != 3)
			return false;

		if (ll.get(0).getTokenType() != 4)
			return false;

		if (ll.get(2).getTokenType() != 4)
			return false;

		return true;
	}

	public static boolean containVariables(List<Token> ll) {
		int idx = indexOf(ll, 9);
		if (idx >= 0)
			return true;
		for (Token l : ll) {
			if (l.getChildren() != null && !l.getChildren().isEmpty()) {
				if (containVariables(l.getChildren()))
					return true;
			}
		}

		return false;
	}

	public static int findVariablePosition(String ss) {
		return findVariablePosition(ss, 0);
	}

	public static int findVariablePosition(String ss, int startIndex) {
		boolean inQuote = false;
		int length = ss == null ? 0 : ss.length();
		if (length == 0)
			return -1;
		for (int i = startIndex; i < length; i++) {
			char ch = ss.charAt(i);
			if (ch == '\'')
				inQuote = !inQuote;
			if (!inQuote) {
				if (ch == '?') {
					if (i < length - 1) {
						char next = ss.charAt(i + 1);
						// "??" is an escaped question mark, not a variable
						if (next == ch)
							i++;
						else {
							return i;
						}
					} else
						return i;
				}
			}
		}
		return -1;
	}

	public static boolean needToDeepProcess(List<Token> tokens) {
		if (tokens.isEmpty())
			return false;
		if (tokens.size() == 1 && tokens.get(0).getTokenType() == 30)
			return true;
		if (tokens.stream().noneMatch(kk -> kk.getTokenType() == 29)) {
			for (Token kk : tokens) {
				if (kk.getChildren() != null && !kk.getChildren().isEmpty() && kk.getTokenType() != 36) {
					List<Token> tks = kk.getChildren();
					int andIdx = indexOf(tks, new int[] { 5, 6 });
					if (andIdx >= 0)
						return true;
					andIdx = indexOf(tks, new int[] { 3, 10, 107, 8, 103 });
					if (andIdx == -1)
						continue;
					int varidx = indexOf(tks, 9);
					if (varidx == -1)
						continue;
					else
						return true;
				}
			}
		}
		return false;
	}

	public static boolean isVariableFirst(List<Token> tokens) {
		if (tokens == null || tokens.isEmpty())
			return false;
		else {
			int tokenType = tokens.get(0).getTokenType();
			switch (tokenType) {
			case 3:
			case 7:
			case 8:
			case 10:
			case 17:
			case 103:
			case 107:
				return true;
			default:
				return false;
			}
		}
	}

	public static boolean isStartCondition(String token) {
		return token.equals("where") || token.equals("on") || token.equals("having");
	}

	public static boolean isStartCondition(int token) {
		return token == 13 || token == 11 || token == 26 || token == 37;
	}

	public static boolean isEndCondition(int token) {
		return token == 13 || token == 21 || token == 22 || token == 26 || token == 16 || token == 14 || token == 15
				|| token == 12 || token == 133 || token == 28 || token == 32 || token == 34 || token == 36
				|| token == 39 || token == 38 || token == 40 || token == 68 || token == 70;
	}

	public static boolean isEndCondition(String token) {
		return token.equals("where") || token.equals("order") || token.equals("group") || token.equals("having")
				|| token.equals("inner") || token.equals("left") || token.equals("right") || token.equals("outer")
				|| token.equals("join");
	}

	public static List<Token> findPrevTokens(final String sql, int pos) {
		List<Token> res = new ArrayList<>();
		int startIndex = pos;

		Token token = null;
		Token preToken = null;
		while (true) {
			token = findPrevToken(sql, startIndex);
			if (token == null)
				return res;
			if (isStartCondition(token.getTokenType()))
				return res;
			if (token.getTokenType() == 0)
				break;
			if (token.getTokenType() == 1) {
				token.setChildren(findPrevTokens(sql, token.getStartIndex() - 1));
				token.setHasBracket(true);
				List<Token> child = token.getChildren();
				Token lastChild = child.get(child.size() - 1);
				Token lastChildNext = lastChild.getPrevToken();
				if (lastChildNext != null && lastChildNext.getTokenType() == 0)
					token.setStartIndex(lastChildNext.getStartIndex());
				else
					token.setStartIndex(lastChild.getStartIndex());
			}
			res.add(token);
			preToken = token;
			startIndex = token.getStartIndex() - 1;
		}
		if (preToken != null)
			preToken.setPrevToken(token);
		return res;
	}

	public static List<Token> findNextTokens(final String sql, List<Token> tokens, int pos, int endIndex,
			boolean inBracket) {
		List<Token> res = new ArrayList<>();
		Token token = null;
		int i = 0;
		if (pos >= tokens.size())
			return res;
		for (i = pos; i <= endIndex; i++) {
			token = tokens.get(i);

			if (!inBracket && isEndCondition(token.getTokenType())) {
				break;
			} else if (token.getTokenType() == 1) {
				break;
			} else if (token.getTokenType() == 0) {
				// collapse the bracketed range into one token holding its inner tokens
				int nextPosition = token.getAnotherNo();
				Token nextBracketToken = tokens.get(nextPosition);
				String content = copyString(sql, token.getStartIndex(), nextBracketToken.getEndIndex());
				token.setEndIndex(nextBracketToken.getEndIndex());
				token.setToken(content);
				token.setTokenType(25);
				List<Token> brackedTokens = findNextTokens(sql, tokens, i + 1, nextPosition - 1, true);
				token.setChildren(brackedTokens);
				token.setHasBracket(true);
				i = nextPosition;
			}
			res.add(token);
		}

		return res;
	}

	public static List<Token> findNextTokens(final String sql, int pos) {
		List<Token> res = new ArrayList<>();
		int startIndex = pos;

		Token preToken = null;
		Token token = null;
		while (true) {
			token = findNextToken(sql, startIndex);

			if (token == null)
				return res;
			if (isEndCondition(token.getToken()))
				return res;
			if (token.getTokenType() == 1)
				break;
			if (token.getTokenType() == 0) {
				token.setChildren(findNextTokens(sql, token.getEndIndex() + 1));
				token.setHasBracket(true);
				List<Token> child = token.getChildren();
				Token lastChild = child.get(child.size() - 1);
				Token lastChildNext = lastChild.getNextToken();
				if (lastChildNext != null && lastChildNext.getTokenType() == 1)
					token.setEndIndex(lastChildNext.getEndIndex());
				else
					token.setEndIndex(lastChild.getEndIndex());
			}

			res.add(token);
			preToken = token;
			startIndex = token.getEndIndex() + 1;
		}

		if (preToken != null)
			preToken.setNextToken(token);

		return res;
	}

	public static List<Token> findNextNumToken(final String sql, int pos, int num) {
		List<Token> res = new ArrayList<>();
		int startIndex = pos;
		Token preToken = null;
		int bracketNum = 0;
		Token token = null;
		for (int count = 0; count < num; count++) {
			token = findNextToken(sql, startIndex);
			if (token == null)
				break;
			if (token.getToken().equals("order") || token.getToken().equals("or")) {
				break;
			} else if (token.getToken().equals("group") || token.getToken().equals("having")) {
				break;
			}

			if (count > 0) {
				if (token.getToken().equals("and")) {
					int idx = isBetweenCondition(res, "between");
					if (count - idx > 2) {
						break;
					}
				}
			}

			if (preToken != null && preToken.isCharToken()) {
				if (token.getTokenType() == 1) {
					if (bracketNum == 0) {
						break;
					}
				}
			}

			res.add(token);
			preToken = token;
			if (token.getTokenType() == 0)
				bracketNum++;
			if (token.getTokenType() == 1)
				bracketNum--;
			startIndex = token.getEndIndex() + 1;
		}

		if (preToken != null && token != null) {
			preToken.setNextToken(token);
		}

		return res;
	}

	public static List<Token> findPrevNumToken(final String sql, int pos, int num) {
		List<Token> res = new ArrayList<>();
		int startIndex = pos;
		Token preToken = null;
		int bracketNum = 0;
		Token token = null;
		for (int count = 0; count < num; count++) {
			token = findPrevToken(sql, startIndex);
			if (token == null)
				break;
			if (token.getToken().equals("where") || token.getToken().equals("on") || token.getToken().equals("or")
					|| token.getToken().equals("having") || (count > 0 && token.getToken().equals("and"))) {
				break;
			}
			if (preToken != null && preToken.isCharToken()) {
				if (token.getTokenType() == 0) {
					if (bracketNum == 0) {
						break;
					}
				}
			}
			res.add(token);
			preToken = token;
			if (token.getTokenType() == 1)
				bracketNum++;
			if (token.getTokenType() == 0)
				bracketNum--;
			startIndex = token.getStartIndex() - 1;
		}

		if (preToken != null && token != null) {
			preToken.setPrevToken(token);
		}

		return res;
	}

	public static int isBetweenCondition(List<Token> tokens, String operation) {
		int count = 0;
		for (Token tp : tokens) {
			if (tp.getToken().equals(operation))
				return count;
			count++;
		}
		return -1;
	}

	public static List<Token> findAllTokens(final String sql) throws SQLException {
		return findAllTokens(sql, 0);
	}

	public static String getStringTokenString(Token t) {
		if (t == null)
			return "";
		if (t.getTokenType() == 23) {
			switch (t.getQuoteType()) {
			case 1:
				return "\"";
			case 2:
				return "`";
			default:
				return "'";
			}
		}
		return "";
	}

	public static Token findQuotedField(final String sql, Token token, int length, int leftTokenType,
			int rightTokenType) throws SQLException {
		Stack<Token> squares = new Stack<>();
		squares.push(token);

		Token nextToken = findNextToken(sql, token.getEndIndex() + 1, length);
		while (nextToken != null) {
			if (nextToken.getTokenType() == leftTokenType) {
				squares.push(nextToken);
			}
			if (nextToken.getTokenType() == rightTokenType) {
				squares.pop();
				if (squares.isEmpty())
					break;
			}

			nextToken = findNextToken(sql, nextToken.getEndIndex() + 1, length);
		}

		if (nextToken != null) {
			token.setToken(copyString(sql, token.getStartIndex(), nextToken.getEndIndex()));
			token.setEndIndex(nextToken.getEndIndex());
			if (token.getToken().startsWith("{#") && token.getToken().endsWith("#}")) {
				token.setTokenType(106);
			} else
				token.setTokenType(129);
			token.setQuotedField(true);
			token.setConcated(true);
			return token;
		} else
			return null;
	}
}
