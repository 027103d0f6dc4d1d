/*
 * Maps one database table onto arrays indexed by column position and builds, binds and runs the
 * SQL for it through JDBC. A subclass supplies the column count, names and key positions, calls
 * initTables to size the arrays and bind the thread's connection, and implements the abstract
 * methods that move values between the arrays and a bean of type T. Setters record values in
 * __current_data and mark columns modified against the baseline in __backup_data; update and save
 * turn those flags into UPDATE and INSERT statements. The addCondition and addAny methods collect
 * WHERE clauses that load, count, exist, delete and paged queries share. Only one
 * PreparedStatement field exists, so each operation prepares it, binds parameters in order and
 * closes it before the next.
 */
package delicacy.common;

import delicacy.connection.DelicacyConnection;
import delicacy.connection.ThreadConnection;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Basic library for Smart Data Operation
 *
 */
public abstract class AbstractTable<T extends GenericBase> {

    /**
     * Relation text placed between two conditions; the surrounding spaces let it be appended
     * directly between condition strings.
     */
    public static final String CONDITION_AND = " AND ";
    public static final String CONDITION_OR = " OR ";

    /**
     * Generated SQL, bound parameter values and change descriptions are logged through this
     * logger, mostly at info level.
     */
    private static final Logger MYLOGGER = LogManager.getLogger(AbstractTable.class);

    /**
     * Case-insensitive match used by generateCondition to detect an additional clause that begins
     * with ORDER BY, which must not get WHERE or AND before it.
     */
    private static final Pattern ORDERPATTERN = Pattern.compile("order by", Pattern.CASE_INSENSITIVE);

    /**
     * Per-thread flag set by initTables; getEverUsed reads it to tell whether any table object was
     * initialised on the current thread.
     */
    private static final ThreadLocal<Boolean>isEverUsed = new ThreadLocal<>();

    /**
     * Row and page totals shared by all instances and threads, keyed by getParameterHashCode of
     * the unpaged SQL and its argument values; __getTotalPages reuses an entry for 60 seconds, and
     * this class only puts or replaces entries.
     */
    public static ConcurrentMap<Integer, QueryPaginationResult> PAGINATIONRESULTS = new ConcurrentHashMap<>();

    /**
     * Accumulates change descriptions from each update; getTableLog returns it and empties it.
     */
    protected StringBuilder __tableLog = new StringBuilder(); // For log and debug
    /**
     * Number of mapped columns; every per-column array below gets this length in initTables, and a
     * value of zero leaves the arrays unallocated.
     */
    protected int __columnCount = 0;
    /**
     * Positions of the primary key columns within the column arrays; the first entry is the one
     * used by getKeyColumnIndex, getKeyColumnName and UUID generation.
     */
    protected int[] __key_columns;
    protected String __table_caption; // 表的中文解释
    protected String[] __column_names;
    protected String[] __column_captions;
    /**
     * Working values, one per column; setters, loads and bean copies write here, and inserts and
     * updates read from here.
     */
    protected Object[] __current_data;
    /**
     * Baseline taken by backup(); setCurrentData compares against it to decide modification, and
     * update and delete bind key values from it so the WHERE clause matches the row as loaded.
     */
    protected Object[] __backup_data;
    /**
     * Set per column when setCurrentData sees a value that differs from the baseline; only flagged
     * non-key columns are written by an UPDATE.
     */
    protected boolean[] __modified_flags;
    /**
     * Columns included in an INSERT; the value-list builders may clear entries for null values, so
     * the save methods keep a copy in __backup_insert_flags and restore it.
     */
    protected boolean[] __insert_flags;
    /**
     * Columns listed in SELECT; unsetSelectFlags leaves only the key columns and resetSelectFlags
     * turns all of them back on.
     */
    protected boolean[] __select_flags;
    protected boolean[] __backup_insert_flags;
    /**
     * Optional per-column position filled by setInputNames; null means no position was assigned.
     */
    protected Integer[] __inputNames;
    /**
     * Declared column lengths; generateUUIDKey reads the first key column's entry to size the
     * generated value, and a null entry disables generation.
     */
    protected Integer[] __column_lens;
    /**
     * Raw SQL per column; a non-null entry is written into UPDATE as "column = expression" and
     * binds no parameter.
     */
    protected String[] __dataExpressions;
    /**
     * When non-null, this text replaces the "?" placeholder for the column in INSERT value lists
     * and UPDATE set lists, while the column's value is still bound as one parameter.
     */
    protected String[] __dbDataTypeNames; // the user defined input value fomat
    /**
     * At most one condition per column, indexed by column position; adding a second condition on
     * the same column replaces the first.
     */
    protected ConditionDescription[] __conditions;
    /**
     * Kept in insertion order, and always written and bound after all column conditions.
     */
    protected List<ConditionDescription> __otherConditions = new ArrayList<>(); // For other conditions define by Any
    /**
     * Statement of the operation in progress; each operation assigns it, binds its parameters and
     * clears it through closeStatement.
     */
    protected PreparedStatement __statement;
    protected Connection __connection;
    /**
     * Set by generateCondition when stored conditions produced text; countRows uses it to decide
     * whether parameters must be bound.
     */
    protected boolean __hasCondition__;
    protected String __tableName;
    /**
     * Position of the column whose generated key is fetched after a single-row save; -1 skips the
     * fetch.
     */
    protected int __serial_column = -1;
    protected String __serial_name;
    protected int __totalPages = 0;
    /**
     * Zero disables paging; conditionalLoad paginates and computes totals for any value of one or
     * more.
     */
    protected int __currentPage = 0;
    /**
     * Rows per page; __getTotalPages divides by it, so it must be positive whenever paging is on.
     */
    protected int __pageLines = 20;
    protected int __totalLines = 0;
    /**
     * Incremented once per changed column while binding an update and once per completed update or
     * insert.
     */
    protected int __changedCount = 0;
    /**
     * When true, save fills an empty first key column with a generated value and skips fetching
     * database-generated keys.
     */
    protected boolean __generateUUIDKey = false; // If this is true, then primary key only can be varchar
    /**
     * Alias written after the table name by selectOData; a null or empty alias is omitted.
     */
    protected String ____alias = "a";
    /**
     * Bean that save, update and delete copy into the arrays when no setter has run since the last
     * clear.
     */
    protected T __originalBean = null;
    /**
     * Set by setCurrentData and reset by clear; together with hasEverLoadData it decides whether
     * update must copy the original bean and load the row before comparing.
     */
    protected boolean hasEverSetData = false;
    protected boolean hasEverLoadData = false;
    protected boolean __tableNameProcessed__ = false;
    /**
     * Table metadata fetched from CommonUtils' cache by table name in initTables.
     */
    protected Table __table = null;
    /**
     * Changes captured by the last update(), read before its modified flags were cleared.
     */
    protected List<ColumnChangedData> columnChanged = new ArrayList<>();

    @SuppressWarnings("all")
    private DelicacyConnection __privateConnection = null;
    @SuppressWarnings("all")
    private int __databaseType = 0;

    private boolean ____outputLog = true;

    /**
     * Copies one result-set column, read at position idx, into __current_data[i]. getObject is
     * called first only to test for SQL NULL; LOB and array values are then fetched again, copied
     * into a byte array, string or Java array and freed, so the stored value stays usable after
     * the result set closes. LOB lengths are cast to int, which bounds the copied length to the
     * int range. BINARY columns are read as raw bytes, and every other type keeps the getObject
     * value.
     */
    public static void __setCurrentDataFromResultSet(ResultSet sdr, ResultSetMetaData rsmd, Object[] __current_data, int i, int idx) throws SQLException {
        Object val = sdr.getObject(idx);
        if (val == null) {
            __current_data[i] = null;
            return;
        }
        Array array;
        Blob blob;
        Clob clob;
        NClob nclob;
        switch (rsmd.getColumnType(idx)) {
            case Types.BLOB:
                blob = sdr.getBlob(idx);
                __current_data[i] = blob == null ? null : blob.getBytes(1L, (int) blob.length());
                if (blob != null) {
                    blob.free();
                }
                break;
            case Types.CLOB:
                clob = sdr.getClob(idx);
                __current_data[i] = clob == null ? null : clob.getSubString(1L, (int) clob.length());
                if (clob != null) {
                    clob.free();
                }
                break;
            case Types.NCLOB:
                nclob = sdr.getNClob(idx);
                __current_data[i] = nclob == null ? null : nclob.getSubString(1L, (int) nclob.length());
                if (nclob != null) {
                    nclob.free();
                }
                break;
            case Types.ARRAY:
                array = sdr.getArray(idx);
                __current_data[i] = array == null ? null : array.getArray();
                if (array != null) {
                    array.free();
                }
                break;
            case Types.BINARY:
                __current_data[i] = sdr.getBytes(idx);
                break;
            default:
                __current_data[i] = val;
        }
    }

    /**
     * Wraps a free-form condition in parentheses unless its first token is a left bracket, so its
     * own AND or OR cannot bind with neighbouring conditions. For example "a = ? OR b = ?" becomes
     * "(a = ? OR b = ?)". When no token is found, as for an empty string, the text is returned
     * unchanged.
     */
    public static String preprocessSQLCondition(String c) {
        Token t = SQLProcessor.findFirstToken(c);
        if (t != null && t.getTokenType() != Token.LEFT_BRACKET) {
            StringBuilder sb = new StringBuilder();
            sb.append("(");
            sb.append(c);
            sb.append(")");
            return sb.toString();
        }
        return c;
    }

    /**
     * Returns false when the current thread never ran initTables, since the thread-local starts
     * out null.
     */
    public static boolean getEverUsed() {
        Boolean res = isEverUsed.get();
        return res != null && res;
    }

    /**
     * Allocates every per-column array at __columnCount length, binds this object to the
     * connection ThreadConnection holds for the current thread, and looks up cached table
     * metadata. The subclass must set __columnCount and __tableName before calling it. With a
     * count of zero it only marks the thread as used and returns, leaving the arrays null.
     */
    protected void initTables() throws SQLException {

        isEverUsed.set(true);
        if (__columnCount == 0) {
            return;
        }

        __current_data = new Object[__columnCount];

        __backup_data = new Object[__columnCount];

        __dataExpressions = new String[__columnCount];

        __dbDataTypeNames = new String[__columnCount];

        __column_names = new String[__columnCount];

        __column_captions = new String[__columnCount];

        __select_flags = new boolean[__columnCount];
        __insert_flags = new boolean[__columnCount];
        __modified_flags = new boolean[__columnCount];
        __backup_insert_flags = new boolean[__columnCount];
        __inputNames = new Integer[__columnCount];
        __column_lens = new Integer[__columnCount];

        __conditions = new ConditionDescription[__columnCount];

        // Sets __connection and __databaseType, which every SQL builder below depends on.
        setConnection(ThreadConnection.getConnection());
        if (__tableName != null) {
            __table = CommonUtils.getCachedTable(__tableName);
        }
    }

    /**
     * Reads the row with the current primary key into __current_data and returns whether any row
     * matched. Every key value must be set first, or checkKeyValueForQuery throws. The key values
     * are bound in key order from index 1, matching the order generateKeyConditionString writes
     * the markers. Each fetched row clears and overwrites the current data and resets the modified
     * flags, so the loaded row becomes the new baseline.
     */
    public boolean load() throws SQLException {

        checkKeyValueForQuery();

        checkConnection();

        String fieldList = generateFieldListForQuery();

        String keyString = generateKeyConditionString();

        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ");
        sb.append(fieldList);
        sb.append(" FROM ");
        sb.append(__tableName);
        sb.append(" WHERE ");
        sb.append(keyString);
        __statement = __connection.prepareStatement(sb.toString());

        generateKeyValueForQuery(1);
        int count = 0;
        try (ResultSet ret = __statement.executeQuery()) {
            int[] colidx = generateColumnIndexes(ret.getMetaData());
            while (ret.next()) {
                setQueryResult(ret, colidx);
                count++;
            }
        }
        closeStatement();
        return count != 0;
    }

    /**
     * Runs the conditional query with no extra clause.
     */
    public List<T> conditionalLoad() throws SQLException {
        return conditionalLoad(null);
    }

    /**
     * Turns each map entry whose key names a column into an equality condition, skipping the
     * paging keys currentPage and pageLines and any unknown name, and returns how many conditions
     * were added. A column that already held a condition has it replaced. For example {name: "x",
     * currentPage: 2, foo: 1} adds one condition and returns 1.
     */
    public int setConditionFromMap(Map params) {
        int count = 0;
        for (Object ko : params.keySet()) {
            String javaName = ko.toString();
            if (GenericBase.compareColumnName(javaName, "currentPage") || GenericBase.compareColumnName(javaName, "pageLines")) {
                continue;
            }
            int idx = getColumnIndex(javaName);
            if (idx == -1) {
                continue;
            }
            addCondition(idx, "=", params.get(ko));
            count++;
        }
        return count;
    }

    /**
     * Runs a SELECT built from the stored conditions plus an optional literal clause and returns
     * one bean per row. When __currentPage is above zero, PagenationUtils wraps the SQL for the
     * dialect, the total is counted from the unwrapped SQL, and the page parameters are bound
     * after the condition parameters. Without paging, __totalLines becomes the number of rows
     * returned.
     */
    public List<T> conditionalLoad(String additionalCondition) throws SQLException {

        checkConnection();

        String fieldList = generateFieldListForQuery();
        String stringSQL = generateBasicQueryString(additionalCondition);
        Object[] vals = generateConditionValues();
        // Unpaged SQL kept for counting, because the total must cover every matching row rather
        // than one page.
        String __originalSQL = stringSQL;
        if (__currentPage > 0) {
            stringSQL = PagenationUtils.QueryPagination(__databaseType, fieldList, stringSQL, getKeyNameList(), vals);
        }

        if (__currentPage >= 1) {
            __getTotalPages(__originalSQL);
        }

        SQLProcessor.GetFromSQLCache(stringSQL);
        MYLOGGER.info(stringSQL);

        __statement = __connection.prepareStatement(stringSQL);
        // Returns the next free parameter index, where PagenationUtils places the paging
        // parameters.
        int count = generateConditionalLoadValues(1);

        if (__currentPage > 0) {
            PagenationUtils.setPaginationParameter(__statement, __databaseType, count, __currentPage, __pageLines);
        }

        List<T> res = new ArrayList<>();
        try (ResultSet ret = __statement.executeQuery()) {
            while (ret.next()) {
                res.add(generateBaseFromResultSet(ret));
            }
        }
        closeStatement();

        if (__currentPage == 0) {
            __totalLines = res.size();
        }
        return res;
    }

    public T executeQueryOneRow() throws SQLException {
        return executeQueryOneRow(null);
    }

    /**
     * Runs a dialect-specific query limited to one row; when a row comes back it is left in
     * __current_data as the new baseline and returned as a new bean, otherwise null is returned.
     * Condition values are bound from index 1.
     */
    public T executeQueryOneRow(String additional) throws SQLException {

        checkConnection();

        String stringSQL = generateOneRecordQueryString(additional);
        MYLOGGER.info(stringSQL);

        __statement = __connection.prepareStatement(stringSQL);
        generateConditionalLoadValues(1);

        int count = 0;
        try (ResultSet ret = __statement.executeQuery()) {
            int[] colidx = generateColumnIndexes(ret.getMetaData());
            if (ret.next()) {
                setQueryResult(ret, colidx);
                count++;
            }
        }
        closeStatement();

        if (count > 0) {
            return generateBase();
        }
        return null;
    }

    /**
     * Picks the row-limiting form by database type: 0 and 6 append LIMIT 1, 1 appends LIMIT 0,1, 2
     * wraps the query in a rownum filter, 4 appends FETCH NEXT 1 ROWS ONLY, and any other value
     * uses TOP 1.
     */
    private String generateOneRecordQueryString(String additional) {
        switch (__databaseType) {
            case 0:
            case 6:
                return generateOneRecordPostgreSQL(additional);
            case 1:
                return generateOneRecordMySQL(additional);
            case 2:
                return generateOneRecordOracle(additional);
            case 4:
                return generateOneRecordDerby(additional);
            default:
                return generateOneRecordSQLServer(additional);
        }
    }

    private String generateOneRecordDerby(String additional) {
        StringBuilder sb = new StringBuilder();
        sb.append(generateBasicQueryString(additional));
        sb.append(" FETCH NEXT 1 ROWS ONLY");
        return sb.toString();
    }

    private String generateOneRecordPostgreSQL(String additional) {
        StringBuilder sb = new StringBuilder();
        sb.append(generateBasicQueryString(additional));
        sb.append(" limit 1");
        return sb.toString();
    }

    private String generateOneRecordMySQL(String additional) {
        StringBuilder sb = new StringBuilder();
        sb.append(generateBasicQueryString(additional));
        sb.append(" limit 0,1");
        return sb.toString();
    }

    /**
     * Selects from a subquery that also returns rownum and keeps the row where rownum is 1; the
     * inner WHERE comes from generateCondition, so its parameters are the same as for the plain
     * query.
     */
    private String generateOneRecordOracle(String additional) {
        StringBuilder sb = new StringBuilder();
        String fieldList = generateFieldListForQuery();
        String conditions = generateCondition(additional);
        sb.append("SELECT ");
        sb.append(fieldList);
        sb.append(" FROM ( SELECT rownum,");
        sb.append(fieldList);
        sb.append(" FROM ");
        sb.append(__tableName);
        sb.append(conditions);
        sb.append(" ) WHERE rownum = 1 ");

        return sb.toString();
    }


    private String generateOneRecordSQLServer(String additional) {
        StringBuilder sb = new StringBuilder();
        String fieldList = generateFieldListForQuery();
        String conditions = generateCondition(additional);
        sb.append("SELECT top 1 ");
        sb.append(fieldList);
        sb.append(" FROM ");
        sb.append(__tableName);
        sb.append(conditions);
        return sb.toString();
    }

    /**
     * Builds "SELECT fields FROM table" plus the WHERE text from generateCondition; every caller
     * binds its parameters with generateConditionalLoadValues.
     */
    private String generateBasicQueryString(String additional) {

        String fieldList = generateFieldListForQuery();

        String conditions = generateCondition(additional);

        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ");
        sb.append(fieldList);
        sb.append(" FROM ");
        sb.append(__tableName);
        sb.append(conditions);

        return sb.toString();
    }

    /**
     * Builds the WHERE part from stored conditions and an optional literal clause, and sets
     * __hasCondition__ only when stored conditions exist. The literal clause gets WHERE or AND
     * before it unless it begins with ORDER BY. With a stored condition and additional "status =
     * 1" the result ends in " AND  status = 1"; with "order by id" it ends in "  order by id". The
     * literal clause is never bound, so it must hold no parameter markers.
     */
    private String generateCondition(String additional) {
        __hasCondition__ = false;
        StringBuilder sb = new StringBuilder();
        String condition = generateQueryConditions().trim();
        if (!condition.isEmpty()) {
            __hasCondition__ = true;
            sb.append(" WHERE ");
            sb.append(condition);
        }
        if (additional != null) {
            additional = additional.trim();
        }
        if (additional != null && !additional.isEmpty()) {
            Matcher match = ORDERPATTERN.matcher(additional);
            // Adds a connector unless ORDER BY starts at position 0 of the trimmed clause; an
            // ORDER BY later in the text still gets WHERE or AND.
            if (!match.find() || match.start() != 0) {
                if (condition.isEmpty()) {
                    sb.append(" WHERE ");
                } else {
                    sb.append(" AND ");
                }
            }
            sb.append(" ");
            sb.append(additional);
        }
        return sb.toString();
    }


    public int countRows() throws SQLException {
        return countRows(null);
    }

    /**
     * Counts matching rows with SELECT count(1). Condition parameters are bound only when stored
     * conditions produced text, and the first column of the last row read is returned, or 0 when
     * no row comes back.
     */
    public int countRows(String additional) throws SQLException {
        StringBuilder sb = new StringBuilder();
        sb.append("select count(1) from ");
        sb.append(__tableName);

        String condition = generateCondition(additional);
        sb.append(condition);
        String stringSQL = sb.toString();
        MYLOGGER.info(stringSQL);

        __statement = __connection.prepareStatement(stringSQL);
        if (__hasCondition__) {
            generateConditionalLoadValues(1);
        }

        int result = 0;
        try (ResultSet resultSet = __statement.executeQuery()) {
            while (resultSet.next()) {
                result = resultSet.getInt(1);
            }
        }
        closeStatement();

        return result;
    }


    /**
     * Fetches a one-row first page through conditionalLoad and returns it, or null when nothing
     * matches. The page size and page number stay at 1 on this object afterwards, which affects
     * later conditionalLoad calls.
     */
    public T selectOne() throws SQLException {
        setPageLines(1);
        setCurrentPage(1);
        List<T> ll = conditionalLoad();
        if (ll.size() == 1) {
            return ll.get(0);
        } else {
            return null;
        }
    }

    public boolean isExist() throws SQLException {
        return isExist(null);
    }

    /**
     * Returns whether any row matches the stored conditions and the optional clause.
     * generateCondition runs first only to learn whether parameters exist; generateExistSQL then
     * builds the same WHERE text again for the dialect.
     */
    public boolean isExist(String additional) throws SQLException {
        String condition = generateCondition(additional);

        String stringSQL = generateExistSQL(additional);
        MYLOGGER.info(stringSQL);

        __statement = __connection.prepareStatement(stringSQL);
        if (!condition.isEmpty()) {
            generateConditionalLoadValues(1);
        }

        int result = 0;
        try (ResultSet resultSet = __statement.executeQuery()) {
            if (resultSet.next()) {
                result++;
            }
        }
        closeStatement();

        return result > 0;
    }

    /**
     * Same dialect choice as generateOneRecordQueryString; the forms for 0, 6, 1 and 4 select the
     * literal 1, while 2 and the default select rownum or the first column.
     */
    public String generateExistSQL(String additional) {
        switch (__databaseType) {
            case 0:
            case 6:
                return generateExistSQLPostgreSQL(additional);
            case 1:
                return generateExistSQLMySQL(additional);
            case 2:
                return generateExistSQLOracle(additional);
            case 4:
                return generateExistSQLDerby(additional);
            default:
                return generateExistSQLSQLServer(additional);
        }
    }

    public String generateExistSQLDerby(String additional) {
        StringBuilder sb = new StringBuilder();
        sb.append("select 1 from ");
        sb.append(__tableName);

        String condition = generateCondition(additional);
        sb.append(condition);
        sb.append(" FETCH NEXT 1 ROWS ONLY ");
        return sb.toString();
    }

    public String generateExistSQLPostgreSQL(String additional) {
        StringBuilder sb = new StringBuilder();
        sb.append("select 1 from ");
        sb.append(__tableName);

        String condition = generateCondition(additional);
        sb.append(condition);
        sb.append(" limit 1 ");
        return sb.toString();
    }

    public String generateExistSQLMySQL(String additional) {
        StringBuilder sb = new StringBuilder();
        sb.append("select 1 from ");
        sb.append(__tableName);

        String condition = generateCondition(additional);
        sb.append(condition);
        sb.append(" limit 0,1 ");
        return sb.toString();
    }

    /**
     * Filters on rownum = 1, joined with AND when generateCondition already produced a WHERE, and
     * introducing WHERE otherwise.
     */
    public String generateExistSQLOracle(String additional) {
        StringBuilder sb = new StringBuilder();
        sb.append("select rownum,");
        sb.append(__column_names[0]);
        sb.append(" from ");
        sb.append(__tableName);

        String condition = generateCondition(additional);
        sb.append(condition);
        if (!condition.isEmpty()) {
            sb.append(" and rownum = 1 ");
        } else {
            sb.append(" WHERE rownum = 1 ");
        }
        return sb.toString();
    }

    /**
     * Uses TOP 1 with a NOLOCK table hint placed before the WHERE text.
     */
    public String generateExistSQLSQLServer(String additional) {
        StringBuilder sb = new StringBuilder();
        sb.append("select top 1 ");
        sb.append(__column_names[0]);
        sb.append(" from ");
        sb.append(__tableName);
        sb.append(" (nolock) ");

        String condition = generateCondition(additional);
        sb.append(condition);

        return sb.toString();
    }


    /**
     * Collects condition arguments in exactly the order generateConditionalLoadValues binds them:
     * column conditions by ascending column index, then free-form conditions in insertion order.
     * The paging helpers receive these values with the SQL, and __getTotalPages passes them to its
     * count query builder.
     */
    public Object[] generateConditionValues() {
        List<Object> res = new ArrayList<>();
        for (int i = 0; i < __columnCount; i++) {
            if (__conditions[i] != null) {
                addToConditionArray(res, __conditions[i]);
            }
        }
        for (ConditionDescription c : __otherConditions) {
            addToConditionArray(res, c);
        }
        return res.toArray();
    }

    public void addToConditionArray(List<Object> oo, ConditionDescription c) {
        for (int j = 0; j < c.getParameterNumber(); j++) {
            oo.add(c.getArguments()[j]);
        }
    }


    /**
     * Fills __totalLines and __totalPages for the unpaged SQL. A cached result under the same
     * parameter hash that is at most 60000 ms old is reused; otherwise a count query from
     * PagenationUtils runs with condition parameters from index 1, and the result is cached with
     * the current time. Pages round up: 45 rows at 20 per page give 2 full pages and a remainder
     * of 5, so 3 pages.
     */
    public void __getTotalPages(String original) throws SQLException {
        int hc = getParameterHashCode(original);
        long time0 = System.currentTimeMillis();
        Object[] vals = generateConditionValues();
        QueryPaginationResult qpr = PAGINATIONRESULTS.get(hc);
        if (qpr != null && time0 - qpr.getLastQueryTime() <= 60000L) {
            __totalLines = qpr.getTotalLines();
            int pages = __totalLines / __pageLines;
            if (__totalLines % __pageLines != 0) {
                pages++;
            }
            __totalPages = pages;
        } else {
            String sql = PagenationUtils.generateTotalPagesSQL(original, __databaseType, vals);
            MYLOGGER.info(sql);
            __statement = __connection.prepareStatement(sql);

            generateConditionalLoadValues(1);
            int result = 0;
            try (ResultSet resultSet = __statement.executeQuery()) {
                while (resultSet.next()) {
                    result = resultSet.getInt(1);
                }
            }
            closeStatement();

            __totalLines = result;

            int pages = result / __pageLines;
            if (result % __pageLines != 0) {
                pages++;
            }
            __totalPages = pages;
            qpr = new QueryPaginationResult();
            qpr.setHashCode(hc);
            qpr.setTotalLines(__totalLines);
            qpr.setTotalPages(__totalPages);
            qpr.setLastQueryTime(System.currentTimeMillis());
            PAGINATIONRESULTS.put(hc, qpr);

        }
    }

    /**
     * Deletes the rows matching the stored conditions and returns the count. With no stored
     * conditions it returns 0 without running anything, so it never issues a DELETE without a
     * WHERE clause. Afterwards the modified flags are cleared and the current data becomes the
     * baseline.
     */
    public int conditionalDelete() throws SQLException {

        checkConnection();

        String conditions = generateQueryConditions();

        if (conditions == null || conditions.trim().length() == 0) {
            return 0;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("DELETE FROM ");
        sb.append(__tableName);
        sb.append(" WHERE ");
        sb.append(conditions);

        String sqlString = sb.toString();

        MYLOGGER.info(sqlString);

        __statement = __connection.prepareStatement(sqlString);

        generateConditionalLoadValues(1);

        int ret = __statement.executeUpdate();
        closeStatement();

        clearModifiedFlags();
        MYLOGGER.info(String.format("[%2$s] delete success. Return Value is : [%1$d]", ret, get__TableName()));

        return ret;
    }


    /**
     * Deletes the row identified by the primary key. A bean set through setOriginalBean is copied
     * in first when no setter has run. checkKeyValueForUpdate makes sure every key has a baseline
     * value, and delete(String) binds those baseline values because it receives the generated key
     * condition.
     */
    public int delete() throws SQLException {
        if (!isHasEverSetData() && __originalBean != null) {
            setDataFromBase(__originalBean);
        }

        checkKeyValueForUpdate();

        checkConnection();

        String keystring = generateKeyConditionString();

        return delete(keystring);
    }

    /**
     * Runs DELETE with the given literal condition, or with no WHERE at all when it is null or
     * blank, which removes every row. Parameters are bound only when the text equals the generated
     * key condition, so any other condition must contain no markers.
     */
    public int delete(String condition) throws SQLException {

        checkConnection();

        String keystring = generateKeyConditionString();

        StringBuilder sb = new StringBuilder();
        sb.append("DELETE FROM ");
        sb.append(__tableName);

        if (condition != null && !condition.trim().isEmpty()) {
            sb.append(" WHERE ");
            sb.append(condition);
        }

        String sqlString = sb.toString();

        MYLOGGER.info(sqlString);

        __statement = __connection.prepareStatement(sqlString);

        if (keystring.equals(condition)) {
            generateKeyValueForUpdate(1);
        }

        int ret = __statement.executeUpdate();
        closeStatement();

        clearModifiedFlags();
        MYLOGGER.info(String.format("[%2$s] delete success. Return Value is : [%1$d]", ret, get__TableName()));
        return ret;
    }


    /**
     * Uses the first key column as the match column.
     */
    public int saveOrUpdate(T c) throws Exception {
        return saveOrUpdate(c, getKeyColumnName());
    }

    /**
     * Returns whether name matches any key column under GenericBase.compareColumnName; false when
     * no key is defined.
     */
    public boolean isKeyColumnName(String name) {
        if (__key_columns == null) {
            return false;
        }
        if (__key_columns.length == 0) {
            return false;
        }
        for (int ii = 0; ii < __key_columns.length; ii++) {
            String columnName = __column_names[__key_columns[ii]];
            if (GenericBase.compareColumnName(name, columnName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Position of the first key column, or -1 when no key is defined.
     */
    public int getKeyColumnIndex() {
        if (__key_columns == null) {
            return -1;
        }
        if (__key_columns.length == 0) {
            return -1;
        }

        return __key_columns[0];
    }

    /**
     * Inserts the bean or updates a matching row. columnNames lists bean properties whose getters
     * supply equality conditions; each non-null value becomes a condition, and those conditions
     * stay on this object. If a listed name is a key column, the last non-null key value goes into
     * the first key position and the row is read with load(); otherwise selectOne searches by the
     * conditions. A found row is updated from c through update(c, bean); when none is found, or no
     * listed value was non-null, c is inserted and its values copied back. With no names, the
     * bean's own key decides.
     */
    public int saveOrUpdate(T c, String columnNames) throws Exception {

        columnNames = CommonUtils.TrimAll(columnNames);

        int foundNum = 0;
        boolean isKeyProvided = false;
        boolean hasKey = false;
        Object keyValue = null;
        if (!CommonUtils.isNullOrEmpty(columnNames)) {
            Object val;
            Method mi;
            Class clz = c.getClass();
            int idx = columnNames.indexOf(',');
            if (idx == -1) {
                // A single name without a comma is handled without splitting.
                if (isKeyColumnName(columnNames)) {
                    isKeyProvided = true;
                    hasKey = true;
                }
                // getMethod throws NoSuchMethodException for a property without a public getter,
                // and that exception reaches the caller.
                mi = clz.getMethod("get" + CommonUtils.formatBeanName(columnNames));
                if (mi == null) {
                    return 0;
                }
                val = mi.invoke(c);
                if (val != null) {
                    foundNum++;
                    if (isKeyProvided) {
                        keyValue = val;
                    }

                    addCondition(columnNames, "=", val);
                }
            } else {
                // isKeyProvided is reset for each name so only a key name's value is kept as
                // keyValue, while hasKey stays true once any key name appears.
                String[] names = columnNames.split(",");
                for (String n : names) {
                    isKeyProvided = false;
                    n = CommonUtils.TrimAll(n);
                    if (!CommonUtils.isNullOrEmpty(n)) {
                        if (isKeyColumnName(n)) {
                            isKeyProvided = true;
                            hasKey = true;
                        }

                        mi = clz.getMethod("get" + CommonUtils.formatBeanName(n));
                        if (mi == null) {
                            return 0;
                        }
                        val = mi.invoke(c);
                        if (val != null) {
                            foundNum++;
                            if (isKeyProvided) {
                                keyValue = val;
                            }

                            addCondition(n, "=", val);
                        }
                    }
                }
            }

            if (foundNum > 0) {
                T bean = null;
                if (hasKey) {
                    // The found key value goes into the first key column only; load() then
                    // requires every key column to be set.
                    __current_data[getKeyColumnIndex()] = keyValue;
                    if (load()) {
                        bean = generateBase();
                    }
                } else {
                    bean = selectOne();
                }
                if (bean == null) {
                    // Clearing drops any values left by the lookup so only c's values are
                    // inserted; setDataToBase then copies the resulting values, such as generated
                    // keys, back into c.
                    clearCurrentData();
                    setDataFromBase(c);
                    int res = save();
                    setDataToBase(c);
                    return res;
                } else {
                    return update(c, bean);
                }
            } else {
                clearCurrentData();
                setDataFromBase(c);
                int res = save();
                setDataToBase(c);
                return res;
            }
        } else {
            // No names given: the bean is copied in to test its key; with a null key it is
            // inserted, otherwise the row is loaded by key as the baseline, the bean copied over
            // it, and only the differing columns updated.
            setDataFromBase(c);
            if (isThisKeyNull()) {
                clearCurrentData();
                setDataFromBase(c);
                int res = save();
                setDataToBase(c);
                return res;
            }
            load();
            setDataFromBase(c);
            return update();
        }
    }

    /**
     * Updates the row of o with the values of c: o is copied in and made the baseline, then c is
     * applied so only columns where c differs from o are flagged and written, and the key is bound
     * from o's values.
     */
    public int update(T c, T o) throws SQLException {
        clearCurrentData();
        setDataFromBase(o);
        backup();
        clearModifiedFlags();
        setFromBase(c);
        return update();
    }

    public void setFromBase(T c) {
        setDataFromBase(c);
    }

    /**
     * Name of the first key column; at least one key must be defined.
     */
    public String getKeyColumnName() {
        return __column_names[__key_columns[0]];
    }

    /**
     * Writes modified non-key columns and column expressions to the row whose key equals the
     * baseline key values. When no setter has run and an original bean exists, that bean is copied
     * in; if nothing was loaded yet, the row is loaded by key and the bean copied again, so the
     * flags reflect real differences from the database. Returns 0 without SQL when nothing
     * changed. SET parameters are bound first, then the key parameters from __backup_data;
     * afterwards the current data becomes the new baseline.
     */
    public int update() throws SQLException {

        if (!isHasEverSetData() && __originalBean != null) {
            setDataFromBase(__originalBean);
            //load original bean data in order to check modified
            if (!isHasEverLoadData()) {
                if (load()){
                    setDataFromBase(__originalBean);
                }
            }
        }

        checkKeyValueForUpdate();

        if (!isThisObjectModified() && !hasUpdateExpression()) {
            MYLOGGER.info("The object has no any changes.");
            return 0;
        }

        checkConnection();

        String fieldList = generateUpdateSetList();

        String keystring = generateKeyConditionString();

        StringBuilder sb = new StringBuilder();
        sb.append("UPDATE ");
        sb.append(__tableName);
        sb.append(" SET ");
        sb.append(fieldList);
        sb.append(" WHERE ");
        sb.append(keystring);

        String sqlString = sb.toString();

        MYLOGGER.info(sqlString);

        __statement = __connection.prepareStatement(sqlString);

        int count = generateValueSetForUpdate(1);
        // Captured here because clearModifiedFlags below erases the flags it reads.
        columnChanged = getColumnChangedData();

        generateKeyValueForUpdate(count);

        int ret = __statement.executeUpdate();
        closeStatement();

        clearModifiedFlags();
        __changedCount++;

        MYLOGGER.info(String.format("[%2$s] update success. Return Value is : [%1$d]", ret, get__TableName()));
        return ret;
    }


    /**
     * Like update, but the WHERE clause comes from the stored conditions instead of the key; it
     * returns 0 without SQL when nothing changed or no condition is stored. SET parameters are
     * bound first, and condition parameters continue from the index that returns.
     */
    public int conditionalUpdate() throws SQLException {

        if (!isThisObjectModified() && !hasUpdateExpression()) {
            MYLOGGER.info("The object has no any changes.");
            return 0;
        }

        checkConnection();

        String fieldList = generateUpdateSetList();

        String keystring = generateQueryConditions();

        if (keystring == null || keystring.trim().isEmpty()) {
            MYLOGGER.info("There are no any search condition defined .");
            return 0;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("UPDATE ");
        sb.append(__tableName);
        sb.append(" SET ");
        sb.append(fieldList);
        sb.append(" WHERE ");
        sb.append(keystring);

        String sqlString = sb.toString();

        MYLOGGER.info(sqlString);

        __statement = __connection.prepareStatement(sqlString);

        int count = generateValueSetForUpdate(1);

        generateConditionalLoadValues(count);

        int ret = __statement.executeUpdate();
        closeStatement();

        clearModifiedFlags();
        __changedCount++;

        MYLOGGER.info(String.format("[%2$s] update success. Return Value is : [%1$d]", ret, get__TableName()));
        return ret;
    }

    /**
     * Inserts bean alone; clearing first keeps values of an earlier row out of the insert.
     */
    public int save(T bean) throws SQLException {
        clearCurrentData();
        setDataFromBase(bean);
        return save();
    }

    /**
     * Inserts the current data, copying in the original bean when no setter has run, and asks for
     * generated keys.
     */
    public int save() throws SQLException {
        if (!isHasEverSetData() && __originalBean != null) {
            setDataFromBase(__originalBean);
        }
        return save(true);
    }

    /**
     * Inserts one row from __current_data. Columns whose value is null are left out of the INSERT,
     * so database defaults apply; the value list is built before the field list because building
     * it clears those insert flags, and the flags are restored once parameters are bound. When
     * keys are requested, no UUID was generated and a serial column exists, the returned keys are
     * written into __current_data. Afterwards the current data is the new baseline.
     */
    public int save(boolean ____getKeys) throws SQLException {

        checkConnection();

        backupInsertFlags();

        // A generated UUID key is already in __current_data, so there is no database key to fetch.
        if (generateUUIDKey()) {
            ____getKeys = false;
        }

        String valueList = generateValueListForInsert();

        String fieldList = generateFieldListForInsert();

        StringBuilder sb = new StringBuilder();
        sb.append("INSERT INTO ");
        sb.append(__tableName);
        sb.append(" ( ");
        sb.append(fieldList);
        sb.append(" ) ");
        sb.append(" VALUES ");
        sb.append(" ( ");
        sb.append(valueList);
        sb.append(" ) ");

        String sqlString = sb.toString();
        MYLOGGER.info(sqlString);
        MYLOGGER.info(toString());

        if (____getKeys && __serial_column != -1) {
            __statement = __connection.prepareStatement(sqlString, Statement.RETURN_GENERATED_KEYS);
        } else {
            __statement = __connection.prepareStatement(sqlString);
        }

        generateValueSetForInsert(1);
        restoreInsertFlags();
        int ret = __statement.executeUpdate();

        if (____getKeys && __serial_column != -1) {
            resetSelectFlags();
            try (ResultSet results = __statement.getGeneratedKeys()) {
                while (results.next()) {
                    setGeneratedKey(results);
                }
            }
        }
        closeStatement();

        __changedCount++;

        MYLOGGER.info(String.format("[%2$s] inserted success. Return Value is : [%1$d]", ret, get__TableName()));

        clearModifiedFlags();

        return ret;
    }


    /**
     * Batch insert that asks for generated keys with isInsertAll off; types 0, 1 and 6 turn the
     * multi-row form on anyway.
     */
    public int save(List<T> beans) throws SQLException {
        return save(beans, true, false);
    }

    /**
     * Batch insert with the multi-row VALUES form.
     */
    public int save(List<T> beans, boolean getKeys) throws SQLException {
        return save(beans, getKeys, true);
    }

    /**
     * Inserts every bean in one batch. With isInsertAll, the statement repeats the placeholder row
     * once per bean, numbers parameters straight through and adds a single batch entry; otherwise
     * one row template is bound and added once per bean. Types 0, 1 and 6 always use the multi-row
     * form and fetch generated keys, which are copied into the beans in list order. Returns the
     * sum of the batch update counts; an empty list returns 0 before anything is prepared.
     */
    public int save(List<T> beans, boolean getKeys, boolean isInsertAll) throws SQLException {

        checkConnection();

        int num = 0;

        int dataLen = beans.size();

        if (beans.isEmpty()) {
            return 0;
        }

        backupInsertFlags();

        Object[][] dataArray = genrerateDataArrayFromBase(beans);
        switch (__databaseType) {
            case 0:
            case 1:
            case 6:
                isInsertAll = true;
                getKeys = true;
                break;
            default:
        }
        String valueList;
        if (isInsertAll) {
            valueList = generateValueListForInsertAll();
        } else {
            // For fewer than 100 beans, columns that are null in every bean are left out of the
            // insert; larger lists keep every insert column.
            if (beans.size() < 100) {
                valueList = generateValueListForInsert(dataArray);
            } else {
                valueList = generateValueListForInsertAll();
            }
        }

        // Counted after the value list so it reflects dropped columns; the multi-row parameter
        // numbering depends on it.
        int numFields = countInsertFields();

        String fieldList = generateFieldListForInsert();

        StringBuilder sb = new StringBuilder();
        sb.append("INSERT INTO ");
        sb.append(__tableName);
        sb.append(" ( ");
        sb.append(fieldList);
        sb.append(" ) ");
        sb.append(" VALUES ");

        if (isInsertAll) {
            for (int i = 0; i < dataLen; i++) {
                if (i > 0) {
                    sb.append(",");
                }
                sb.append(" ( ");
                sb.append(valueList);
                sb.append(" ) ");
            }
        } else {
            sb.append(" ( ");
            sb.append(valueList);
            sb.append(" ) ");
        }

        String sqlString = sb.toString();
        MYLOGGER.info(sqlString);

        if (getKeys) {
            __statement = __connection.prepareStatement(sqlString, Statement.RETURN_GENERATED_KEYS);
        } else {
            __statement = __connection.prepareStatement(sqlString);
        }

        // __current_data is pointed at each bean's buffer in turn so generateValueSetForInsert
        // reads it, and the original array is put back after binding.
        Object[] backup_current_data = __current_data;

        int ii;
        if (isInsertAll) {
            // Parameter numbering across rows: with 3 beans and 4 insert fields, the rows bind
            // 1-4, 5-8 and 9-12.
            num = 1;
            for (ii = 0; ii < dataLen; ii++) {
                __current_data = dataArray[ii];
                if (generateUUIDKey()) {
                    getKeys = false;
                }
                generateValueSetForInsert(num);
                num += numFields;
            }
            __statement.addBatch();
        } else {
            for (ii = 0; ii < dataLen; ii++) {
                __current_data = dataArray[ii];
                if (generateUUIDKey()) {
                    getKeys = false;
                }
                generateValueSetForInsert(1);
                __statement.addBatch();
            }
        }


        __current_data = backup_current_data;

        int[] ret;
        try {
            ret = __statement.executeBatch();
        } catch (SQLException e) {
            restoreInsertFlags();
            closeStatement();
            throw e;
        }

        if (getKeys) {
            resetSelectFlags();
            int count = 0;
            try (ResultSet results = __statement.getGeneratedKeys()) {
                while (results.next()) {
                    setQueryResultToBase(beans.get(count++), results);
                }
            }
        }

        restoreInsertFlags();
        closeStatement();
        int successed = 0;
        if (ret != null) {
            for (int i = 0; i < ret.length; i++) {
                successed += ret[i];
            }
        }

        MYLOGGER.info(String.format("[%2$s] batch inserted success. Return Value is : [%1$d]", successed, get__TableName()));
        clearModifiedFlags();
        return successed;
    }


    /**
     * Updates the row keyed by b's key: returns 0 when any key value is null or no row exists,
     * otherwise loads the row as baseline, applies b and writes only the differing columns.
     */
    public int update(T b) throws SQLException {

        setDataFromBase(b);
        if (isThisKeyNull()) {
            return 0;
        }
        if (load()) {
            setDataFromBase(b);
            return update();
        } else {
            return 0;
        }
    }

    /**
     * Number of insert-flagged columns, which is the number of parameters one row binds.
     */
    public int countInsertFields() {
        int count = 0;
        for (int i = 0; i < __columnCount; i++) {
            if (__insert_flags[i]) {
                count++;
            }
        }
        return count;
    }

    /**
     * Clears every modified flag and then takes a new baseline, so later setters compare against
     * the current values.
     */
    public void clearModifiedFlags() {
        for (int i = 0; i < __columnCount; i++) {
            __modified_flags[i] = false;
        }
        backup();
    }

    /**
     * Starts change tracking from the current values.
     */
    public void beginModify() {
        clearModifiedFlags();
    }

    /**
     * Describes each modified column as its name, optional caption, old value and new value, with
     * entries separated by " || ".
     */
    public String getObjectChangedInformation() {

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < __columnCount; i++) {
            if (__modified_flags[i]) {

                sb.append(__column_names[i]);
                if (__column_captions[i] != null && __column_captions[i].length() > 0) {
                    sb.append("(");
                    sb.append(__column_captions[i]);
                    sb.append(")");
                }
                sb.append(" Changed，from: ");
                sb.append(__backup_data[i]);
                sb.append(" >>>：");
                sb.append(__current_data[i]);
                sb.append(" || ");
            }
        }
        return sb.toString();
    }

    /**
     * Builds one entry per modified column with its baseline and current values; it only sees
     * changes before the flags are cleared.
     */
    public List<ColumnChangedData> getColumnChangedData() {
        List<ColumnChangedData> res = new ArrayList<>();
        for (int i = 0; i < __columnCount; i++) {
            if (__modified_flags[i]) {
                ColumnChangedData ccd = new ColumnChangedData();
                ccd.setColumnName(__column_names[i]);
                if (__column_captions[i] != null && __column_captions[i].length() > 0) {
                    ccd.setCaption(__column_captions[i]);
                }
                ccd.setOriginal(__backup_data[i]);
                ccd.setValue(__current_data[i]);
                res.add(ccd);
            }
        }
        return res;
    }

    /**
     * True when any column has a SQL expression; update and conditionalUpdate then run even when
     * no value was modified.
     */
    public boolean hasUpdateExpression() {
        for (int i = 0; i < __columnCount; i++) {
            if (__dataExpressions[i] != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false for an unknown column as well as for an unchanged one.
     */
    public boolean isColumnChanged(String columnName) {
        int idx = getColumnIndex(columnName);
        if (idx == -1) {
            return false;
        }
        return __modified_flags[idx];
    }

    /**
     * Returns null for unknown or unmodified columns; unlike the list form, no caption is set and
     * the name is the one passed in.
     */
    public ColumnChangedData getColumnChangedData(String columnName) {
        int idx = getColumnIndex(columnName);
        if (idx == -1) {
            return null;
        }
        if (!__modified_flags[idx]) {
            return null;
        }
        ColumnChangedData ccd = new ColumnChangedData();
        ccd.setColumnName(columnName);
        ccd.setOriginal(__backup_data[idx]);
        ccd.setValue(__current_data[idx]);
        return ccd;
    }

    /**
     * True when any column is flagged modified.
     */
    public boolean isThisObjectModified() {
        for (int i = 0; i < __columnCount; i++) {
            if (__modified_flags[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Closes and forgets the current statement; a statement must be open when it is called.
     */
    protected void closeStatement() throws SQLException {
        __statement.close();
        __statement = null;
    }

    /**
     * Resolves the table name through CommonUtils once per object, before any SQL is built, then
     * requires a connection.
     */
    protected void checkConnection() throws SQLException {
        if (!__tableNameProcessed__) {
            __tableName = CommonUtils.getTableName(__tableName);
            __tableNameProcessed__ = true;
        }

        if (__connection == null) {
            throw new SQLException("There are no connection set up, do you forget to set connection.");
        }
    }

    /**
     * Linear scan of the key positions; false when no key is defined.
     */
    public boolean isKeyColumn(int ii) {
        if (__key_columns == null) {
            return false;
        }
        if (__key_columns.length == 0) {
            return false;
        }
        for (int i = 0; i < __key_columns.length; i++) {
            if (ii == __key_columns[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the SET list in column order: a column with a SQL expression is written with that
     * expression and binds nothing, and a modified non-key column gets its placeholder. With type
     * 1 the names are quoted in backticks. For example, a modified name column followed by an
     * expression "count + 1" on count gives "name = ?,count = count + 1". The placeholders appear
     * in the order generateValueSetForUpdate binds them.
     */
    public String generateUpdateSetList() {

        StringBuilder sb = new StringBuilder();

        int count = 0;
        for (int i = 0; i < __columnCount; i++) {
            if (__dataExpressions[i] != null) {
                if (count > 0) {
                    sb.append(",");
                }
                if (__databaseType == 1) {
                    sb.append('`');
                }
                sb.append(__column_names[i]);
                if (__databaseType == 1) {
                    sb.append('`');
                }
                sb.append(" = ");
                sb.append(__dataExpressions[i]);
                count++;
            } else if (__modified_flags[i] && !isKeyColumn(i)) {
                if (count > 0) {
                    sb.append(",");
                }
                if (__databaseType == 1) {
                    sb.append('`');
                }
                sb.append(__column_names[i]);
                if (__databaseType == 1) {
                    sb.append('`');
                }
                sb.append(" = ");
                sb.append(__dbDataTypeNames[i] == null ? "?" : __dbDataTypeNames[i]);
                count++;
            }
        }

        return sb.toString();
    }

    /**
     * Comma-separated key column names, unquoted, passed to the paging helper.
     */
    public String getKeyNameList() {
        StringBuilder sb = new StringBuilder();
        int count = 0;
        for (int i = 0; i < __key_columns.length; i++) {
            if (count > 0) {
                sb.append(",");
            }
            sb.append(__column_names[__key_columns[i]]);
            count++;
        }
        return sb.toString();
    }

    /**
     * Binds each modified non-key column's current value from index count, logs the change, counts
     * it in __changedCount, appends the change text to the table log, and returns the next free
     * index.
     */
    public int generateValueSetForUpdate(int count) throws SQLException {
        // set update values
        for (int i = 0; i < __columnCount; i++) {
            if (__modified_flags[i] && !isKeyColumn(i)) {

                MYLOGGER.info(String.format("%1$s(%4$s) Changed, [%2$s] -----> [%3$s]", __column_names[i], __backup_data[i], __current_data[i],
                        __column_captions[i] == null ? "" : __column_captions[i]));
                __changedCount++;

                count = setStatementData(count, __current_data[i]);
            }
        }
        __tableLog.append(getObjectChangedInformation());
        return count;
    }

    /**
     * Marks every column for selection.
     */
    public void resetSelectFlags() {
        for (int i = 0; i < __columnCount; i++) {
            __select_flags[i] = true;
        }
    }


    /**
     * Copies each bean into its own row buffer through setBaseToBuffer, keeping list order.
     */
    public Object[][] genrerateDataArrayFromBase(List<T> ll) {

        Object[][] dataArray = new Object[ll.size()][__columnCount];

        for (int i = 0; i < ll.size(); i++) {
            setBaseToBuffer(ll.get(i), dataArray[i]);
        }
        return dataArray;
    }

    /**
     * Binds the current values of all insert-flagged columns in column order from index count and
     * returns the next free index.
     */
    public int generateValueSetForInsert(int count) throws SQLException {
        // generate insert values
        for (int i = 0; i < __columnCount; i++) {
            if (__insert_flags[i]) {
                count = setStatementData(count, __current_data[i]);
            }
        }
        return count;
    }

    /**
     * An Object[] value is serialised by CommonUtils.convertToBytes and bound as a binary stream;
     * any other value, including null, goes through setObject. Returns the next parameter index.
     */
    public int setStatementData(int count, Object val) throws SQLException {
        if (val != null && val instanceof Object[]) {
            byte[] __data = CommonUtils.convertToBytes((Object[]) val);
            ByteArrayInputStream bais = new ByteArrayInputStream(__data);
            __statement.setBinaryStream(count++, bais);
        } else {
            __statement.setObject(count++, val);
        }
        return count;
    }

    /**
     * Hashes the SQL text and each condition's argument values with the usual 31 multiplier, in
     * the order they are bound, to key the shared page-count cache. The same SQL with equal
     * arguments gets the same key; a null SQL contributes 0.
     */
    public int getParameterHashCode(String s) {
        int res = s != null ? s.hashCode() : 0;
        for (int i = 0; i < __columnCount; i++) {
            if (__conditions[i] != null) {
                res = 31 * res + getConditionHashCode(__conditions[i]);
            }
        }
        for (ConditionDescription c : __otherConditions) {
            res = 31 * res + getConditionHashCode(c);
        }
        return res;
    }

    /**
     * Combines the argument hashes in order; Objects.hashCode gives 0 for a null argument, and a
     * condition without arguments hashes to 0.
     */
    public int getConditionHashCode(ConditionDescription c) {
        int res = 0;
        for (int j = 0; j < c.getParameterNumber(); j++) {
            res = 31 * res + Objects.hashCode(c.getArguments()[j]);
        }
        return res;
    }

    /**
     * Binds column conditions in column order, then free-form conditions in insertion order, from
     * index count, and returns the next free index. This order must match generateQueryConditions,
     * which writes the markers.
     */
    public int generateConditionalLoadValues(int count) throws SQLException {

        for (int i = 0; i < __columnCount; i++) {
            if (__conditions[i] != null) {
                count = setStatementValues(__statement, count, __conditions[i]);
            }
        }

        for (ConditionDescription c : __otherConditions) {
            count = setStatementValues(__statement, count, c);
        }
        return count;
    }

    /**
     * Binds each argument with the setter for its Java type and logs it with its index;
     * java.util.Date values are bound as Timestamp so the time of day is kept, and any other type
     * goes through setObject.
     */
    public int setStatementValues(PreparedStatement statement, int count, ConditionDescription c) throws SQLException {
        for (int j = 0; j < c.getParameterNumber(); j++) {
            Object val = c.getArguments()[j];

            if (BaseHelpUtils.isNullOrEmpty(c.getColumnName())) {
                MYLOGGER.info(String.format("No.%1$d == %2$s", count, GenericBase.toStringValue(val)));
            } else {
                MYLOGGER.info(String.format("No.%3$d %1$s == %2$s", c.getColumnName(), GenericBase.toStringValue(val), count));
            }

            if (val instanceof String) {
                statement.setString(count++, (String) val);
            } else if (val instanceof Integer) {
                statement.setInt(count++, (Integer) val);
            } else if (val instanceof Long) {
                statement.setLong(count++, (Long) val);
            } else if (val instanceof Short) {
                statement.setShort(count++, (Short) val);
            } else if (val instanceof Double) {
                statement.setDouble(count++, (Double) val);
            } else if (val instanceof Float) {
                statement.setFloat(count++, (Float) val);
            } else if (val instanceof Date) {
                statement.setObject(count++, generateTimestampFromDate((Date) val));
            } else {
                statement.setObject(count++, val);
            }
        }
        return count;
    }

    /**
     * Joins column conditions in column order; each condition after the first is preceded by its
     * own relation, so the first condition's relation is never written. When free-form conditions
     * follow, the column part is bracketed so an OR among them cannot split it. For example a = ?
     * AND b = ? followed by an OR condition (x > ?) gives text of the form "(a = ? AND b = ?) OR
     * (x > ?)".
     */
    public String generateQueryConditions() {
        StringBuilder sb = new StringBuilder();
        int count = 0;

        for (int i = 0; i < __columnCount; i++) {
            if (__conditions[i] != null) {
                if (count > 0) {
                    sb.append(__conditions[i].getRelation());
                }
                sb.append(__conditions[i].generateConditionString(getDatabaseType()));
                count++;
            }
        }

        if (!__otherConditions.isEmpty() && count > 0) {
            sb.append(')');
            sb.insert(0, '(');
        }

        for (ConditionDescription c : __otherConditions) {
            if (count > 0) {
                sb.append(c.getRelation());
            }
            sb.append(c.generateConditionString(getDatabaseType()));
            count++;
        }
        return sb.toString();
    }

    /**
     * Insert column list in column order, backtick-quoted for type 1; it must be built after any
     * value-list method that clears insert flags, or fields and values would not line up.
     */
    public String generateFieldListForInsert() {

        StringBuilder sb = new StringBuilder();

        int count = 0;
        for (int i = 0; i < __columnCount; i++) {
            if (__insert_flags[i]) {
                if (count > 0) {
                    sb.append(",");
                }
                if (__databaseType == 1) {
                    sb.append('`');
                }
                sb.append(__column_names[i]);
                if (__databaseType == 1) {
                    sb.append('`');
                }
                count++;
            }
        }
        return sb.toString();
    }

    /**
     * Placeholder row for every insert-flagged column without dropping nulls, so each batch row
     * binds all flagged columns.
     */
    public String generateValueListForInsertAll() {

        StringBuilder sb = new StringBuilder();

        int count = 0;
        for (int i = 0; i < __columnCount; i++) {
            if (__insert_flags[i]) {
                if (count > 0) {
                    sb.append(",");
                }
                sb.append(__dbDataTypeNames[i] == null ? "?" : __dbDataTypeNames[i]);
                count++;
            }
        }

        return sb.toString();
    }

    /**
     * Placeholder row for one insert; a null current value clears that column's insert flag so
     * neither its name nor a value is sent. save backs up and restores the flags around this.
     */
    public String generateValueListForInsert() {

        StringBuilder sb = new StringBuilder();

        int count = 0;
        for (int i = 0; i < __columnCount; i++) {
            if (__insert_flags[i]) {
                if (__current_data[i] == null) {
                    __insert_flags[i] = false;
                } else {
                    if (count > 0) {
                        sb.append(",");
                    }
                    sb.append(__dbDataTypeNames[i] == null ? "?" : __dbDataTypeNames[i]);
                    count++;
                }
            }
        }

        return sb.toString();
    }

    /**
     * Runs a query for the bean's select fields, condition text and order, returning rows as maps
     * keyed by Java-style column names. The condition text is parsed by SQLProcessor and rebuilt
     * by ConditionExpression with ':' parameters collected in p; stored column conditions are
     * appended after AND or WHERE. When every select field is a known column,
     * CommonUtils.preprocessSQL rewrites the SQL and its parameters are bound first, followed by
     * the column conditions; otherwise the SQL and the map go to CommonUtils.executeQuery.
     */
    public List<Map<String, Object>> selectOData(T bean) throws Exception {
        String selectFields = bean.getSelectFields();
        String conditions = bean.getConditions();
        boolean found = false;
        boolean isSinglTableSelect = true;
        if (BaseHelpUtils.isNullOrEmpty(selectFields)) {
            selectFields = generateFieldListForQuery();
        } else {
            isSinglTableSelect = setSelectColumnNames(selectFields);
        }

        StringBuilder sb = new StringBuilder();
        sb.append("select ");
        sb.append(selectFields);
        sb.append(" from ");
        sb.append(__tableName);
        if (!BaseHelpUtils.isNullOrEmpty(____alias)) {
            sb.append(" ");
            sb.append(____alias);
        }


        Map<String, Object> p = new HashMap<>();
        if (!BaseHelpUtils.isNullOrEmpty(conditions)) {
            List<QueryCondition> qcs = SQLProcessor.findAllExpression(conditions);
            // Only the first expression found in the condition text is used.
            QueryCondition qc = qcs.get(0);
            ConditionExpression.rebuildExpression(qc, p, ':');
            sb.append(" where ");
            sb.append(qc.getReplacement());
            found = true;
        }
        QueryArgument qa = null;
        if (isSinglTableSelect) {
            qa = CommonUtils.preprocessSQL(sb.toString(), p);
            sb = new StringBuilder(qa.getSql());
        }

        String c = generateQueryConditions();
        if (!BaseHelpUtils.isNullOrEmpty(c)) {
            if (found) {
                sb.append(" and ");
            } else {
                sb.append(" where ");
            }

            sb.append(c);

            // Bean values are added to the parameter map only when column conditions exist; on the
            // single-table path the column conditions are bound positionally instead.
            p.putAll(bean.toMap());
        }

        if (!BaseHelpUtils.isNullOrEmpty(bean.getOrderBy__())) {
            sb.append(" order by ");
            sb.append(bean.getOrderBy__());
        }

        String sql = sb.toString();
        MYLOGGER.debug(sql);
        if (isSinglTableSelect) {
            __statement = __connection.prepareStatement(sql);

            // Column conditions are bound starting at the index setPreparedParameters returns,
            // after the preprocessed parameters.
            generateConditionalLoadValues(CommonUtils.setPreparedParameters(__statement, 1, qa));

            List<Map<String, Object>> res = new ArrayList<>();
            try (ResultSet ret = __statement.executeQuery()) {
                ResultSetMetaData rsmd = ret.getMetaData();
                int length = rsmd.getColumnCount();
                String[] fieldNames = new String[length];
                Object[] __data = new Object[length];
                for (int ii = 0; ii < length; ii++) {
                    // Column names are converted to Java names once per query and reused as map
                    // keys for every row.
                    fieldNames[ii] = CommonUtils.formatJavaName(rsmd.getColumnName(ii + 1));
                }
                while (ret.next()) {
                    // The buffer is refilled for each row, and each row gets a new map, so rows do
                    // not share entries.
                    CommonUtils.setQueryResultToBuffer(ret, rsmd, length, __data);
                    Map<String, Object> m = new HashMap<>();
                    for (int ii = 0; ii < length; ii++) {
                        m.put(fieldNames[ii], __data[ii]);
                    }
                    res.add(m);
                }
            }
            closeStatement();

            if (__currentPage == 0) {
                __totalLines = res.size();
            }
            return res;
        } else {
            return CommonUtils.executeQuery(sql, p);
        }
    }

    /**
     * Batch placeholder row that drops a column only when it is null in every bean, so one
     * template serves all rows; a column null in 2 of 3 beans stays, and those beans bind null.
     */
    public String generateValueListForInsert(Object[][] dataArray) {

        StringBuilder sb = new StringBuilder();

        int count = 0;
        for (int i = 0; i < __columnCount; i++) {
            if (__insert_flags[i]) {
                boolean found = false;
                for (Object[] dataArray1 : dataArray) {
                    if (dataArray1[i] != null) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    __insert_flags[i] = false;
                } else {
                    if (count > 0) {
                        sb.append(",");
                    }
                    sb.append(__dbDataTypeNames[i] == null ? "?" : __dbDataTypeNames[i]);
                    count++;
                }
            }
        }

        return sb.toString();
    }

    /**
     * Selected columns in column order, backtick-quoted for type 1.
     */
    public String generateFieldListForQuery() {

        StringBuilder sb = new StringBuilder();

        int count = 0;
        for (int i = 0; i < __columnCount; i++) {
            if (__select_flags[i]) {
                if (count > 0) {
                    sb.append(",");
                }
                if (__databaseType == 1) {
                    sb.append('`');
                }
                sb.append(__column_names[i]);
                if (__databaseType == 1) {
                    sb.append('`');
                }
                count++;
            }
        }
        return sb.toString();
    }

    /**
     * Builds "key = ?" for each key column joined with AND, in key order, which is also the order
     * key values are bound; throws when no key is defined. With type 1 and keys id and code it
     * yields "`id` = ? AND `code` = ?".
     */
    public String generateKeyConditionString() throws SQLException {

        if (__key_columns == null) {
            throw new SQLException("There is not primary key defined in the table");
        }
        if (__key_columns.length == 0) {
            throw new SQLException("There is not primary key defined in the table");
        }

        StringBuilder sb = new StringBuilder();

        int count = 0;
        for (int i = 0; i < __key_columns.length; i++) {
            if (count > 0) {
                sb.append(" AND ");
            }
            if (__databaseType == 1) {
                sb.append('`');
            }
            sb.append(__column_names[__key_columns[i]]);
            if (__databaseType == 1) {
                sb.append('`');
            }
            sb.append(" = ?");
            count++;
        }
        return sb.toString();
    }

    /**
     * Throws naming the first key column whose current value is null.
     */
    public void checkKeyValueForQuery() throws SQLException {

        for (int i = 0; i < __key_columns.length; i++) {
            if (__current_data[__key_columns[i]] == null) {
                throw new SQLException(String.format("Primary key [%1$s] not set up ...", __column_names[__key_columns[i]]));
            }
        }
    }

    /**
     * Ensures every key has a baseline value for the WHERE clause. A key without a baseline takes
     * its current value as baseline and loses its modified flag; a key null in both throws. A key
     * that already had a baseline keeps it, so changing a loaded key's value still targets the
     * original row.
     */
    public void checkKeyValueForUpdate() throws SQLException {

        for (int i = 0; i < __key_columns.length; i++) {
            boolean isBackupNull = false;
            if (__backup_data[__key_columns[i]] == null) {
                isBackupNull = true;
            }
            if (isBackupNull) {
                if (__current_data[__key_columns[i]] == null) {
                    // for delete or update, key column value can not be null
                    throw new SQLException(String.format("Primary key [%1$s] not set up ...", __column_names[__key_columns[i]]));
                }
                __backup_data[__key_columns[i]] = __current_data[__key_columns[i]];
                __modified_flags[__key_columns[i]] = false;
            }
        }
    }

    /**
     * Binds the current key values in key order; reads use them because the key just set is the
     * one wanted.
     */
    public int generateKeyValueForQuery(int index) throws SQLException {

        for (int i = 0; i < __key_columns.length; i++) {
            MYLOGGER.info(String.format("QUERY KEY %1$s === [%2$s]", __column_names[__key_columns[i]], __current_data[__key_columns[i]]));
            __statement.setObject(index++, __current_data[__key_columns[i]]);
        }
        return index;
    }

    /**
     * Drops all column and free-form conditions; conditions otherwise persist across every query
     * on this object.
     */
    public void clearConditions() {
        for (int i = 0; i < __columnCount; i++) {
            __conditions[i] = null;
        }
        __otherConditions.clear();
    }

    /**
     * Binds the baseline key values, so updates and deletes match the row as it was loaded or
     * first keyed.
     */
    public int generateKeyValueForUpdate(int index) throws SQLException {

        for (int i = 0; i < __key_columns.length; i++) {
            MYLOGGER.info(String.format("UPDATE KEY %1$s === [%2$s]", __column_names[__key_columns[i]], __backup_data[__key_columns[i]]));
            __statement.setObject(index++, __backup_data[__key_columns[i]]);
        }
        return index;
    }

    /**
     * Copies insert flags aside before the value-list methods clear flags for null columns.
     */
    private void backupInsertFlags() {
        System.arraycopy(__insert_flags, 0, __backup_insert_flags, 0, __columnCount);
    }

    private void restoreInsertFlags() {
        System.arraycopy(__backup_insert_flags, 0, __insert_flags, 0, __columnCount);
    }

    /**
     * Selects only the key columns, the starting point for setSelectColumnNames.
     */
    public void unsetSelectFlags() {
        for (int i = 0; i < __columnCount; i++) {
            boolean found = false;
            for (int ii = 0; ii < __key_columns.length; ii++) {
                if (i == __key_columns[ii]) {
                    found = true;
                    break;
                }
            }
            if (found) {
                __select_flags[i] = true;
            } else {
                __select_flags[i] = false;
            }
        }
    }

    /**
     * Resets data, baseline, conditions, expressions, input names and the log, and marks the
     * object as neither set nor loaded; select and insert flags, paging settings and the
     * connection are kept.
     */
    public void clear() {
        clearCurrentData();
        clearConditions();
        clearDataExpression();
        clearInputNames();
        __tableLog.setLength(0);
        setHasEverLoadData(false);
        setHasEverSetData(false);
    }


    /**
     * Returns the accumulated change log and empties it.
     */
    public String getTableLog() {
        String res = __tableLog.toString();
        __tableLog.setLength(0);
        return res;
    }


    public void clearDataExpression() {
        for (int i = 0; i < __columnCount; i++) {
            __dataExpressions[i] = null;
        }
    }

    /**
     * Nulls every value and, through clearModifiedFlags, copies those nulls into the baseline, so
     * any later non-null value counts as a change.
     */
    public void clearCurrentData() {
        for (int i = 0; i < __columnCount; i++) {
            __current_data[i] = null;
        }
        clearModifiedFlags();
    }

    /**
     * Copies current values into the baseline; the elements are copied by reference.
     */
    public void backup() {
        System.arraycopy(__current_data, 0, __backup_data, 0, __columnCount);
    }

    /**
     * When UUID keys are enabled and the first key column is null or empty, fills it with
     * CommonUtils.generateUUID at the column length capped at 32 and returns true. Returns false
     * when disabled, when a key value already exists, or when the column length is unknown. A
     * length of 50 requests 32; a length of 20 requests 20.
     */
    public boolean generateUUIDKey() {
        if (!__generateUUIDKey) {
            return false;
        }
        int keyColumnNo = __key_columns[0];
        // generate uuid for primary key, only support for String
        if (__current_data[keyColumnNo] != null) {
            String keyValue = GenericBase.__getString(__current_data[keyColumnNo]);
            if (keyValue != null && keyValue.length() > 0) {
                return false;
            }
        }

        Integer keyColumnLength = null;
        if ((keyColumnLength = __column_lens[keyColumnNo]) == null) {
            return false;
        }
        // UUID length is longer than 32, make it as 32
        int realLength = keyColumnLength > 32 ? 32 : keyColumnLength;
        __current_data[keyColumnNo] = CommonUtils.generateUUID(realLength);
        return true;
    }

    /**
     * Loads a row after clearing the current data.
     */
    public void setQueryResult(ResultSet sdr, int[] colidx) throws SQLException {
        setQueryResult(sdr, true, colidx);
    }

    /**
     * Maps each table column to its 1-based position in the result set, or -1 when absent. Each
     * result column goes to the first not yet matched table column with an equal name under
     * compareColumnName. For result columns (id, name) and table columns (id, code, name) the
     * array is [1, -1, 2].
     */
    public int[] generateColumnIndexes(ResultSetMetaData rsmd) throws SQLException {
        int[] colidxes = new int[__columnCount];
        for (int i = 0; i < __columnCount; i++) {
            colidxes[i] = -1;
        }

        int columnCount = rsmd.getColumnCount();
        String columnName;
        for (int i = 1; i <= columnCount; i++) {
            columnName = rsmd.getColumnName(i);
            for (int j = 0; j < __columnCount; j++) {
                if (colidxes[j] == -1 && GenericBase.compareColumnName(columnName, __column_names[j])) {
                    colidxes[j] = i;
                    break;
                }
            }
        }
        return colidxes;
    }

    /**
     * Writes whatever columns the generated-key result set returns into the current data, leaving
     * other values in place.
     */
    public void setGeneratedKey(ResultSet rs) throws SQLException {

        ResultSetMetaData rsmd = rs.getMetaData();
        int[] colidx = generateColumnIndexes(rsmd);
        for (int i = 0; i < __columnCount; i++) {
            if (colidx[i] != -1) {
                __setCurrentDataFromResultSet(rs, rsmd, __current_data, i, colidx[i]);
            }
        }
    }

    /**
     * Optionally nulls all values, copies the matched columns from the row, then makes the result
     * the new baseline and marks the object as loaded.
     */
    public void setQueryResult(ResultSet sdr, boolean clearData, int[] colidx) throws SQLException {

        if (clearData) {
            clearCurrentData();
        }

        ResultSetMetaData rsmd = sdr.getMetaData();

        for (int i = 0; i < __columnCount; i++) {
            if (colidx[i] != -1) {
                __setCurrentDataFromResultSet(sdr, rsmd, __current_data, i, colidx[i]);
            }
        }
        clearModifiedFlags();
        setHasEverLoadData(true);
    }

    /**
     * Each conversion keeps the millisecond time and maps null to null.
     */
    public Date generateDateFromTimestamp(Timestamp stamp) {
        if (stamp == null) {
            return null;
        }
        return new Date(stamp.getTime());
    }

    public Timestamp generateTimestampFromDate(Date date) {
        if (date == null) {
            return null;
        }
        return new Timestamp(date.getTime());
    }

    public java.sql.Date generateDateFromDate(Date date) {
        if (date == null) {
            return null;
        }
        return new java.sql.Date(date.getTime());
    }


    /**
     * Position of the first column matching under compareColumnName, or -1.
     */
    public int getColumnIndex(String columnName) {
        for (int i = 0; i < __columnCount; i++) {
            if (GenericBase.compareColumnName(__column_names[i], columnName)) {
                return i;
            }
        }
        return -1;
    }

    public void clearInputNames() {
        for (int i = 0; i < __columnCount; i++) {
            __inputNames[i] = null;
        }
    }

    /**
     * With null, numbers the non-key columns 0, 1, 2 in column order; otherwise each listed name
     * gets its position in the list, so "name, code" gives name 0 and code 1. Unknown names are
     * skipped and earlier entries are not cleared.
     */
    public void setInputNames(String columnNames) {
        if (columnNames == null) {
            int count = 0;
            for (int i = 0; i < __columnCount; i++) {
                boolean found = false;
                for (int kk = 0; kk < __key_columns.length; kk++) {
                    if (__key_columns[kk] == i) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    __inputNames[i] = count++;
                }
            }
        } else {
            String[] names = columnNames.split(",");
            for (int i = 0; i < names.length; i++) {
                int idx = getColumnIndex(names[i].trim());
                if (idx != -1) {
                    __inputNames[idx] = i;
                }
            }
        }
    }

    /**
     * Selects the key columns plus each listed column; returns false when any name is not a
     * column, and selectOData then hands the SQL to CommonUtils.executeQuery.
     */
    public boolean setSelectColumnNames(String columnNames) {
        unsetSelectFlags();
        boolean found = true;
        String[] cns = columnNames.split(",");
        for (String name : cns) {
            int idx = getColumnIndex(name.trim());
            if (idx != -1) {
                __select_flags[idx] = true;
            } else {
                found = false;
            }
        }
        return found;
    }

    /**
     * Returns 1 when the value is a string that tokenizes to the single token AND, 2 for OR, and 0
     * for anything else, including non-strings and text the tokenizer rejects.
     */
    public int isAndOrOperation(Object o) {
        if (!(o instanceof String)) {
            return 0;
        }
        String s = (String) o;
        List<Token> tokens = null;
        try {
            tokens = SQLProcessor.findAllTokens(s, 2);
        } catch (Exception e) {

        }
        if (tokens != null && tokens.size() == 1) {
            Token t = tokens.get(0);
            if (t.getTokenType() == Token.AND) {
                return 1;
            } else if (t.getTokenType() == Token.OR) {
                return 2;
            } else {
                return 0;
            }
        }
        return 0;
    }

    /**
     * Unknown column names are ignored without error.
     */
    public void addCondition(String columnName, String op, Object... args) {
        int index = getColumnIndex(columnName);
        if (index == -1) {
            return;
        }
        addCondition(index, op, args);
    }

    public void addCondition(String columnName, String op, Boolean relative, Object... args) {
        int index = getColumnIndex(columnName);
        if (index == -1) {
            return;
        }
        addCondition(index, op, relative, args);
    }

    /**
     * Adds a condition on one value joined with AND.
     */
    public void addSingleCondition(int idx, String op, Object val) {
        addCondition(idx, op, false, val);
    }

    /**
     * Flattens arguments from startIndex, expanding any Object[] element one level; ("or", [1, 2],
     * 3) from index 1 gives [1, 2, 3]. The first pass sizes the result and the second fills it.
     */
    public Object[] copyArgs(Object[] source, int startIndex) {
        int length = 0, count = 0;
        for (int i = startIndex; i < source.length; i++) {
            if (source[i] instanceof Object[]) {
                length += ((Object[]) source[i]).length;
            } else {
                length++;
            }
        }
        Object[] a = new Object[length];
        for (int i = startIndex; i < source.length; i++) {
            if (source[i] instanceof Object[]) {
                Object[] arr = (Object[]) source[i];
                for (Object arr1 : arr) {
                    a[count++] = arr1;
                }
            } else {
                a[count++] = source[i];
            }
        }
        return a;

    }

    /**
     * Lets the first argument choose the relation: a leading "and" or "or" is removed, and "or"
     * makes the condition join with OR; otherwise all arguments are values and AND is used. Array
     * arguments are flattened, so a list of values can be passed as one array.
     */
    public void addCondition(int index, String op, Object... args) {
        Object[] a;
        int andor = isAndOrOperation(args[0]);
        if (andor > 0) {
            a = copyArgs(args, 1);
        } else {
            a = copyArgs(args, 0);
        }
        addCondition(index, op, andor == 2, a);
    }


    /**
     * Stores the condition for the column, replacing any earlier one; a null relative means AND.
     * The condition type comes from CommonUtils.getConditionType(op), and the arguments are copied
     * into a new array.
     */
    public void addCondition(int index, String op, Boolean relative, Object... args) {
        ConditionDescription condition = new ConditionDescription();
        condition.setConditionString(op);
        condition.setRelation(relative == null ? CONDITION_AND : relative ? CONDITION_OR : CONDITION_AND);
        condition.setColumnName(__column_names[index]);
        condition.setConditionType(CommonUtils.getConditionType(op));
        condition.setParameterNumber(args.length);
        condition.setArguments(new Object[condition.getParameterNumber()]);
        System.arraycopy(args, 0, condition.getArguments(), 0, condition.getParameterNumber());
        __conditions[index] = condition;
    }


    /**
     * Adds a free-form condition joined with AND and stored with condition type 99; the text is
     * bracketed by preprocessSQLCondition, and its markers are bound from args in order.
     */
    public void addAnyCondition(String cond, Object... args) {
        ConditionDescription condition = new ConditionDescription();
        condition.setConditionString(preprocessSQLCondition(cond));
        condition.setRelation(CONDITION_AND);
        condition.setConditionType(99);
        condition.setParameterNumber(args.length);
        condition.setArguments(new Object[condition.getParameterNumber()]);
        System.arraycopy(args, 0, condition.getArguments(), 0, condition.getParameterNumber());
        __otherConditions.add(condition);
    }

    /**
     * Same as addAnyCondition, joined with AND.
     */
    public void addAnyAndCondition(String cond, Object... args) {
        ConditionDescription condition = new ConditionDescription();
        condition.setConditionString(preprocessSQLCondition(cond));
        condition.setRelation(CONDITION_AND);
        condition.setConditionType(99);
        condition.setParameterNumber(args.length);
        condition.setArguments(new Object[condition.getParameterNumber()]);
        System.arraycopy(args, 0, condition.getArguments(), 0, condition.getParameterNumber());
        __otherConditions.add(condition);
    }

    /**
     * Joined with OR to whatever precedes it in generateQueryConditions.
     */
    public void addAnyOrCondition(String cond, Object... args) {
        ConditionDescription condition = new ConditionDescription();
        condition.setConditionString(preprocessSQLCondition(cond));
        condition.setRelation(CONDITION_OR);
        condition.setConditionType(99);
        condition.setParameterNumber(args.length);
        condition.setArguments(new Object[condition.getParameterNumber()]);
        System.arraycopy(args, 0, condition.getArguments(), 0, condition.getParameterNumber());
        __otherConditions.add(condition);
    }

    /**
     * Sets a raw SQL expression written into UPDATE for the column; null removes it.
     */
    public void setCurrentDataExpression(int index, String val) {
        __dataExpressions[index] = val;
    }

    /**
     * Stores a value and flags the column only when it differs from the baseline. Integral values
     * compare with a numeric baseline by long value, so Integer 5 equals Long 5, and with a
     * Boolean baseline as 1 or 0; a String baseline always counts as changed. Floating values
     * compare by double value, BigDecimal by compareTo after converting the baseline, so 1.0
     * equals 1.00, and other types by equals. Once a column is flagged, later values are stored
     * unconditionally; setting null over a null baseline does nothing.
     */
    public void setCurrentData(int index, Object val) {
        setHasEverSetData(true);
        if (__modified_flags[index]) {
            __current_data[index] = val;
        } else {
            if (__backup_data[index] == null) {
                if (val != null) {
                    __current_data[index] = val;
                    __modified_flags[index] = true;
                }
            } else {
                if (val == null) {
                    __current_data[index] = val;
                    __modified_flags[index] = true;
                } else if (val instanceof Long ||
                        val instanceof Integer ||
                        val instanceof Short ||
                        val instanceof Byte) {
                    if (__backup_data[index] instanceof Number) {
                        if (((Number) __backup_data[index]).longValue() != ((Number) val).longValue()) {
                            __current_data[index] = val;
                            __modified_flags[index] = true;
                        }
                    } else if (__backup_data[index] instanceof Boolean) {
                        long tmpLong = 0;
                        if ((Boolean) __backup_data[index]) {
                            tmpLong = 1;
                        }
                        if (tmpLong != ((Number) val).longValue()) {
                            __current_data[index] = val;
                            __modified_flags[index] = true;
                        }
                    } else if (__backup_data[index] instanceof String) {
                        __current_data[index] = val;
                        __modified_flags[index] = true;
                    }
                } else if (val instanceof Double || val instanceof Float) {
                    if (((Number) __backup_data[index]).doubleValue() != ((Number) val).doubleValue()) {
                        __current_data[index] = val;
                        __modified_flags[index] = true;
                    }
                } else if (val instanceof BigDecimal) {
                    if (!(__backup_data[index] instanceof BigDecimal)) {
                        // The baseline is converted in place, so later comparisons on this column
                        // skip the conversion.
                        __backup_data[index] = GenericBase.__getDecimal(__backup_data[index]);
                    }
                    if (((BigDecimal) __backup_data[index]).compareTo((BigDecimal) val) != 0) {
                        __current_data[index] = val;
                        __modified_flags[index] = true;
                    }
                } else if (!__backup_data[index].equals(val)) {
                    __current_data[index] = val;
                    __modified_flags[index] = true;
                }
            }
        }
    }


    /**
     * Builds a new bean from the current data; load-style methods return it.
     */
    public abstract T generateBase();

    /**
     * Copies bean values into the column arrays; the save, update and delete paths call it before
     * building SQL.
     */
    public abstract void setDataFromBase(T bean);

    /**
     * Writes a bean's values into a row buffer for batch inserts.
     */
    public abstract void setBaseToBuffer(T bean, Object[] buffer);

    /**
     * Copies the current data back into the bean, as after an insert.
     */
    public abstract void setDataToBase(T bean);

    /**
     * Copies one generated-key row into the bean during a batch insert.
     */
    public abstract void setQueryResultToBase(T bean, ResultSet rs) throws SQLException;

    /**
     * Builds one bean per row in conditionalLoad.
     */
    public abstract T generateBaseFromResultSet(ResultSet rs) throws SQLException;


    public int getColumnCount__() {
        return __columnCount;
    }

    public void setColumnCount__(int value) {
        __columnCount = value;
    }


    public DelicacyConnection getConnection() {
        return __privateConnection;
    }

    /**
     * Looks the named connection up through ThreadConnection.
     */
    public void setConnection(String connectionName) throws SQLException {
        setConnection(ThreadConnection.getDelicacyConnection(connectionName));
    }

    /**
     * Takes the JDBC connection and dialect from the wrapper; all later SQL uses them.
     */
    public void setConnection(DelicacyConnection value) throws SQLException {
        __connection = value.getConnection();
        setDatabaseType(value.getDatabaseType());
        __privateConnection = value;
    }


    public PreparedStatement getStatement() {
        return __statement;
    }

    public void setStatement(PreparedStatement value) {
        __statement = value;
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

    /**
     * A value of 1 or more turns on paging in conditionalLoad.
     */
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


    public String get__TableName() {
        return __tableName;
    }

    public void set__TableName(String __tableName) {
        this.__tableName = __tableName;
    }


    public int getDatabaseType() {
        return __databaseType;
    }


    public void setDatabaseType(int __databaseType) {
        this.__databaseType = __databaseType;
    }


    public DelicacyConnection getPrivateConnection() {
        return __privateConnection;
    }


    public void setPrivateConnection(DelicacyConnection __privateConnection) {
        this.__privateConnection = __privateConnection;
    }

    /**
     * True when no key is defined or any key column's current value is null.
     */
    public boolean isThisKeyNull() {

        if (__key_columns == null) {
            return true;
        }
        if (__key_columns.length == 0) {
            return true;
        }

        for (int i = 0; i < __key_columns.length; i++) {
            if (__current_data[__key_columns[i]] == null) {
                return true;
            }
        }

        return false;
    }

    /**
     * Lists only non-null columns, with captions in brackets when present, in the form
     * table={col(caption)=value,...}.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(__tableName);
        sb.append("={");
        int ii = 0;
        for (int i = 0; i < __columnCount; i++) {
            if (__current_data[i] != null) {
                if (ii++ > 0) {
                    sb.append(",");
                }
                sb.append(__column_names[i]);
                if (__column_captions[i] != null && !__column_captions[i].isEmpty()) {
                    // append the column note, make it readable
                    sb.append('(');
                    sb.append(__column_captions[i]);
                    sb.append(')');
                }
                sb.append("=");
                sb.append(__current_data[i] == null ? "" : __current_data[i]);
            }
        }
        sb.append("}");
        return sb.toString();
    }


    public List<ColumnChangedData> getColumnChanged() {
        return columnChanged;
    }

    public void setColumnChanged(List<ColumnChangedData> columnChanged) {
        this.columnChanged = columnChanged;
    }


    public Table get__table() {
        return __table;
    }


    public void set__table(Table __table) {
        this.__table = __table;
    }


    public int getChangedCount() {
        return __changedCount;
    }


    public void setChangedCount(int __changedCount) {
        this.__changedCount = __changedCount;
    }


    public boolean isHasEverLoadData() {
        return hasEverLoadData;
    }


    public void setHasEverLoadData(boolean hasEverLoadData) {
        this.hasEverLoadData = hasEverLoadData;
    }


    public boolean isHasEverSetData() {
        return hasEverSetData;
    }


    public void setHasEverSetData(boolean hasEverSetData) {
        this.hasEverSetData = hasEverSetData;
    }


    public T getOriginalBean() {
        return __originalBean;
    }


    public void setOriginalBean(T __originalBean) {
        this.__originalBean = __originalBean;
    }


    public String getTableAlias() {
        return ____alias;
    }


    public void setTableAlias(String __alias) {
        this.____alias = __alias;
    }


    public boolean isGenerateUUIDKey() {
        return __generateUUIDKey;
    }


    public void setGenerateUUIDKey(boolean __generateUUIDKey) {
        this.__generateUUIDKey = __generateUUIDKey;
    }


    public boolean is____outputLog() {
        return ____outputLog;
    }

    public void set____outputLog(boolean ____outputLog) {
        this.____outputLog = ____outputLog;
    }

}
