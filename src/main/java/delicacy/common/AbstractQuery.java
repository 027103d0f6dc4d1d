/*
 * Runs parameterized SQL for a subclass that supplies the SQL text, field list and row-to-object
 * mapping, and returns the rows in a BaseCollection with paging totals. A call to execute or
 * runQuery applies textual key replacements and formats the SQL with the arguments. When paging,
 * it first gets total lines and pages from a count query or a cached count, then rewrites the SQL
 * for the requested page. It then binds the non-null arguments in order and maps each row through
 * generateBase. Static concurrent maps, shared by every instance and thread, cache generated SQL,
 * parsed conditions, count SQL and count results under integer hash keys. An instance keeps its
 * connection, statement and paging state between calls, so setConnection must run before any
 * execute method.
 */
package delicacy.common;

import delicacy.connection.DelicacyConnection;
import delicacy.connection.ThreadConnection;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class AbstractQuery<T extends GenericBase, C extends GenericCondition> {

	private static final Logger MYLOGGER = LogManager.getLogger(AbstractQuery.class);

	/**
	 * Per-thread flag set to true by execute, executeCount and runQuery; getEverUsed reports false
	 * on a thread where none of them has run.
	 */
	private static final ThreadLocal<Boolean> isEverUsed = new ThreadLocal<>();

	/**
	 * Generated SQL from generateSQLAccordingArguments, stored under two keys: one from the
	 * unreplaced text and one from the replaced text. This class only adds entries.
	 */
	public static ConcurrentMap<Integer, String> SQLPOOLS = new ConcurrentHashMap<>();

	/**
	 * Count SQL built by PagenationUtils, keyed by the hash of the formatted query SQL.
	 */
	public static ConcurrentMap<Integer, String> COUNTSQLCONDITIONS = new ConcurrentHashMap<>();

	/**
	 * Total lines, pages and last count time, keyed by the hash from getPaginationResult; a count
	 * is reused for up to 60 seconds.
	 */
	public static ConcurrentMap<Integer, QueryPaginationResult> PAGINATIONRESULTS = new ConcurrentHashMap<>();

	/**
	 * Read by internalExecuteQuery, which returns an entry whose SQL text matches and which is no
	 * older than 20 seconds.
	 */
	public static ConcurrentMap<Integer, QueryCachedResult> QUERYRESULTS = new ConcurrentHashMap<>();

	/**
	 * Parsed query conditions, keyed by the hash of the SQL after replacements.
	 */
	public static ConcurrentMap<Integer, List<QueryCondition>> SQLCONDITIONS = new ConcurrentHashMap<>();

	/**
	 * Sums the hash codes of every key and non-null value, so the order of pairs does not change
	 * the result. A null array gives 0, but a null element throws at getKey.
	 */
	public static int calculateHashCode(KeyValuePair[] replacements) {
		int res = 0;
		if (replacements == null) {
			return res;
		}
		for (int i = 0; i < replacements.length; i++) {
			final KeyValuePair replacement = replacements[i];
			res += replacement.getKey().hashCode();
			if (replacement.getValue() != null) {
				res += replacement.getValue().hashCode();
			}
		}
		return res;
	}

	public static java.sql.Timestamp generateTimestampFromDate(java.util.Date date) {
		if (date == null) {
			return null;
		}
		return new java.sql.Timestamp(date.getTime());
	}

	/**
	 * Starts from sql.hashCode() and folds in each non-null argument as 31 * hc + hash. Nulls are
	 * skipped, so (x, null) and (null, x) share a key. On a miss it returns a new object without
	 * storing it; internalExecuteQueryCount stores it after counting.
	 */
	public static QueryPaginationResult getPaginationResult(String sql, Object... args) {
		int hc = sql.hashCode();
		for (int i = 0; i < args.length; i++) {
			if (args[i] != null) {
				hc = 31 * hc + args[i].hashCode();
			}
		}
		QueryPaginationResult res = PAGINATIONRESULTS.get(hc);
		if (res == null) {
			res = new QueryPaginationResult();
			res.setHashCode(hc);
			res.setOriginalSQL(sql);
			// Copies the arguments into a fresh array, so later writes to the caller's varargs
			// array leave the stored arguments unchanged.
			Object[] ags = new Object[args.length];
			for (int i = 0; i < args.length; i++) {
				ags[i] = args[i];
			}
			res.setArguments(ags);
		}

		return res;
	}

	/**
	 * Scans every cached pagination result and returns the first whose SQL text and argument list
	 * are equal under Objects.equals, so null matches null. Returns null when none match.
	 */
	public static QueryPaginationResult findCachedSQLPagination(String sql, Object... args) {
		Object[] ags = new Object[args.length];
		for (int i = 0; i < args.length; i++) {
			ags[i] = args[i];
		}

		for (QueryPaginationResult qpr : PAGINATIONRESULTS.values()) {
			if (!qpr.getOriginalSQL().equals(sql)) {
				continue;
			}
			Object[] aa = qpr.getArguments();
			if (ags.length != aa.length) {
				continue;
			}
			// found is set when any argument differs from the cached one
			boolean found = false;
			for (int i = 0; i < ags.length; i++) {
				if (!Objects.equals(ags[i], aa[i])) {
					found = true;
					break;
				}
			}
			if (!found) {
				return qpr;
			}
		}
		return null;
	}

	public static boolean getEverUsed() {
		Boolean res = isEverUsed.get();
		return res == null ? false : res;
	}

	/**
	 * Shared by the count query and the page query and replaced on each run, so one instance
	 * cannot run two queries at the same time.
	 */
	protected PreparedStatement __statement;
	protected Connection __connection = null;
	/**
	 * Passed to PagenationUtils to choose the paging SQL; setConnection copies it from the
	 * connection.
	 */
	protected int __databaseType = 0;

	protected String __orderbyfields;
	protected String __totalPageSQL = null;
	protected boolean __loadTotalPages = true;
	protected int __totalPages = 0;
	/**
	 * 0 means no paging: the whole result is fetched and its row count becomes the total lines.
	 * Above 0 it triggers counting and the page rewrite.
	 */
	protected int __currentPage = 0;
	/**
	 * Divisor for page counts; the counting paths replace 0 with 20 before dividing.
	 */
	protected int __pageLines = 20;
	protected int __totalLines = 0;
	/**
	 * Every execute method requires the argument count to equal this value.
	 */
	protected int __parameterNumber;

	/**
	 * Row buffer sized to the column count on the first query, then reused for every row, so
	 * generateBase always receives the same array.
	 */
	protected Object[] __current_data;
	/**
	 * When true, the 60-second count cache is bypassed.
	 */
	protected boolean forceRequery = false;
	/**
	 * When true, each bound argument is logged at info level.
	 */
	private boolean ____outputLog = true;

	/**
	 * Takes page and page size from the condition. Passes both the formatted SQL and the SQL with
	 * replacements only; the latter is used for the page rewrite and to look up parameter names.
	 */
	public BaseCollection<T> execute(GenericCondition c, KeyValuePair[] replacements, Object... args)
			throws SQLException {
		isEverUsed.set(true);

		setCurrentPage(c.getCurrentPage());
		setPageLines(c.getPageLines());

		if (getParameterNumber() != args.length) {
			throw new SQLException("parameter number is not corrent");
		}
		
		String stringSQL = rebuildSQL(replacements, args);

		return internalExecuteQuery(this.getReplacedSQL(this.getOriginalSQLText(), replacements), stringSQL, args);
	}

	/**
	 * Checks the connection first, then reads getOriginalSQLText, which is empty unless
	 * overridden, so a subclass must override it or this throws. Each replacement swaps every
	 * occurrence of its key: key "{t}" with value "user" turns "from {t}" into "from user", and a
	 * null value deletes the key.
	 */
	private String rebuildSQL(final KeyValuePair[] replacements, final Object... args) throws SQLException {

		if (this.__connection == null) {
			throw new SQLException("no connection ...");
		}

		String stringSQL = this.getOriginalSQLText();
		if ((stringSQL == null) || stringSQL.isEmpty()) {
			throw new SQLException("Could not find the original sql statement");
		}

		if (replacements != null && replacements.length > 0) {
			for (int i = 0; i < replacements.length; i++) {
				final KeyValuePair replacement = replacements[i];
				if (replacement != null) {
					stringSQL = stringSQL.replace(replacement.getKey(),
							replacement.getValue() == null ? "" : replacement.getValue());
				}
			}
		}

		return SQLProcessor.formatSQL(stringSQL, "", true, args);
	}

	/**
	 * Applies the same replacements without formatting, so paging and parameter lookup see the SQL
	 * before the arguments are applied.
	 */
	private String getReplacedSQL(String original, KeyValuePair[] replacements) {
		if (replacements != null) {
			for (int i = 0; i < replacements.length; i++) {
				final KeyValuePair replacement = replacements[i];
				if (replacement != null) {
					original = original.replace(replacement.getKey(),
							replacement.getValue() == null ? "" : replacement.getValue());
				}
			}
		}
		return original;
	}

	/**
	 * Cache with two levels. The first key comes from the unreplaced text and returns at once on a
	 * hit. On a miss, replacements are applied and a second key from the replaced text is checked.
	 * Otherwise the SQL is built from the cached or freshly parsed conditions. Both keys are then
	 * stored, so repeating the same inputs hits the first level.
	 */
	private String generateSQLAccordingArguments(KeyValuePair[] replacements, Object... args) throws SQLException {

		Map<String, ExpressionData> maps = SQLProcessor.generateMapFromArguments(this.getConditionNames(), args);

		if (this.__connection == null) {
			throw new SQLException("no connection ...");
		}

		String stringSQL = this.getOriginalSQLText();
		if (stringSQL == null || stringSQL.isEmpty()) {
			throw new SQLException("Could not find the original sql statement");
		}
		int sqlHash = stringSQL.hashCode();
		// Example: a parameter key of 3 and an SQL hash of 100 give 3 + 700 = 703 before the
		// replacement hash is added; the int wraps on overflow.
		int pkeyOriginal = CommonUtils.generateParameterKey(args) + sqlHash * 7;

		pkeyOriginal += calculateHashCode(replacements);

		String originalSQL = SQLPOOLS.get(pkeyOriginal);
		if (originalSQL == null) {

			if (replacements != null && replacements.length > 0) {
				for (int i = 0; i < replacements.length; i++) {
					final KeyValuePair replacement = replacements[i];
					stringSQL = stringSQL.replace(replacement.getKey(),
							replacement.getValue() == null ? "" : replacement.getValue());
				}
				MYLOGGER.info(stringSQL);
			}
			int sqlcode = stringSQL.hashCode();
			int pkey = CommonUtils.generateParameterKey(args) + sqlcode * 7;

			originalSQL = SQLPOOLS.get(pkey);
			if (originalSQL == null) {
				List<QueryCondition> qcs = SQLCONDITIONS.get(sqlcode);
				if (qcs == null) {
					qcs = SQLProcessor.generateConditions(stringSQL);
					// Parsing that yields no condition list is treated as an error rather than
					// cached.
					if (qcs == null) {
						throw new SQLException("There are no query condition");
					}
					SQLCONDITIONS.put(sqlcode, qcs);
				} else {
					MYLOGGER.debug("Found sql condition in the cache ...");
				}
				QueryArgument qa = SQLProcessor.replaceParameterSQLMap(stringSQL, qcs, maps);

				SQLPOOLS.put(pkey, qa.getSql());
				originalSQL = qa.getSql();
			}
			SQLPOOLS.put(pkeyOriginal, originalSQL);

			stringSQL = originalSQL;
		} else {
			stringSQL = originalSQL;
		}
		return stringSQL;
	}

	/**
	 * Has three phases: an optional count for total pages, a short-lived result cache check, then
	 * the page query itself.
	 */
	private BaseCollection<T> internalExecuteQuery(String originalSQL, String stringSQL, Object... args)
			throws SQLException {
		int count = 1;
		// Counting happens only when paging is on and loading total pages is enabled.
		if (__currentPage > 0 && __loadTotalPages) {
			long time0 = System.currentTimeMillis();

			if (__pageLines == 0) {
				__pageLines = 20;
			}

			QueryPaginationResult qpr = getPaginationResult(stringSQL, args);
			// Counts again when forced, never counted (last time 0), or older than 60000 ms.
			// Otherwise pages are derived by ceiling division: 45 lines at 20 per page gives 2,
			// remainder 5, so 3 pages.
			if (forceRequery || qpr.getLastQueryTime() == 0 || time0 - qpr.getLastQueryTime() > 60000) {
				internalExecuteQueryCount(originalSQL, stringSQL, qpr, args);
			} else {
				__totalLines = qpr.getTotalLines();
				int pages = __totalLines / __pageLines;
				if ((__totalLines % __pageLines) != 0) {
					pages++;
				}
				__totalPages = pages;
			}
		}

		QueryCachedResult qcr = new QueryCachedResult();
		qcr.setOriginalSQL(stringSQL);
		qcr.setArguments(args);
		qcr.setCurrentPage(__currentPage);
		qcr.setPageLines(__pageLines);

		// The key is computed from the SQL before the page rewrite, together with the arguments,
		// page and page size.
		int pkey = qcr.calculateHashCode();

		QueryCachedResult qcrc = QUERYRESULTS.get(pkey);
		long time0 = System.currentTimeMillis();
		if (qcrc != null && time0 - qcrc.getLastQueryTime() <= 20000
				&& qcrc.getOriginalSQL().equals(stringSQL)) {
			return qcrc.getResult();
		}

		if (__currentPage > 0) {
			// The page rewrite starts from the replaced but unformatted SQL plus the field list
			// and the order-by fields.
			stringSQL = PagenationUtils.QueryPagination(__databaseType, getFieldList(), originalSQL, __orderbyfields,
					args);
		}

		MYLOGGER.debug(stringSQL);
		__statement = __connection.prepareStatement(stringSQL);
		// Arguments bind from index 1; the returned count is the next free index, where the page
		// parameters go.
		count = setPreparedParameters(originalSQL, count, args);
		if (__currentPage > 0) {
			PagenationUtils.setPaginationParameter(__statement, __databaseType, count, __currentPage, __pageLines);
		}

		ResultSet resultSet = __statement.executeQuery();
		ResultSetMetaData rsmd = resultSet.getMetaData();

		if (__current_data == null) {
			__current_data = new Object[rsmd.getColumnCount()];
		}

		List<T> res = new ArrayList<>();
		while (resultSet.next()) {
			setQueryResult(resultSet, rsmd);

			res.add(generateBase(__current_data));
		}

		resultSet.close();
		__statement.close();
		// Without paging, the total lines are the rows actually fetched.
		if (__currentPage == 0) {
			__totalLines = res.size();
		}
		BaseCollection<T> result = generateCollection(res);

		qcr.setCurrentTime();
		qcr.setResult(result);

		return result;
	}

	/**
	 * Counts only non-null arguments, because binding skips nulls. Closes the statement and throws
	 * when there are more than the prepared statement declares, so a statement must already be
	 * prepared.
	 */
	public void checkParameterNum(String sql, Object... args) throws SQLException {
		final ParameterMetaData pma = __statement.getParameterMetaData();
		int count = 0;
		for (int i = 0; i < args.length; i++) {
			if (args[i] != null) {
				count++;
			}
		}
		if (count > pma.getParameterCount()) {
			__statement.close();
			throw new SQLException(
					String.format("%1$s, count = %2$d, parameter Count = %3$d", sql, count, pma.getParameterCount()));
		}
	}

	/**
	 * Unlike execute, builds its SQL through the cached generateSQLAccordingArguments and returns
	 * only the total line count.
	 */
	public int executeCount(GenericCondition c, KeyValuePair[] replacements, Object... args) throws SQLException {
		isEverUsed.set(true);

		if (getParameterNumber() != args.length) {
			throw new SQLException("parameter number is not corrent");
		}

		String stringSQL = generateSQLAccordingArguments(replacements, args);

		return internalExecuteCount(this.getReplacedSQL(this.getOriginalSQLText(), replacements), stringSQL, args);
	}

	/**
	 * The count SQL is cached by the formatted SQL's hash but generated from the original text. It
	 * binds the same arguments from index 1 and keeps the first column of the last row read, so no
	 * rows gives 0. The result is stored under qpr's own hash, which is the key
	 * getPaginationResult looks up next time.
	 */
	private void internalExecuteQueryCount(String originalSQL, String stringSQL, QueryPaginationResult qpr,
			Object... args) throws SQLException {
		int count = 1;
		String paginationSQL;

		int sqlcode = stringSQL.hashCode();

		paginationSQL = COUNTSQLCONDITIONS.get(sqlcode);
		if (paginationSQL == null) {
			paginationSQL = PagenationUtils.generateTotalPagesSQL(originalSQL, __databaseType, args);
			COUNTSQLCONDITIONS.put(sqlcode, paginationSQL);
		}
		int result = 0;

		__statement = __connection.prepareStatement(paginationSQL);
		MYLOGGER.debug(paginationSQL);
		count = setPreparedParameters(originalSQL, count, args);
		final ResultSet resultSet = __statement.executeQuery();
		while (resultSet.next()) {
			result = resultSet.getInt(1);
		}
		resultSet.close();
		__statement.close();
		__totalLines = result;

		// Ceiling division: 41 rows at 20 per page gives 2, remainder 1, so 3 pages.
		int pages = result / __pageLines;
		if ((result % __pageLines) != 0) {
			pages++;
		}
		__totalPages = pages;

		qpr.setTotalPages(pages);
		qpr.setTotalLines(__totalLines);
		qpr.setLastQueryTime(System.currentTimeMillis());
		PAGINATIONRESULTS.put(qpr.getHashCode(), qpr);
	}

	/**
	 * Reuses a count younger than 60 seconds, taking both totals from the cache, and ignores the
	 * current page.
	 */
	private int internalExecuteCount(String originalSQL, String stringSQL, Object... args) throws SQLException {
		long time0 = System.currentTimeMillis();

		if (__pageLines == 0) {
			__pageLines = 20;
		}

		QueryPaginationResult qpr = getPaginationResult(stringSQL, args);
		if (forceRequery || qpr.getLastQueryTime() == 0 || time0 - qpr.getLastQueryTime() > 60000) {
			internalExecuteQueryCount(originalSQL, stringSQL, qpr, args);
		} else {
			__totalLines = qpr.getTotalLines();
			__totalPages = qpr.getTotalPages();
		}

		return this.__totalLines;
	}

	public BaseCollection<T> executeQuery(KeyValuePair[] replacements, Object... args) throws SQLException {

		return runQuery(replacements, args);
	}

	/**
	 * Unlike execute, reads getSQLText and takes no condition, so page and page size come from the
	 * setters or the previous call. With no connection it returns null, after the argument check
	 * and the flag update.
	 */
	public BaseCollection<T> runQuery(KeyValuePair[] replacements, Object... args) throws SQLException {

		isEverUsed.set(true);

		if (getParameterNumber() != args.length) {
			throw new SQLException("parameter number is not corrent");
		}

		if (__connection == null) {
			return null;
		}

		String stringSQL = this.getSQLText();
		if (replacements != null && replacements.length > 0) {
			for (int i = 0; i < replacements.length; i++) {
				final KeyValuePair replacement = replacements[i];
				if (replacement != null) {
					stringSQL = stringSQL.replace(replacement.getKey(),
							replacement.getValue() == null ? "" : replacement.getValue());
				}
			}
		}

		stringSQL = SQLProcessor.formatSQL(stringSQL, "", true, args);

		return internalExecuteQuery(this.getReplacedSQL(this.getSQLText(), replacements), stringSQL, args);
	}

	public java.util.Date generateDateFromTimestamp(java.sql.Timestamp stamp) {
		if (stamp == null) {
			return null;
		}
		return new java.util.Date(stamp.getTime());
	}

	public java.sql.Date generateDateFromDate(java.util.Date date) {
		if (date == null) {
			return null;
		}
		return new java.sql.Date(date.getTime());
	}

	/**
	 * Copies the instance's current paging totals; the record number is the size of this page's
	 * list.
	 */
	public BaseCollection<T> generateCollection(List<T> val) {
		BaseCollection<T> result = new BaseCollection<T>();
		result.setCollections(val);

		result.setTotalPages(__totalPages);
		result.setCurrentPage(__currentPage);
		result.setPageLines(__pageLines);
		result.setTotalLines(__totalLines);
		result.setRecordNumber(val.size());

		return result;
	}

	public abstract String getSQLText();

	/**
	 * The empty default makes execute and executeCount throw unless a subclass overrides it.
	 */
	public String getOriginalSQLText() {
		return "";
	}

	/**
	 * The empty default makes setPreparedParameters take names from the parsed SQL description.
	 */
	public String[] getConditionNames() {
		return new String[0];
	}

	public int setStatementParameters(String originalSQL, int count, Object... args) throws SQLException {

		return this.setPreparedParameters(originalSQL, count, args);
	}

	/**
	 * Names serve only the log lines. Null arguments are skipped without advancing the index, so
	 * placeholders match only non-null arguments.
	 */
	public int setPreparedParameters(String originalSQL, int count, Object... args) throws SQLException {

		String[] conditionFields = this.getConditionNames();
		if ((conditionFields == null || conditionFields.length == 0) && args.length > 0) {

			// Each name prefers the variable name and falls back to the field name.
			SQLDescription desc = SQLProcessor.GetFromSQLCache(originalSQL);

			List<VariableName> vns = desc.getVariableNames();
			conditionFields = new String[vns.size()];

			int ii = 0;
			for (VariableName vn : vns) {
				conditionFields[ii++] = BaseHelpUtils.isNullOrEmpty(vn.getVariableName()) ? vn.getFieldName()
						: vn.getVariableName();
			}

		}

		for (int i = 0; i < args.length; i++) {
			if (args[i] == null) {
				continue;
			}
			Object val = args[i];

			StringBuilder sbb = new StringBuilder();
			sbb.append("No.").append(count).append(" ").append(i < conditionFields.length ? conditionFields[i] : "")
					.append(" === ").append(GenericBase.toStringValue(val));
			if (____outputLog) {
				MYLOGGER.info(sbb.toString());
			}
			// Order matters: BigDecimal, Double, Float and Long are tested before the general
			// Number case, so a Long such as 5000000000 is not narrowed to int. Any java.util.Date
			// binds as a Timestamp. Every other type is cast to String, and a non-String value
			// throws ClassCastException.
			if (val instanceof BigDecimal) {
				__statement.setBigDecimal(count, GenericBase.__getDecimal(val));
			} else if (val instanceof Double) {
				__statement.setDouble(count, GenericBase.__getDouble(val));
			} else if (val instanceof Float) {
				__statement.setFloat(count, GenericBase.__getFloat(val));
			} else if (val instanceof Long) {
				__statement.setLong(count, (Long) val);
			} else if (val instanceof Number) {
				__statement.setInt(count, GenericBase.__getInt(val));
			} else if (val instanceof java.util.Date) {
				__statement.setTimestamp(count, generateTimestampFromDate((java.util.Date) val));
			} else if (val instanceof Boolean) {
				__statement.setBoolean(count, GenericBase.__getBoolean(val));
			} else {
				__statement.setString(count, (String) val);
			}

			count++;
		}
		return count;
	}

	public abstract BaseCollection<T> executeQuery(KeyValuePair[] replacements, C condition) throws SQLException;

	/**
	 * Clears the buffer, then fills slot i from JDBC column i + 1 through AbstractTable.
	 */
	public void setQueryResult(ResultSet sdr, ResultSetMetaData rsmd) throws SQLException {
		for (int i = 0; i < rsmd.getColumnCount(); i++) {
			__current_data[i] = null;
		}
		int count = 1;
		for (int i = 0; i < rsmd.getColumnCount(); i++) {
			int idx = count++;
			AbstractTable.__setCurrentDataFromResultSet(sdr, rsmd, __current_data, i, idx);
		}
	}

	/**
	 * Receives the shared row buffer, which the next row overwrites.
	 */
	public abstract T generateBase(Object[] data) throws SQLException;

	/**
	 * Used by the page rewrite in internalExecuteQuery.
	 */
	public abstract String getFieldList();

	public String getOrderByFields() {
		return __orderbyfields;
	}

	public void setOrderByFields(String value) {
		__orderbyfields = value;
	}

	public PreparedStatement getStatement() {
		return __statement;
	}

	public void setStatement(PreparedStatement value) {
		__statement = value;
	}

	public String getTotalPageSQL() {
		return __totalPageSQL;
	}

	public void setTotalPageSQL(String value) {
		__totalPageSQL = value;
	}

	public Boolean getLoadTotalPages() {
		return __loadTotalPages;
	}

	/**
	 * Unboxes into the boolean field, so passing null throws NullPointerException.
	 */
	public void setLoadTotalPages(Boolean value) {
		__loadTotalPages = value;
	}

	public Connection getConnection() {
		return this.__connection;
	}

	/**
	 * Looks the named connection up through ThreadConnection.
	 */
	public void setConnection(String connectionName) throws SQLException {
		setConnection(ThreadConnection.getDelicacyConnection(connectionName));
	}

	/**
	 * Takes both the JDBC connection and the database type used for paging SQL.
	 */
	public void setConnection(DelicacyConnection value) {
		__connection = value.getConnection();
		this.setDatabaseType(value.getDatabaseType());
	}

	public int getTotalPages() {
		return __totalPages;
	}

	public void setTotalPages(int value) {
		__totalPages = value;
	}

	public int getCurrentPage() {
		return __currentPage;
	}

	public void setCurrentPage(int value) {
		__currentPage = value;
	}

	public int getPageLines() {
		return __pageLines;
	}

	public void setPageLines(int value) {
		__pageLines = value;
	}

	public int getTotalLines() {
		return __totalLines;
	}

	public void setTotalLines(int value) {
		__totalLines = value;
	}

	public int getParameterNumber() {
		return __parameterNumber;
	}

	public void setParameterNumber(int value) {
		__parameterNumber = value;
	}

	public boolean isForceRequery() {
		return forceRequery;
	}

	public void setForceRequery(boolean forceRequery) {
		this.forceRequery = forceRequery;
	}

	public String[] getQueryStringArray() {
		return new String[] {};
	}

	public int getDatabaseType() {
		return __databaseType;
	}

	public void setDatabaseType(int __databaseType) {
		this.__databaseType = __databaseType;
	}

	public boolean is____outputLog() {
		return ____outputLog;
	}

	public void set____outputLog(boolean ____outputLog) {
		this.____outputLog = ____outputLog;
	}

}
