/*
 * Gives beans and query conditions a shared base: JSON output built from the subclass's field
 * body, filling from a Map or from JSON text, paging and query fields, and lenient value
 * conversion. setDataFromJSON parses the text and passes the map to setDataFromMap, which
 * subclasses can extend. The __wrap helpers build one "name":value fragment each for a subclass's
 * toJSONString. The __get helpers turn loosely typed map or row values into Java types, returning
 * null rather than throwing.
 */
package delicacy.common;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Base of every bean and condition: JSON output, filling from a Map/JSON, paging fields and value conversions.
public abstract class GenericBase {

	/**
	 * Both stay 0 until setDataFromMap finds a convertible "currentPage" or "pageLines" entry.
	 */
	protected int __currentPage = 0;
	protected int __pageLines = 0;
	private String __selectFields = null;
	private String __conditions = null;
	private String __orderBy__ = null;

	// the JSON body of the object, without the surrounding braces
	public abstract String toJSONString();

	public String toJSON() {
		// toJSONString supplies only the fields, so the braces are added here; an empty body gives
		// "{}".
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append(toJSONString());
		sb.append("}");
		return sb.toString();
	}

	public String toJSON(boolean outDefault) {
		// The flag is ignored here and output is the same either way.
		return toJSON();
	}

	public void setDataFromMap(Map<String, Object> values) {
		// A missing or non-numeric entry gives null, which leaves the current value in place.
		// values must not be null, because __getInt reads it directly.
		Integer val = __getInt(values, "currentPage");
		if (val != null) {
			__currentPage = val;
		}
		val = __getInt(values, "pageLines");
		if (val != null) {
			__pageLines = val;
		}
	}

	@SuppressWarnings("unchecked")
	public void setDataFromJSON(String json) {
		setDataFromMap((Map<String, Object>) JsonParser.parse(json));
	}

	public Map<String, Object> toMap() {
		return new HashMap<>();
	}

	public String getMetaData() {
		return "{}";
	}

	public int getCurrentPage() {
		return __currentPage;
	}
	public int getPageLines() {
		return __pageLines;
	}
	public String getSelectFields() {
		return __selectFields;
	}
	public void setSelectFields(String value) {
		__selectFields = value;
	}
	public String getConditions() {
		return __conditions;
	}
	public void setConditions(String value) {
		__conditions = value;
	}
	public String getOrderBy__() {
		return __orderBy__;
	}
	public void setOrderBy__(String value) {
		__orderBy__ = value;
	}

	public static String escapeString(String value) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < value.length(); i++) {
			char ch = value.charAt(i);
			switch (ch) {
			case '"':
				sb.append("\\\"");
				break;
			case '\\':
				sb.append("\\\\");
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\r':
				sb.append("\\r");
				break;
			case '\t':
				sb.append("\\t");
				break;
			case '\b':
				sb.append("\\b");
				break;
			case '\f':
				sb.append("\\f");
				break;
			default:
				if (ch < 0x20) {
					sb.append(String.format("\\u%04x", (int) ch));
				} else {
					sb.append(ch);
				}
			}
		}
		return sb.toString();
	}

	public static void appendName(StringBuilder sb, String name) {
		MapUtils.appendString(sb, name);
	}

	private static StringBuilder startField(int count, String name) {
		StringBuilder sb = new StringBuilder();
		// The count is the number of fields already written, so the first field (count 0) gets no
		// leading comma.
		if (count > 0) {
			sb.append(',');
		}
		appendName(sb, name);
		sb.append(':');
		return sb;
	}

	public static String __wrapString(int count, String name, String value) {
		StringBuilder sb = startField(count, name);
		if (value == null) {
			sb.append("null");
		} else {
			MapUtils.appendString(sb, value);
		}
		return sb.toString();
	}

	public static String __wrapNumber(int count, String name, Number value) {
		// StringBuilder.append(Object) writes "null" for a null value, so no separate branch is
		// needed here or in __wrapBoolean.
		return startField(count, name).append(value).toString();
	}

	public static String __wrapBoolean(int count, String name, Boolean value) {
		return startField(count, name).append(value).toString();
	}

	public static String __wrapDate(int count, String name, Date value) {
		return startField(count, name).append(MapUtils.__wrapDate(value)).toString();
	}



	// a number from a Number, a Boolean (1/0) or a numeric String (spaces around it allowed); null when there is none
	private static Number toNumber(Object val) {
		if (val == null) {
			return null;
		}
		if (val instanceof Number) {
			return (Number) val;
		}
		if (val instanceof Boolean) {
			return ((Boolean) val) ? 1 : 0;
		}
		// Numeric text is parsed as a BigDecimal, so " 12.7 " becomes 12.7, and __getInt then
		// truncates it to 12. Text that does not parse gives null.
		String s = val.toString().trim();
		if (s.isEmpty()) {
			return null;
		}
		try {
			return new BigDecimal(s);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public static Integer __getInt(Object val) {
		Number n = toNumber(val);
		return n == null ? null : n.intValue();
	}

	public static Long __getLong(Object val) {
		Number n = toNumber(val);
		return n == null ? null : n.longValue();
	}

	public static Double __getDouble(Object val) {
		Number n = toNumber(val);
		return n == null ? null : n.doubleValue();
	}

	public static Float __getFloat(Object val) {
		Number n = toNumber(val);
		return n == null ? null : n.floatValue();
	}

	public static Byte __getByte(Object val) {
		Number n = toNumber(val);
		// The value is narrowed, so 300 becomes 44 (300 - 256).
		return n == null ? null : n.byteValue();
	}

	public static BigDecimal __getDecimal(Object val) {
		Number n = toNumber(val);
		if (n == null) {
			return null;
		}
		if (n instanceof BigDecimal) {
			return (BigDecimal) n;
		}
		// The value goes through toString, so a Double 0.1 becomes exactly 0.1 rather than its
		// binary expansion.
		return new BigDecimal(n.toString());
	}

	public static Character __getChar(Object val) {
		if (val == null) {
			return null;
		}
		if (val instanceof Character) {
			return (Character) val;
		}
		if (val instanceof Number) {
			// A number is taken as a character code, so 65 gives 'A'. A string gives its first
			// character: "xyz" gives 'x', and "" gives null.
			return (char) ((Number) val).intValue();
		}
		String s = val.toString();
		return s.isEmpty() ? null : s.charAt(0);
	}


	public static String __getString(Object val) {
		return val == null ? null : val.toString();
	}

	public static Boolean __getBoolean(Object val) {
		if (val == null) {
			return null;
		}
		if (val instanceof Boolean) {
			return (Boolean) val;
		}
		if (val instanceof Number) {
			// Any nonzero number counts as true, so 2 gives true. Text must be "true" (any case)
			// or exactly "1": "2" and "yes" give false.
			return ((Number) val).intValue() != 0;
		}
		String s = val.toString().trim();
		if (s.isEmpty()) {
			return null;
		}
		return s.equalsIgnoreCase("true") || s.equals("1");
	}

	public static Integer __getInt(Map<String, Object> values, String key) {
		return __getInt(values.get(key));
	}

	public static Long __getLong(Map<String, Object> values, String key) {
		return __getLong(values.get(key));
	}

	public static String __getString(Map<String, Object> values, String key) {
		return __getString(values.get(key));
	}

	public static Boolean __getBoolean(Map<String, Object> values, String key) {
		return __getBoolean(values.get(key));
	}

	// beans made by the factory from a list of maps (or a single map)
	@SuppressWarnings("unchecked")
	public static <T extends GenericBase> List<T> __getList(Object value, BaseFactory<T> factory) {
		List<Object> source;
		// A single map is wrapped as a one-element list. Any other value is cast to a list, and
		// every element must be a map. Each element gets a fresh bean from the factory.
		if (value instanceof Map) {
			source = new ArrayList<>();
			source.add(value);
		} else {
			source = (List<Object>) value;
		}
		List<T> res = new ArrayList<>();
		for (Object o : source) {
			T t = factory.make();
			t.setDataFromMap((Map<String, Object>) o);
			res.add(t);
		}
		return res;
	}

	public static BigDecimal __getDecimalScience(double value, int scale) {
		// BigDecimal.valueOf rounds from the double's shortest decimal form, so 2.345 with scale 2
		// gives 2.35.
		return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP);
	}

	// a parameter value as written to the log
	public static String toStringValue(Object val) {
		if (val instanceof Object[]) {
			return Arrays.deepToString((Object[]) val);
		}
		return String.valueOf(val);
	}

	public static boolean compareColumnName(String name1, String name2) {
		return SQLProcessor.compareColumnNames(name1, name2);
	}

	// the key of the map that matches the field name
	public static String __getName(Map<String, ExpressionData> values, String name) {
		try {
			// The checked SQLException is rethrown unchecked, so callers need no throws clause.
			return SQLProcessor.compareFieldName(values, name);
		} catch (SQLException e) {
			throw new IllegalArgumentException(e);
		}
	}

	// 0 for a character that separates words, otherwise the character itself
	public static char isEscapedChar(char ch) {
		return CommonUtils.isEscapedChar(ch) ? 0 : ch;
	}
}
