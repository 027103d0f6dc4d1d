package delicacy.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// Static text helpers for the SQL tokenizer and formatter, and small value helpers for maps and properties.
public class BaseHelpUtils {

	public static boolean isNullOrEmpty(String s) {
		return CommonUtils.isNullOrEmpty(s);
	}

	public static boolean isNullOrEmpty(List<?> list) {
		return list == null || list.isEmpty();
	}

	// whitespace off both ends, null stays null
	public static String trimAll(String s) {
		return CommonUtils.TrimAll(s);
	}

	public static String removeStartEndSpace(String s) {
		return trimAll(s);
	}

	public static String trimStart(String s) {
		int i = 0, len = s.length();
		while (i < len && SQLProcessor.canEscape(s.charAt(i)))
			i++;
		return s.substring(i);
	}

	// trailing spaces and returns
	public static void trimEnd(StringBuilder sb) {
		SelectStatement.removeSpaceReturnOnTail(sb);
	}

	// trailing spaces only
	public static void trimEndSpaces(StringBuilder sb) {
		SelectStatement.removeSpacesOnTail(sb);
	}

	public static boolean hasReturn(String s) {
		return s.indexOf('\n') != -1;
	}

	// the last character other than a space is '\n'
	public static boolean endWithReturn(StringBuilder sb) {
		int i = sb.length() - 1;
		while (i >= 0 && sb.charAt(i) == ' ')
			i--;
		return i >= 0 && sb.charAt(i) == '\n';
	}

	// a trailing run of spaces and returns that holds a return becomes a single '\n'
	public static void removeMultiReturn(StringBuilder sb) {
		int i = sb.length() - 1;
		boolean found = false;
		char ch;
		while (i >= 0 && ((ch = sb.charAt(i)) == ' ' || ch == '\n')) {
			if (ch == '\n')
				found = true;
			i--;
		}
		if (found) {
			sb.setLength(i + 1);
			sb.append('\n');
		}
	}

	// before the next clause keyword: formatted (spaces != null) ends with one '\n'; compact leaves one separator,
	// a '\n' when the tail had one (a line comment may end there), else ' '
	public static void adjustReturn(StringBuilder sb, String spaces) {
		int i = sb.length() - 1;
		if (i < 0)
			return;
		boolean found = false;
		char ch;
		while (i > 0 && ((ch = sb.charAt(i)) == ' ' || ch == '\n')) {
			if (ch == '\n')
				found = true;
			i--;
		}
		SelectStatement.removeSpaceReturnOnTail(sb);
		sb.append(spaces != null || found ? '\n' : ' ');
	}

	// the indentation (leading spaces) of the text
	public static int getBaseLength(String s) {
		return countSpaces(s, 0);
	}

	// re-indents a block so that its smallest indentation becomes spaces (force: every line gets exactly spaces);
	// leading blank lines go (the caller starts the block on a new line), an unindented first line is left to the
	// caller, other blank lines and text inside literals or comments are kept
	public static String adjustStartSpace(String s, String spaces, boolean force) {
		int n0;
		while ((n0 = countSpaces(s, 0)) < s.length() && s.charAt(n0) == '\n')
			s = s.substring(n0 + 1);
		int len = s.length();
		List<Integer> starts = new ArrayList<Integer>();
		if (len > 0 && s.charAt(0) == ' ')
			starts.add(0);
		for (int i = 0; i < len; i++) {
			char ch = s.charAt(i);
			char prev = i > 0 ? s.charAt(i - 1) : '\0';
			int j = jumpOverComment(s, len, i, ch, prev);
			if (j <= i)
				j = jumpOverQuote(s, len, i, ch, prev);
			if (j > i)
				i = j;
			else if (ch == '\n')
				starts.add(i + 1);
		}
		int base = Integer.MAX_VALUE;
		for (int st : starts) {
			int n = countSpaces(s, st);
			if (st + n < len && s.charAt(st + n) != '\n')
				base = Math.min(base, n);
		}
		if (base == Integer.MAX_VALUE)
			return s;
		StringBuilder sb = new StringBuilder();
		int last = 0;
		for (int st : starts) {
			int n = countSpaces(s, st);
			if (st + n >= len || s.charAt(st + n) == '\n')
				continue;
			sb.append(s, last, st);
			sb.append(spaces);
			if (!force) {
				for (int k = base; k < n; k++)
					sb.append(' ');
			}
			last = st + n;
		}
		sb.append(s, last, len);
		return sb.toString();
	}

	private static int countSpaces(String s, int from) {
		int i = from;
		while (i < s.length() && s.charAt(i) == ' ')
			i++;
		return i - from;
	}

	// ch at i opens a literal (' " `, not after a backslash): the index of its closing quote, len-1 when unterminated;
	// otherwise i. Inside, a backslash escapes the next character and a doubled quote is part of the text.
	public static int jumpOverQuote(String s, int len, int i, char ch, char prevCh) {
		if ((ch != '\'' && ch != '"' && ch != '`') || prevCh == '\\')
			return i;
		for (int j = i + 1; j < len; j++) {
			char c = s.charAt(j);
			if (c == '\\') {
				j++;
			} else if (c == ch) {
				if (j + 1 < len && s.charAt(j + 1) == ch)
					j++;
				else
					return j;
			}
		}
		return len - 1;
	}

	// ch at i starts a comment: the index of its last character (before the '\n' of -- and //, the final '/' of /* */),
	// len-1 when it runs to the end; otherwise i
	public static int jumpOverComment(String s, int len, int i, char ch, char prevCh) {
		if (i + 1 >= len)
			return i;
		char next = s.charAt(i + 1);
		if ((ch == '-' && next == '-') || (ch == '/' && next == '/')) {
			int j = s.indexOf('\n', i + 2);
			return j == -1 || j >= len ? len - 1 : j - 1;
		}
		if (ch == '/' && next == '*') {
			int j = s.indexOf("*/", i + 2);
			return j == -1 || j + 1 >= len ? len - 1 : j + 1;
		}
		return i;
	}

	// ch at i is '(' (or '（'): the index of the matching ')' (or '）'), skipping literals and comments,
	// len-1 when it is not closed; otherwise i
	public static int jumpOverBracket(String s, int len, int i, char ch, char prevCh) {
		if (ch != '(' && ch != '（')
			return i;
		int level = 0;
		for (int j = i; j < len; j++) {
			char c = s.charAt(j);
			char prev = j > 0 ? s.charAt(j - 1) : prevCh;
			int k = jumpOverComment(s, len, j, c, prev);
			if (k <= j)
				k = jumpOverQuote(s, len, j, c, prev);
			if (k > j) {
				j = k;
			} else if (c == '(' || c == '（') {
				level++;
			} else if (c == ')' || c == '）') {
				if (--level == 0)
					return j;
			}
		}
		return len - 1;
	}

	// the tokenizer steps through a literal while this is true, so it stops on the closing quote: an empty literal ''
	// stops at once, a doubled quote and a quote after a backslash stay inside
	public static boolean isInQuote(String s, int idx, int len, char ch, char prevCh, char quote) {
		if (ch != quote)
			return true;
		if (prevCh == '\\') {
			int n = 0;
			for (int i = idx - 1; i >= 0 && s.charAt(i) == '\\'; i--)
				n++;
			if (n % 2 == 1)
				return true;
		}
		// first of a doubled quote (a closing quote is never followed by another quote)
		if (idx + 1 < len && s.charAt(idx + 1) == quote)
			return true;
		if (prevCh != quote)
			return false;
		// second of a doubled quote or the close of an empty literal: find the literal holding idx from the start
		for (int i = 0; i < idx; i++) {
			char c = s.charAt(i);
			char prev = i > 0 ? s.charAt(i - 1) : '\0';
			int j = jumpOverComment(s, len, i, c, prev);
			if (j > i) {
				if (j >= idx)
					return false;
				i = j;
				continue;
			}
			j = jumpOverQuote(s, len, i, c, prev);
			if (j > i) {
				if (j >= idx)
					return j > idx;
				i = j;
			}
		}
		return false;
	}

	// searching backwards from 'from' over at most max characters, -1 when not found
	public static int lastIndexOf(String s, char c, int from, int max) {
		for (int i = Math.min(from, s.length() - 1), n = 0; i >= 0 && n < max; i--, n++) {
			if (s.charAt(i) == c)
				return i;
		}
		return -1;
	}

	// first position at or after 'from', -1 when not found
	public static int indexOf(String s, int from, char c, boolean caseSensitive) {
		return indexOf(s, from, String.valueOf(c), caseSensitive);
	}

	public static int indexOf(String s, int from, String t, boolean caseSensitive) {
		if (caseSensitive)
			return s.indexOf(t, from);
		int tlen = t.length();
		for (int i = Math.max(from, 0); i + tlen <= s.length(); i++) {
			if (s.regionMatches(true, i, t, 0, tlen))
				return i;
		}
		return -1;
	}

	// removes every whitespace character; unless removeInQuote, quoted text ('', "", ``, []) is kept as it is
	public static String trimAllSpaces(String s, boolean removeInQuote) {
		StringBuilder sb = new StringBuilder();
		int len = s.length();
		for (int i = 0; i < len; i++) {
			char ch = s.charAt(i);
			if (!removeInQuote) {
				int j = ch == '[' ? s.indexOf(']', i + 1) : jumpOverQuote(s, len, i, ch, i > 0 ? s.charAt(i - 1) : '\0');
				if (j > i) {
					sb.append(s, i, j + 1);
					i = j;
					continue;
				}
			}
			if (!SQLProcessor.canEscape(ch))
				sb.append(ch);
		}
		return sb.toString();
	}

	// the next identifier-like word at or after from, null when there is none
	public static String findNextWord(String s, int from) {
		int len = s.length(), i = Math.max(from, 0);
		while (i < len && !SQLProcessor.isChar(s.charAt(i)))
			i++;
		if (i >= len)
			return null;
		int start = i;
		while (i < len && (SQLProcessor.isChar(s.charAt(i)) || SQLProcessor.isPureDigit(s.charAt(i))))
			i++;
		return s.substring(start, i);
	}

	// the key of m that names the same column as name (underscores and case ignored), null when there is none
	public static String getMapKeyName(Map<String, Object> m, String name) {
		if (m == null)
			return null;
		if (m.containsKey(name))
			return name;
		for (String key : m.keySet()) {
			if (SQLProcessor.compareColumnNames(key, name))
				return key;
		}
		return null;
	}

	public static boolean isNamedKeyExists(Map<String, Object> m, String name) {
		return getMapKeyName(m, name) != null;
	}

	public static String getStringValue(Map<String, Object> m, String name) {
		String key = getMapKeyName(m, name);
		return key == null ? null : getString(m.get(key));
	}

	public static String getFirstString(Map<String, Object> m) {
		for (Object val : m.values())
			return getString(val);
		return null;
	}

	public static int getFirstInt(Map<String, Object> m) {
		for (Object val : m.values())
			return getIntValue(val);
		return 0;
	}

	public static String getString(Object val) {
		return GenericBase.__getString(val);
	}

	// 0 when null or not a number
	public static int getIntValue(Object val) {
		if (val == null)
			return 0;
		if (val instanceof Number)
			return ((Number) val).intValue();
		return CommonUtils.parseInt(trimAll(val.toString()));
	}

	public static boolean getBoolean(String s) {
		return Boolean.TRUE.equals(GenericBase.__getBoolean(s));
	}

	// splits at every c, empty pieces included; null for null
	public static String[] split(String s, char c) {
		if (s == null)
			return null;
		List<String> res = new ArrayList<String>();
		int start = 0, idx;
		while ((idx = s.indexOf(c, start)) != -1) {
			res.add(s.substring(start, idx));
			start = idx + 1;
		}
		res.add(s.substring(start));
		return res.toArray(new String[0]);
	}

	// a caption or remark that fits one comma-separated field: no commas, quotes or line breaks
	public static String trimForCSV(String s) {
		if (s == null)
			return null;
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			sb.append(ch == ',' || ch == '"' || ch == '\r' || ch == '\n' ? ' ' : ch);
		}
		return trimAll(sb.toString());
	}
}
