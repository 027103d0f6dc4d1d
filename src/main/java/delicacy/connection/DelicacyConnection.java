/*
 * Holds one JDBC Connection together with the driver class, URL, user name, password and schema
 * strings, plus an int database type and a checkout time. Every field is set on its own through
 * plain setters, with no checks. Nothing here keeps the connection consistent with the URL or
 * credentials stored beside it.
 */
package delicacy.connection;

import delicacy.common.BaseHelpUtils;

import java.sql.Connection;

// A JDBC connection with the settings it was made from, its database type and its checkout time
public class DelicacyConnection {
    private Connection connection;
    private String driverClass;
    private String url;
    private String userName;
    private String password;
    /**
     * Stays 0 until setDatabaseType is called.
     */
    private int databaseType = 0;
    private String schemaName;
    /**
     * Stamped with System.currentTimeMillis() when the object is created; setCheckoutTime can
     * overwrite it later.
     */
    private long checkoutTime = System.currentTimeMillis();

    public Connection getConnection() {
        return connection;
    }

    public void setConnection(Connection connection) {
        this.connection = connection;
    }

    public String getDriverClass() {
        return driverClass;
    }

    public void setDriverClass(String driverClass) {
        this.driverClass = driverClass;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getDatabaseType() {
        return databaseType;
    }

    public void setDatabaseType(int databaseType) {
        this.databaseType = databaseType;
    }

    public String getSchemaName() {
        return schemaName;
    }

    public void setSchemaName(String schemaName) {
        this.schemaName = schemaName;
    }

    /**
     * Reads schemaName at call time, so it reflects any later setSchemaName call.
     */
    public boolean isSchemeNull() {
        return BaseHelpUtils.isNullOrEmpty(schemaName);
    }

    public long getCheckoutTime() {
        return checkoutTime;
    }

    public void setCheckoutTime(long checkoutTime) {
        this.checkoutTime = checkoutTime;
    }
}
