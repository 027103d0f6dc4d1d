/*
 * Holds one cached page of a query result and the time it was stored. calculateHashCode folds the
 * SQL, each argument, the page and the page size into one key, and setCurrentTime stamps
 * lastQueryTime.
 */
package delicacy.common;

import java.util.Objects;

// A cached page of a query result, keyed by SQL, arguments, page and page size
public class QueryCachedResult {
	private String originalSQL;
	private Object[] arguments;
	private int currentPage;
	private int pageLines;
	private BaseCollection result;
	private long lastQueryTime = 0;

	public String getOriginalSQL() {
		return originalSQL;
	}

	public void setOriginalSQL(String originalSQL) {
		this.originalSQL = originalSQL;
	}

	public void setArguments(Object[] arguments) {
		this.arguments = arguments;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public void setPageLines(int pageLines) {
		this.pageLines = pageLines;
	}

	public BaseCollection getResult() {
		return result;
	}

	public void setResult(BaseCollection result) {
		this.result = result;
	}

	public long getLastQueryTime() {
		return lastQueryTime;
	}

	public void setCurrentTime() {
		lastQueryTime = System.currentTimeMillis();
	}

	/**
	 * Each value is folded in as 31 * res + hash, so argument order counts: [1, 2] and [2, 1] give
	 * different keys. A null argument array and an empty one give the same key.
	 */
	public int calculateHashCode() {
		int res = Objects.hashCode(originalSQL);
		if (arguments != null) {
			for (Object o : arguments) {
				res = 31 * res + Objects.hashCode(o);
			}
		}
		res = 31 * res + currentPage;
		res = 31 * res + pageLines;
		return res;
	}
}
