/*
 * Stores one key, value and condition triple, filled from a parsed map and written back as JSON
 * member text. Fields left null are skipped on output.
 */
package delicacy.common;

import java.util.Map;

public class KeyValuePair extends GenericBase {

	private String __key = null;
	private String __value = null;
	private String __condition = null;
	public KeyValuePair() {
	}
	public String getKey() {
		return __key;
	}
	public void setKey(String value) {
		__key = value;
	}
	public String getValue() {
		return __value;
	}
	public void setValue(String value) {
		__value = value;
	}
	public String getCondition() {
		return __condition;
	}
	public void setCondition(String value) {
		__condition = value;
	}
	@Override
	public String toJSONString() {
		// count rises only for fields that are written, so each call gets its position among the
		// emitted members. For example, with key null and value set, value is written at position
		// 0.
		int count = 0;
		StringBuilder sb = new StringBuilder();
		if (__key != null) {
			sb.append(__wrapString(count++, "key", __key));
		}
		if (__value != null) {
			sb.append(__wrapString(count++, "value", __value));
		}
		if (__condition != null) {
			sb.append(__wrapString(count++, "condition", __condition));
		}
		return sb.toString();
	}
	@Override
	public void setDataFromMap(Map<String, Object> values) {
		Object val = values.get("key");
		if (val != null) {
			// String.valueOf turns non-string input into text, so a number 5 becomes "5". Absent
			// keys leave the field unchanged.
			this.setKey(String.valueOf(val));
		}
		val = values.get("value");
		if (val != null) {
			this.setValue(String.valueOf(val));
		}
		val = values.get("condition");
		if (val != null) {
			this.setCondition(String.valueOf(val));
		}
	}

	
}
