/*
 * Caches the total row and page counts of one query and argument list, with the hash code it is
 * filed under and the time it was counted. Callers set every field; the class derives nothing.
 */
package delicacy.common;

// The cached row and page counts of a query (SQL and arguments); lastQueryTime 0 means never counted
public class QueryPaginationResult {
	/**
	 * Set by the caller; it is not computed here from originalSQL and arguments.
	 */
	private int hashCode;
	private String originalSQL;
	private Object[] arguments;
	private int totalLines = 0;
	private int totalPages = 0;
	private long lastQueryTime = 0;

	public int getHashCode() {
		return hashCode;
	}

	public void setHashCode(int hashCode) {
		this.hashCode = hashCode;
	}

	public String getOriginalSQL() {
		return originalSQL;
	}

	public void setOriginalSQL(String originalSQL) {
		this.originalSQL = originalSQL;
	}

	public Object[] getArguments() {
		return arguments;
	}

	public void setArguments(Object[] arguments) {
		this.arguments = arguments;
	}

	public int getTotalLines() {
		return totalLines;
	}

	public void setTotalLines(int totalLines) {
		this.totalLines = totalLines;
	}

	public int getTotalPages() {
		return totalPages;
	}

	public void setTotalPages(int totalPages) {
		this.totalPages = totalPages;
	}

	public long getLastQueryTime() {
		return lastQueryTime;
	}

	public void setLastQueryTime(long lastQueryTime) {
		this.lastQueryTime = lastQueryTime;
	}
}
