/*
 * Carries query-filter settings (paging from the base class, an include-detail flag, an optional
 * free-text condition and a list of key/value pairs). It reads them from a parsed map and writes
 * them back out as JSON member text. setDataFromMap fills the fields, and toJSONString emits them
 * in a fixed order.
 */
package delicacy.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GenericCondition extends GenericBase {

	protected boolean __includeDetail;
	protected int __parameterCount;
	protected KeyValuePair[] __keyValues;
	protected String __freeCondition;
	public GenericCondition() {
		__includeDetail = false;
		__freeCondition = null;
		__parameterCount = 0;
	}

	@Override
	public String toJSONString() {
		StringBuilder sb = new StringBuilder();
		sb.append("\"currentPage\":");
		sb.append(__currentPage);
		sb.append(",");
		sb.append("\"pageLines\":");
		sb.append(__pageLines);
		sb.append(",");
		sb.append("\"includeDetail\":");
		sb.append(__includeDetail);
		if (__freeCondition != null) {
			sb.append(",");
			sb.append("\"freeCondition\":");
			sb.append("\"");
			sb.append(escapeString(__freeCondition));
			sb.append("\"");
		}
		if (__keyValues != null) {
			int count = 0;
			sb.append(",");
			sb.append("\"keyValues\":");
			sb.append("[");
			for (KeyValuePair kvp : __keyValues) {
				if (count > 0) {
					sb.append(", ");
				}
				sb.append(kvp.toJSON());
				count++;
			}
			sb.append("]");
		}
		return sb.toString();
	}

	@Override
	public void setDataFromMap(Map<String, Object> values) {
		super.setDataFromMap(values);
		// includeDetail changes only when the key is present, so an absent key keeps the earlier
		// value.
		Object val = values.get("includeDetail");
		if (val != null) {
			this.setIncludeDetail(__getBoolean(val));
		}
		this.setFreeCondition(__getString(values, "freeCondition"));
		Object rawKeyValues = values.get("keyValues");
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		if (rawKeyValues != null) {
			// A single object is wrapped as a one-element list. Any other non-null type leaves the
			// list empty, giving a zero-length array. An element that is not a Map fails with
			// ClassCastException in the loop below.
			if (rawKeyValues instanceof Map) {
				list.add((Map<String, Object>)rawKeyValues);
			} else if (rawKeyValues instanceof List) {
				list = (List<Map<String, Object>>)rawKeyValues;
			}
			__keyValues = new KeyValuePair[list.size()];
			int count = 0;
			for (Map<String, Object> value : list) {
				KeyValuePair kvp = new KeyValuePair();
				kvp.setDataFromMap(value);
				__keyValues[count++] = kvp;
			}
		}
	}
	public Set<String> getNotNullNames() {
		return null;
	}
	public KeyValuePair[] getKeyValues() {
		return __keyValues;
	}
	public void setKeyValues(KeyValuePair[] value) {
		__keyValues = value;
	}

	public int getParameterCount() {
		return __parameterCount;
	}
	public void setParameterCount(int value) {
		__parameterCount = value;
	}
	public String getFreeCondition() {
		return __freeCondition;
	}
	public void setFreeCondition(String freeCondition) {
		this.__freeCondition = freeCondition;
	}
	public boolean isIncludeDetail() {
		return __includeDetail;
	}
	public void setIncludeDetail(boolean includeDetail) {
		this.__includeDetail = includeDetail;
	}

}
