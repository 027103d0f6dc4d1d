/*
 * Keeps JDBC connections per thread and opens them from named settings, which come from a
 * "/connection.properties" resource, a file given to loadProperties, or addConnection calls.
 * createNewConnection resolves a name to driver, URL, user and password, then opens and classifies
 * the connection. The getConnection overloads, getDelicacyConnection and getSQLConnection cache
 * results in a map owned by the calling thread, keyed by connection name. The current name is
 * shared by all threads unless THREADDEFAULTCONNECTIONNAMES overrides it for a thread name.
 * beginTransaction, commit and rollback work on whatever connection getConnection picks for the
 * calling thread.
 */
package delicacy.connection;

import delicacy.common.BaseHelpUtils;
import delicacy.common.SQLProcessor;

import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ThreadConnection {
    public final static String DEFAULT_NAME = "default";

    private static final Logger LOGGER = LogManager.getLogger(ThreadConnection.class);
    private static final Properties PROPERTIES = new Properties();
    private final static String PROPERTY_NAME = "/connection.properties";

    private final static String PROFIX_NAME = "connection.";
    private final static String PROFIX_SERVER_NAME = "server.";
    private final static String LICENCESERVERNAME = "licence.";
    private final static String STORAGESERVERNAME = "storage.";

    /**
     * Outer key is the Thread object; each inner plain HashMap is created and filled by the
     * getters for the thread it is keyed under, and maps a connection name or generated key to its
     * cached wrapper.
     */
    public static ConcurrentHashMap<Thread, Map<String, DelicacyConnection>> connections;

    /**
     * Filled by createNewConnection with the URL each requested name resolved to;
     * isDefaultConnection compares these entries.
     */
    public static ConcurrentHashMap<String, String> DBURLS = new ConcurrentHashMap();
    /**
     * Maps a thread name to the connection name getConnection(boolean) uses for that thread
     * instead of CURRENTCONNECTION.
     */
    public static ConcurrentHashMap<String, String> THREADDEFAULTCONNECTIONNAMES = new ConcurrentHashMap();
    /**
     * Named connection settings that createNewConnection checks before the properties; filled by
     * loadConnectionIntoMemory and addConnection.
     */
    public static ConcurrentHashMap<String, DelicacyConnection> USERDEFINEDCONNECTIONS = new ConcurrentHashMap();
    public static String CURRENTCONNECTION = DEFAULT_NAME;
    /**
     * Holds only one earlier name: a second setCurrentConnection overwrites it, so
     * resetCurrentName goes back just one step.
     */
    public static String BACKUPCONNECTION = DEFAULT_NAME;
    /**
     * Null until isUseDB first runs; it then caches that answer.
     */
    public static Boolean NOTUSEDB = null;

    private static boolean propertiesLoaded = false;

    static {
        // The resource is looked up at the classpath root; when it is absent, propertiesLoaded
        // stays false and nothing is logged.
        connections = new ConcurrentHashMap();
        try (InputStream resourceAsStream = ThreadConnection.class.getResourceAsStream(PROPERTY_NAME)) {
            if (resourceAsStream != null) {
                PROPERTIES.load(resourceAsStream);
                loadConnectionIntoMemory();
                propertiesLoaded = true;
            } else {
                propertiesLoaded = false;
            }
        } catch (Exception ioe) {
            LOGGER.error("connection.properties not found");
            propertiesLoaded = false;
        }
    }

    /**
     * Keys follow "connection.<name>" for the driver class, plus ".url", ".uid" and ".pwd"
     * suffixes; "connection.default" holds the name of the default entry. Only keys whose text
     * before the last dot is exactly "connection" register a name. For example, "connection.pg"
     * registers "pg", while "connection.pg.url" has the prefix "connection.pg" and is skipped. The
     * default is also copied under DEFAULT_NAME, and put replaces any entry already held under the
     * same name.
     */
    public static void loadConnectionIntoMemory() {
        for (Object key : PROPERTIES.keySet()) {
            String name = key.toString();
            if (name.equals("connection.default")) {
                String defaultConnectionName = PROPERTIES.getProperty(name);
                DelicacyConnection dc = new DelicacyConnection();
                dc.setDriverClass(PROPERTIES.getProperty(PROFIX_NAME + defaultConnectionName));
                dc.setUrl(PROPERTIES.getProperty(PROFIX_NAME + defaultConnectionName + ".url"));
                dc.setUserName(PROPERTIES.getProperty(PROFIX_NAME + defaultConnectionName + ".uid"));
                dc.setPassword(PROPERTIES.getProperty(PROFIX_NAME + defaultConnectionName + ".pwd"));
                USERDEFINEDCONNECTIONS.put(DEFAULT_NAME, dc);
            } else {
                int idx = name.lastIndexOf('.');
                if (idx == -1) {
                    continue;
                }
                String prefix = name.substring(0, idx);
                if (prefix.equals("connection")) {
                    String connectionName = name.substring(idx + 1);
                    DelicacyConnection dc = new DelicacyConnection();
                    dc.setDriverClass(PROPERTIES.getProperty(PROFIX_NAME + connectionName));
                    dc.setUrl(PROPERTIES.getProperty(PROFIX_NAME + connectionName + ".url"));
                    dc.setUserName(PROPERTIES.getProperty(PROFIX_NAME + connectionName + ".uid"));
                    dc.setPassword(PROPERTIES.getProperty(PROFIX_NAME + connectionName + ".pwd"));
                    USERDEFINEDCONNECTIONS.put(connectionName, dc);

                }
            }
        }
    }

    /**
     * Reads from a file system path; if the file can't be opened, the exception comes before clear
     * and the old properties stay. USERDEFINEDCONNECTIONS is not cleared, so earlier names remain
     * and only names in the new file are replaced.
     */
    public static void loadProperties(String fileName) {
        try (InputStream resource = new FileInputStream(fileName)) {
            PROPERTIES.clear();
            PROPERTIES.load(resource);
            loadConnectionIntoMemory();
            propertiesLoaded = true;
        } catch (Exception ioe) {
            ioe.printStackTrace();
            propertiesLoaded = false;
        }
    }

    /**
     * Builds the same key that addConnection(driverClass, url, uid, pwd) registers under, so
     * settings added that way can be selected.
     */
    public static void setCurrentConnection(String name, String uid) {
        setCurrentConnection(generateUniqueKey(name, uid));
    }

    /**
     * Changes the name for every thread that has no THREADDEFAULTCONNECTIONNAMES entry, not just
     * the caller.
     */
    public static void setCurrentConnection(String name) {
        BACKUPCONNECTION = CURRENTCONNECTION;
        CURRENTCONNECTION = name;
    }

    /**
     * The first answer is kept in NOTUSEDB and is not recomputed, even after loadProperties
     * changes the default driver.
     */
    public static boolean isUseDB() {
        if (NOTUSEDB != null) {
            return NOTUSEDB;
        }
        if ("org.apache.derby.jdbc.EmbeddedDriver".equals(getDefaultDriver())) {
            NOTUSEDB = true;
            return true;
        }
        NOTUSEDB = false;
        return false;
    }

    /**
     * Expects a non-null JDBC connection. Type 4 is what createNewConnection assigns to Apache
     * Derby, so no query is run for it. Type 2 (Oracle) needs "from dual". Any SQLException
     * reports false.
     */
    public static boolean testConnection(DelicacyConnection dc) {
        try (Statement stmt = dc.getConnection().createStatement()) {
            if (dc.getDatabaseType() != 4) {
                if (dc.getDatabaseType() != 2) {
                    stmt.executeQuery("select 1");
                } else {
                    stmt.executeQuery("select 1 from dual");
                }
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Joins with no separator, e.g. url "jdbc:x" and uid "sa" give "jdbc:xsa"; a null or empty uid
     * gives the url alone.
     */
    public static String generateUniqueKey(String url, String uid) {
        StringBuilder sb = new StringBuilder();
        sb.append(url);
        if (!BaseHelpUtils.isNullOrEmpty(uid)) {
            sb.append(uid);
        }
        return sb.toString();
    }

    public static void addConnection(String driverClass, String url, String uid, String pwd) {
        addConnection(generateUniqueKey(url, uid), driverClass, url, uid, pwd);
    }

    /**
     * Only records settings; no connection is opened until a getter asks for this name.
     */
    public static void addConnection(String name, String driverClass, String url, String uid, String pwd) {
        DelicacyConnection dc = new DelicacyConnection();
        dc.setDriverClass(driverClass);
        dc.setUrl(url);
        dc.setUserName(uid);
        dc.setPassword(pwd);

        addConnection(name, dc);
    }

    /**
     * The first registration for a name wins, so later calls cannot replace it; a null wrapper or
     * a null or empty name is ignored.
     */
    public static void addConnection(String name, DelicacyConnection dc) {
        if (dc == null || name == null || name.isEmpty()) {
            return;
        }
        if (USERDEFINEDCONNECTIONS.containsKey(name)) {
            return;
        }
        USERDEFINEDCONNECTIONS.put(name, dc);
    }

    public static DelicacyConnection getConnection() throws SQLException {
        return getConnection(true);
    }

    /**
     * needTest runs a probe query on a cached connection that is otherwise fresh; commit and
     * rollback pass false to skip it.
     */
    public static DelicacyConnection getConnection(boolean needTest) throws SQLException {
        Thread thread = Thread.currentThread();
        Map<String, DelicacyConnection> conns = connections.get(thread);
        if (conns == null) {
            conns = new HashMap();
            connections.put(thread, conns);
        }

        // The global name is read once here, so a concurrent setCurrentConnection does not change
        // which entry this call uses.
        String currentName = CURRENTCONNECTION;
        String threadName = thread.getName();
        if (THREADDEFAULTCONNECTIONNAMES.containsKey(threadName)) {
            currentName = THREADDEFAULTCONNECTIONNAMES.get(threadName);
        }

        // The first request for a name on this thread opens a connection; the check below then
        // also applies to it.
        DelicacyConnection dc = conns.get(currentName);
        if (dc == null) {
            dc = createNewConnection(currentName);
            conns.put(currentName, dc);
        }

        // Closed connections and ones checked out more than two hours ago are closed and replaced
        if (dc.getConnection() == null || dc.getConnection().isClosed() || System.currentTimeMillis() - dc.getCheckoutTime() > 7200000) {
            // The replacement is opened before the old connection is closed, so if opening fails
            // the old one is kept and the exception propagates.
            DelicacyConnection d = createNewConnection(currentName);
            if (dc.getConnection() != null) {
                closeConnection(dc.getConnection());
            }
            // The existing wrapper is updated in place rather than replaced, so callers already
            // holding it see the new JDBC connection.
            dc.setConnection(d.getConnection());
            dc.setDatabaseType(d.getDatabaseType());
        } else if (needTest && !testConnection(dc)) {
            // Reached when the connection is open and recent but the probe query in testConnection
            // failed.
            DelicacyConnection d = createNewConnection(currentName);
            closeConnection(dc.getConnection());
            dc.setConnection(d.getConnection());
            dc.setDatabaseType(d.getDatabaseType());
        }
        // Refreshed on every call, so the two-hour limit counts from the latest checkout, not from
        // when the connection was opened.
        dc.setCheckoutTime(System.currentTimeMillis());
        return dc;
    }

    public static void beginTransaction() throws SQLException {
        // This goes through the probe, so a stale connection is replaced before auto-commit is
        // turned off.
        getConnection().getConnection().setAutoCommit(false);
    }

    public static void commit() throws SQLException {
        // A connection that is closed or past the two-hour limit is still replaced here; the new
        // one has auto-commit on, so the commit is skipped.
        Connection conn = getConnection(false).getConnection();
        // Auto-commit being on means no transaction was begun, so there is nothing to commit.
        if (conn.getAutoCommit()) {
            return;
        }
        conn.commit();
        // Restores auto-commit so later statements on this cached connection are not left inside a
        // transaction.
        conn.setAutoCommit(true);

    }

    /**
     * Unlike commit, failures are logged and not thrown, so it can run in error-handling paths.
     */
    public static void rollback() {
        try {
            Connection conn = getConnection(false).getConnection();
            if (conn.getAutoCommit()) {
                return;
            }
            conn.rollback();
            conn.setAutoCommit(true);
        } catch (SQLException ex) {
            LOGGER.error(ex);
        }

    }

    /**
     * Shares the per-thread cache with getConnection(boolean), so a name used by both gets the
     * same wrapper. There is no closed, age or probe check here.
     */
    public static Connection getConnection(String connectionName) throws SQLException {
        Thread thread = Thread.currentThread();
        Map<String, DelicacyConnection> conns = connections.get(thread);
        if (conns == null) {
            conns = new HashMap();
            connections.put(thread, conns);
        }
        DelicacyConnection dc = conns.get(connectionName);
        if (dc == null) {
            dc = createNewConnection(connectionName);
            dc.setCheckoutTime(System.currentTimeMillis());
            conns.put(connectionName, dc);

        }
        return dc.getConnection();
    }

    /**
     * Same lookup as getConnection(String), but returns the wrapper, which also carries the
     * database type and schema name.
     */
    public static DelicacyConnection getDelicacyConnection(String connectionName) throws SQLException {
        Thread thread = Thread.currentThread();
        Map<String, DelicacyConnection> conns = connections.get(thread);
        if (conns == null) {
            conns = new HashMap();
            connections.put(thread, conns);
        }
        DelicacyConnection dc = conns.get(connectionName);
        if (dc == null) {
            dc = createNewConnection(connectionName);
            dc.setCheckoutTime(System.currentTimeMillis());
            conns.put(connectionName, dc);
        }
        return dc;
    }

    public static void resetCurrentName() {
        CURRENTCONNECTION = BACKUPCONNECTION;
    }

    /**
     * Returns false when the name has no "connection.<name>" property. It then compares the
     * configured URLs, and if those differ, the URLs recorded in DBURLS. If neither name has been
     * opened yet, both lookups give null and the result is true.
     */
    public static boolean isDefaultConnection(String connectionName) {
        if (!PROPERTIES.containsKey(PROFIX_NAME + connectionName)) {
            return false;
        }
        String defaultName = PROPERTIES.getProperty("connection.default");
        String defaultURL = PROPERTIES.getProperty(PROFIX_NAME + defaultName + ".url");
        String currentURL = PROPERTIES.getProperty(PROFIX_NAME + connectionName + ".url");
        if (Objects.equals(defaultURL, currentURL)) {
            return true;
        }
        return Objects.equals(DBURLS.get(defaultName), DBURLS.get(connectionName));

    }

    /**
     * Cached per thread under a key of "server/database" plus uid. The wrapper gets no database
     * type, schema or driver settings, and the connection is never checked again.
     */
    public static Connection getSQLConnection(String server, String databaseName, String uid, String pwd) throws SQLException {
        Thread thread = Thread.currentThread();
        Map<String, DelicacyConnection> conns = connections.get(thread);
        if (conns == null) {
            conns = new HashMap();
            connections.put(thread, conns);
        }
        String key = generateUniqueKey(server + "/" + databaseName, uid);
        DelicacyConnection dc = conns.get(key);
        if (dc == null) {
            dc = new DelicacyConnection();
            dc.setConnection(getSQLServerConnection(server, databaseName, uid, pwd));
            dc.setCheckoutTime(System.currentTimeMillis());
            conns.put(key, dc);
        }
        return dc.getConnection();
    }

    public static String getServerURL(String serverName) {
        return PROPERTIES.getProperty(PROFIX_SERVER_NAME + serverName);
    }

    public static String getLicenceServerURL() {
        return PROPERTIES.getProperty(LICENCESERVERNAME + "default");
    }

    public static String getStorageServerURL() {
        return PROPERTIES.getProperty(STORAGESERVERNAME + "default");
    }

    /**
     * When BaseHelpUtils.getIntValue yields 0 for the "storage.poolnum" value, the pool size is
     * 100.
     */
    public static int getStoragePoolNum() {
        int poolnum = BaseHelpUtils.getIntValue(PROPERTIES.getProperty(STORAGESERVERNAME + "poolnum"));
        return poolnum == 0 ? 100 : poolnum;
    }

    /**
     * Same rule for "server.poolnum": a value read as 0 gives 100.
     */
    public static int getServerPoolNum() {
        int poolnum = BaseHelpUtils.getIntValue(PROPERTIES.getProperty(PROFIX_SERVER_NAME + "poolnum"));
        return poolnum == 0 ? 100 : poolnum;
    }

    public static String getLicenceServerURL(String serverName) {
        return PROPERTIES.getProperty(LICENCESERVERNAME + serverName);
    }

    public static boolean isStartupSocketServer() {
        return BaseHelpUtils.getBoolean(PROPERTIES.getProperty(PROFIX_SERVER_NAME + "startup"));
    }

    public static boolean isStartupLicenceServer() {
        return BaseHelpUtils.getBoolean(PROPERTIES.getProperty(LICENCESERVERNAME + "startup"));
    }

    public static boolean isStartupStorageServer() {
        return BaseHelpUtils.getBoolean(PROPERTIES.getProperty(STORAGESERVERNAME + "startup"));
    }

    /**
     * Settings are looked up in this order: registered connections, then "connection.<name>"
     * properties, then the "connection.default" entry. The resolved URL is recorded in DBURLS
     * under the requested name, even when the default was used.
     */
    public static DelicacyConnection createNewConnection(String connectionName) throws SQLException {
        String driverName = null;
        String url = null;
        String uid = null;
        String pwd = null;
        if (USERDEFINEDCONNECTIONS.containsKey(connectionName)) {
            DelicacyConnection dc = USERDEFINEDCONNECTIONS.get(connectionName);
            driverName = dc.getDriverClass();
            url = dc.getUrl();
            uid = dc.getUserName();
            pwd = dc.getPassword();
        } else if (PROPERTIES.containsKey(PROFIX_NAME + connectionName)) {
            driverName = PROPERTIES.getProperty(PROFIX_NAME + connectionName);
            url = PROPERTIES.getProperty(PROFIX_NAME + connectionName + ".url");
            uid = PROPERTIES.getProperty(PROFIX_NAME + connectionName + ".uid");
            pwd = PROPERTIES.getProperty(PROFIX_NAME + connectionName + ".pwd");
        } else {
            // Unknown name: use the default connection's settings
            String defaultName = PROPERTIES.getProperty("connection.default");
            driverName = PROPERTIES.getProperty(PROFIX_NAME + defaultName);
            url = PROPERTIES.getProperty(PROFIX_NAME + defaultName + ".url");
            uid = PROPERTIES.getProperty(PROFIX_NAME + defaultName + ".uid");
            pwd = PROPERTIES.getProperty(PROFIX_NAME + defaultName + ".pwd");
        }
        DBURLS.put(connectionName, url);
        return createNewConnection(driverName, url, uid, pwd);
    }

    /**
     * Returns a new wrapper with an open connection, its database type and, for some products, a
     * schema name. It is not cached.
     */
    public static DelicacyConnection createNewConnection(String driverName, String url, String uid, String pwd) throws SQLException {
        DelicacyConnection dc = new DelicacyConnection();
        dc.setDriverClass(driverName);
        dc.setUrl(url);
        dc.setUserName(uid);
        dc.setPassword(pwd);

        Driver driver = null;
        boolean getDriverClassSuccess = false;
        // A driver class containing "com.mysql" loads the MariaDB driver instead. The URL is then
        // rebuilt with SQLProcessor.copyString so that "mariadb" replaces the first "mysql" found
        // after index 0. The wrapper still records the URL as given.
        if (driverName.contains("com.mysql")) {
            try {
                driver = (Driver) Class.forName("org.mariadb.jdbc.Driver").newInstance();
                getDriverClassSuccess = true;
                StringBuilder sbb = new StringBuilder();
                int idx = url.indexOf("mysql");
                if (idx > 0) {
                    sbb.append(SQLProcessor.copyString(url, 0, idx - 1));
                    sbb.append("mariadb");
                    sbb.append(SQLProcessor.copyString(url, idx + 5));
                    url = sbb.toString();
                }
            } catch (Exception ee) {
                String errmsg = String.format("%1$s class not found", driverName);
                LOGGER.error(errmsg);
                throw new SQLException(errmsg);
            }
        }
        // Runs for every driver except the MySQL case, whose failure already threw above.
        if (!getDriverClassSuccess) {
            try {
                driver = (Driver) Class.forName(driverName).newInstance();
            } catch (Exception ex) {
                String errmsg = String.format("%1$s class not found", driverName);
                LOGGER.error(errmsg);
                throw new SQLException(errmsg);
            }
        }
        dc.setUserName(uid);
        dc.setPassword(pwd);
        long time1 = System.currentTimeMillis();
        // User and password go to the driver as the standard "user" and "password" connection
        // properties.
        Properties props = new Properties();
        props.put("user", uid);
        props.put("password", pwd);
        Connection connection = driver.connect(url, props);
        long time2 = System.currentTimeMillis();
        LOGGER.debug(String.format("create connection time: %1$d", time2 - time1));
        dc.setConnection(connection);
        String dbName = connection.getMetaData().getDatabaseProductName();
        int startIndex = -1;
        // Type codes: PostgreSQL 0, MySQL or MariaDB 1, Oracle 2, Apache Derby 4, SQLite 6, any
        // other product 3.
        switch (dbName) {
            case "PostgreSQL":
                dc.setDatabaseType(0);
                startIndex = url.lastIndexOf('/');
                if (startIndex != -1) {
                    dc.setSchemaName(url.substring(startIndex + 1));
                }
                break;
            case "MariaDB":
            case "MySQL":
                dc.setDatabaseType(1);
                startIndex = url.lastIndexOf('/');
                if (startIndex != -1) {
                    dc.setSchemaName(url.substring(startIndex + 1));
                }
                break;
            case "Oracle":
                dc.setDatabaseType(2);
                break;
            case "Apache Derby":
                dc.setDatabaseType(4);
                break;
            case "SQLite":
                dc.setDatabaseType(6);
                break;
            default:
                dc.setDatabaseType(3);
                // For other products the schema is the text after the last '=', e.g.
                // "...;databaseName=shop" gives "shop".
                startIndex = url.lastIndexOf('=');
                if (startIndex != -1) {
                    dc.setSchemaName(url.substring(startIndex + 1));
                }
                break;
        }
        return dc;
    }

    /**
     * Opens a connection through DriverManager; loading the class lets the driver register itself.
     * The result is not cached.
     */
    public static Connection getConnection(String driver, String url, String uid, String pwd) throws SQLException {
        try {
            Class.forName(driver);
        } catch (ClassNotFoundException ex) {
            String errmsg = String.format("%1$s class not found", driver);
            LOGGER.error(errmsg);
            throw new SQLException(errmsg);
        }
        return DriverManager.getConnection(url, uid, pwd);
    }

    public static Connection getSQLServerConnection(String server, String databaseName, String uid, String pwd) throws SQLException {
        try {
            Class.forName("net.sourceforge.jtds.jdbc.Driver");
        } catch (ClassNotFoundException ex) {
            String errmsg = String.format("net.sourceforge.jtds.jdbc.Driver class not found");
            LOGGER.error(errmsg);
            throw new SQLException(errmsg);
        }
        String url = String.format("jdbc:jtds:sqlserver://%1$s/%2$s", server, databaseName);
        return DriverManager.getConnection(url, uid, pwd);
    }

    /**
     * An unregistered "default" current name is swapped for the name held in "connection.default";
     * any other current name is passed through as is.
     */
    public static DelicacyConnection createDefaultConnection() throws SQLException {
        String connectionName = null;
        if (!USERDEFINEDCONNECTIONS.containsKey(CURRENTCONNECTION)) {
            connectionName = CURRENTCONNECTION.equals(DEFAULT_NAME) ? PROPERTIES.getProperty("connection.default") : CURRENTCONNECTION;
        } else {
            connectionName = CURRENTCONNECTION;
        }

        return createNewConnection(connectionName);
    }

    public static String getDefaultDriver() {
        String connectionName = PROPERTIES.getProperty("connection.default");
        return PROPERTIES.getProperty(PROFIX_NAME + connectionName);
    }

    /**
     * Closes connections cached for all threads. A close failure is logged and the loop goes on,
     * and afterwards every cache is emptied.
     */
    public static void closeAllConnections() {
        for (Map<String, DelicacyConnection> conns : connections.values()) {
            for (DelicacyConnection dc : conns.values()) {
                try {
                    dc.getConnection().close();
                } catch (SQLException ex) {
                    LOGGER.error(ex.getMessage());
                }
            }
            conns.clear();
        }
        connections.clear();
    }

    /**
     * Opens a connection that is not added to the per-thread cache, so the caller owns and must
     * close it. Returns null when opening fails.
     */
    public static Connection getNewConnection() {
        try {
            DelicacyConnection dc = createDefaultConnection();

            if (dc == null) {
                dc = createDefaultConnection();
            }
            if (dc.getConnection() == null || dc.getConnection().isClosed()) {
                DelicacyConnection d = createDefaultConnection();
                dc.setConnection(d.getConnection());
                dc.setDatabaseType(d.getDatabaseType());
            } else if (!testConnection(dc)) {
                DelicacyConnection d = createDefaultConnection();
                closeConnection(dc.getConnection());
                dc.setConnection(d.getConnection());
                dc.setDatabaseType(d.getDatabaseType());
            }
            return dc.getConnection();
        } catch (SQLException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public static void closeConnection(Connection conn) {
        try {
            conn.close();
        } catch (SQLException sqe) {
            LOGGER.error("Connection close SQLException。" + sqe);
        }
    }

    /**
     * Rolls back only when auto-commit is off, and leaves auto-commit as it was.
     */
    public static void rollbackConnection(Connection conn) {
        try {
            if (!conn.getAutoCommit()) {
                conn.rollback();
            }
        } catch (SQLException sqe) {
            LOGGER.error("Connection rollback SQLException。" + sqe);
        }
    }
}
