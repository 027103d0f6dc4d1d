/*
 * Holds the outcome of one SQL call: returned rows as a list of maps or a single map, an update
 * count, a number, a flag saying whether it was a query, and the SQL text with its arguments.
 * Nothing here keeps these fields consistent with each other.
 */
package delicacy.common;

import java.util.List;
import java.util.Map;

public class SqlResult {
	private List<Map<String, Object>> __collection;
	private Map<String, Object> __data;
	/**
	 * Both counts start at zero until set.
	 */
	private int __updateResult = 0;
	private int __num = 0;
	/**
	 * Defaults to true, so a result counts as a query unless setIsQuery(false) is called.
	 */
	private boolean __isQuery = true;
	private String __sql;
	/**
	 * The setter stores the array reference as given, so later changes to the caller's array show
	 * through getArgs.
	 */
	private Object[] __args;
	public List<Map<String, Object>> getCollection() {
		return __collection;
	}
	public void setCollection(List<Map<String, Object>> collection) {
		this.__collection = collection;
	}
	public Map<String, Object> getData() {
		return __data;
	}
	public void setData(Map<String, Object> data) {
		this.__data = data;
	}
	public int getUpdateResult() {
		return __updateResult;
	}
	public void setUpdateResult(int updateResult) {
		this.__updateResult = updateResult;
	}
	public int getNum() {
		return __num;
	}
	public void setNum(int num) {
		this.__num = num;
	}
	public boolean isQuery() {
		return __isQuery;
	}
	public void setIsQuery(boolean isQuery) {
		this.__isQuery = isQuery;
	}
	public String getSql() {
		return __sql;
	}
	public void setSql(String sql) {
		this.__sql = sql;
	}
	public Object[] getArgs() {
		return __args;
	}
	public void setArgs(Object[] args) {
		this.__args = args;
	}
}
