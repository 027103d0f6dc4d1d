/*
 * Parses JSON text in two passes and writes values back as JSON. tokenize scans the whole source
 * into a JsonToken list and pairs every opening brace or bracket with its closing token by token
 * number. readValue then walks that list through the __current cursor, building LinkedHashMap,
 * ArrayList and scalar values. parse is the only method shown that creates a parser, and it always
 * tokenizes before reading. pack works the other way, recursively writing a value as JSON text.
 * Failures are IllegalArgumentException carrying the start index of the offending token.
 */
package delicacy.common;

import java.math.BigInteger;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// JSON reader (text -> JsonToken list -> Map/List/values) and writer (values -> JSON text).
public class JsonParser {

	private final String __source;
	private final List<JsonToken> __tokens = new ArrayList<>();
	/**
	 * Index of the next token that next() hands out; hasNextItem compares it with a closing
	 * token's number.
	 */
	private int __current = 0;

	private JsonParser(String source) {
		__source = source;
	}

	// a Map for an object, a List for an array, otherwise String, Integer/Long/BigInteger, Double, Boolean or null
	public static Object parse(String json) {
		JsonParser parser = new JsonParser(json);
		parser.tokenize();
		// Empty or whitespace-only text gives no tokens and yields null rather than an error.
		if (parser.__tokens.isEmpty()) {
			return null;
		}
		Object res = parser.readValue();
		// Tokens left over after the top value are rejected: "1 2" reads 1, leaves the cursor at 1
		// of 2 tokens, and fails at position 2.
		if (parser.__current < parser.__tokens.size()) {
			throw parser.error(parser.__tokens.get(parser.__current), "unexpected text after the value");
		}
		return res;
	}

	private void tokenize() {
		// Stack of still-open braces and brackets, innermost on top.
		Deque<JsonToken> opened = new ArrayDeque<>();
		int len = __source.length();
		int i = 0;
		while (i < len) {
			char ch = __source.charAt(i);
			if (Character.isWhitespace(ch)) {
				i++;
				continue;
			}
			JsonToken t = new JsonToken();
			t.setStartIndex(i);
			// The token number is the index the token gets in __tokens, which is what lets
			// hasNextItem compare the cursor with a partner's number.
			t.setTokenNo(__tokens.size());
			switch (ch) {
			case '{':
			case '[':
				t.setTokenType(ch == '{' ? JsonToken.LEFT_BRACE : JsonToken.LEFT_BRACKET);
				t.setToken(String.valueOf(ch));
				opened.push(t);
				i++;
				break;
			case '}':
			case ']':
				t.setTokenType(ch == '}' ? JsonToken.RIGHT_BRACE : JsonToken.RIGHT_BRACKET);
				t.setToken(String.valueOf(ch));
				// A closer must match the most recent opener: "[}" pops '[' and fails with
				// unmatched '}'. On a match, each token stores the other's number so readers know
				// where the container ends.
				JsonToken open = opened.poll();
				if (open == null || open.getTokenType() != (ch == '}' ? JsonToken.LEFT_BRACE : JsonToken.LEFT_BRACKET)) {
					throw error(t, "unmatched '" + ch + "'");
				}
				open.setAnotherNo(t.getTokenNo());
				t.setAnotherNo(open.getTokenNo());
				i++;
				break;
			case ':':
				t.setTokenType(JsonToken.COLON);
				t.setToken(":");
				i++;
				break;
			case ',':
				t.setTokenType(JsonToken.COMMA);
				t.setToken(",");
				i++;
				break;
			case '"':
				t.setTokenType(JsonToken.STRING);
				i = readString(t, i + 1);
				break;
			default:
				// Everything up to the next delimiter forms one word. A leading '-' or digit makes
				// it a NUMBER, checked only later in toNumber, so "1.2.3" tokenizes but fails when
				// read.
				int start = i;
				while (i < len && !isDelimiter(__source.charAt(i))) {
					i++;
				}
				String word = __source.substring(start, i);
				t.setToken(word);
				if (ch == '-' || (ch >= '0' && ch <= '9')) {
					t.setTokenType(JsonToken.NUMBER);
				} else {
					t.setTokenType(JsonToken.getTokenType(word));
				}
				break;
			}
			// For a string, i is already past the closing quote, so the stop index is the quote
			// itself; for one-character tokens it equals the start.
			t.setStopIndex(i - 1);
			__tokens.add(t);
		}
		// Reports the innermost unclosed opener: "[{" fails on '{' at position 1.
		if (!opened.isEmpty()) {
			throw error(opened.peek(), "'" + opened.peek().getToken() + "' is not closed");
		}
	}

	private static boolean isDelimiter(char ch) {
		return Character.isWhitespace(ch) || ch == '{' || ch == '}' || ch == '[' || ch == ']' || ch == ':' || ch == ','
				|| ch == '"';
	}

	// reads the string body starting after the opening quote, returns the index after the closing quote
	private int readString(JsonToken t, int i) {
		StringBuilder sb = new StringBuilder();
		int len = __source.length();
		while (i < len) {
			char ch = __source.charAt(i++);
			if (ch == '"') {
				t.setToken(sb.toString());
				return i;
			}
			if (ch != '\\') {
				sb.append(ch);
				continue;
			}
			// A backslash as the last character ends the loop and falls through to the not-closed
			// error.
			if (i >= len) {
				break;
			}
			ch = __source.charAt(i++);
			switch (ch) {
			case 'n':
				sb.append('\n');
				break;
			case 'r':
				sb.append('\r');
				break;
			case 't':
				sb.append('\t');
				break;
			case 'b':
				sb.append('\b');
				break;
			case 'f':
				sb.append('\f');
				break;
			case 'u':
				if (i + 4 > len) {
					throw error(t, "bad \\u escape");
				}
				try {
					sb.append((char) Integer.parseInt(__source.substring(i, i + 4), 16));
				} catch (NumberFormatException e) {
					throw error(t, "bad \\u escape");
				}
				i += 4;
				break;
			// Any other escaped character stands for itself, so \" and \\ give the quote and the
			// backslash.
			default:
				sb.append(ch);
				break;
			}
		}
		throw error(t, "string is not closed");
	}

	private JsonToken next() {
		if (__current >= __tokens.size()) {
			// Relies on a non-empty token list, which parse ensures before reading.
			JsonToken last = __tokens.get(__tokens.size() - 1);
			throw error(last, "unexpected end of text");
		}
		return __tokens.get(__current++);
	}

	private Object readValue() {
		JsonToken t = next();
		switch (t.getTokenType()) {
		case JsonToken.LEFT_BRACE:
			return readObject(t);
		case JsonToken.LEFT_BRACKET:
			return readArray(t);
		case JsonToken.STRING:
			return t.getToken();
		case JsonToken.NUMBER:
			return toNumber(t);
		case JsonToken.TRUE:
			return Boolean.TRUE;
		case JsonToken.FALSE:
			return Boolean.FALSE;
		case JsonToken.NULL:
			return null;
		// Colons, commas and closing tokens are not values and end up here.
		default:
			throw error(t, "unexpected '" + t.getToken() + "'");
		}
	}

	private Map<String, Object> readObject(JsonToken open) {
		// A LinkedHashMap keeps keys in text order; a repeated key keeps only its last value.
		Map<String, Object> res = new LinkedHashMap<>();
		while (hasNextItem(open, res.isEmpty())) {
			JsonToken key = next();
			if (key.getTokenType() != JsonToken.STRING) {
				throw error(key, "a quoted name is expected");
			}
			expect(JsonToken.COLON, ":");
			res.put(key.getToken(), readValue());
		}
		return res;
	}

	private List<Object> readArray(JsonToken open) {
		List<Object> res = new ArrayList<>();
		while (hasNextItem(open, res.isEmpty())) {
			res.add(readValue());
		}
		return res;
	}

	// false (and past the closing bracket) at the end of the object or array, else past the comma before an item
	private boolean hasNextItem(JsonToken open, boolean first) {
		if (__current == open.getAnotherNo()) {
			__current++;
			return false;
		}
		if (!first) {
			expect(JsonToken.COMMA, ",");
		}
		return true;
	}

	private void expect(int tokenType, String text) {
		JsonToken t = next();
		if (t.getTokenType() != tokenType) {
			throw error(t, "'" + text + "' is expected");
		}
	}

	// whole numbers stay whole (Integer, Long or BigInteger), the others become Double
	private Number toNumber(JsonToken t) {
		String s = t.getToken();
		try {
			// A '.', 'e' or 'E' makes a Double; otherwise the size decides. 2147483647 has
			// bitLength 31 and stays Integer, 2147483648 has 32 and becomes Long, and 2^63 or more
			// stays BigInteger.
			if (s.indexOf('.') >= 0 || s.indexOf('e') >= 0 || s.indexOf('E') >= 0) {
				return Double.valueOf(s);
			}
			BigInteger bi = new BigInteger(s);
			if (bi.bitLength() < 32) {
				return bi.intValue();
			}
			if (bi.bitLength() < 64) {
				return bi.longValue();
			}
			return bi;
		} catch (NumberFormatException e) {
			throw error(t, "bad number '" + s + "'");
		}
	}

	private IllegalArgumentException error(JsonToken t, String message) {
		// The position is the token's start index in the source text.
		return new IllegalArgumentException(String.format("JSON error at position %1$d: %2$s", t.getStartIndex(), message));
	}

	// one complete JSON value for a Map, a List/Collection or Object[], a String, a Number, a Boolean, a Date, a GenericBase or null
	public static String pack(Object value) {
		StringBuilder sb = new StringBuilder();
		pack(sb, value);
		return sb.toString();
	}

	/**
	 * Map is tested before Collection. Keys of any type are written through String.valueOf, and
	 * Object[] is packed like a list. Strings and any type not listed go to MapUtils.appendString.
	 */
	private static void pack(StringBuilder sb, Object value) {
		if (value == null) {
			sb.append("null");
		} else if (value instanceof Map) {
			sb.append('{');
			int count = 0;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
				if (count++ > 0) {
					sb.append(',');
				}
				GenericBase.appendName(sb, String.valueOf(e.getKey()));
				sb.append(':');
				pack(sb, e.getValue());
			}
			sb.append('}');
		} else if (value instanceof Collection || value instanceof Object[]) {
			Collection<?> values = value instanceof Object[] ? Arrays.asList((Object[]) value) : (Collection<?>) value;
			sb.append('[');
			int count = 0;
			for (Object v : values) {
				if (count++ > 0) {
					sb.append(',');
				}
				pack(sb, v);
			}
			sb.append(']');
		} else if (value instanceof Number || value instanceof Boolean) {
			sb.append(value);
		} else if (value instanceof Date) {
			sb.append(MapUtils.__wrapDate((Date) value));
		} else if (value instanceof GenericBase) {
			sb.append(((GenericBase) value).toJSON());
		} else {
			MapUtils.appendString(sb, value);
		}
	}
}
