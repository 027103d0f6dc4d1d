/*
 * Reads catalog metadata (tables, columns, primary keys and comments) through the current thread's
 * connection, and creates or extends tables so they match a supplied definition. getDatabaseTables
 * picks a vendor query by the connection's type code and turns each name/comment pair into a
 * Table. getCachedDatabaseTables keeps that list in the shared CommonUtils.CACHEDOBJECT map, and
 * the existence checks read from that cached list. getTableColumns merges JDBC column and
 * primary-key metadata with vendor comment queries. checkTable ties these together: it checks the
 * cache, then either issues CREATE TABLE or adds the missing columns, and afterwards refreshes the
 * cached data.
 */
package delicacy.common;

import delicacy.connection.DelicacyConnection;
import delicacy.connection.ThreadConnection;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Every member is static and the class keeps no instance state; the only shared state is the cache
 * entry it stores in CommonUtils.CACHEDOBJECT.
 */
public class DatabaseSchema {
	/**
	 * Prefix of the cache key; the full key is this text followed by
	 * ThreadConnection.CURRENTCONNECTION.
	 */
	public static final String DATABASETABLES = "____DatabaseTables";
	private static final Logger __logger = LogManager.getLogger(DatabaseSchema.class);
	/**
	 * 获取缓存中的数据库表
	 * */
	public static List<Table> getCachedDatabaseTables() {
		// Returns the cached list while it is younger than 5 * 60 * 60 * 1000 = 18,000,000 ms
		// (five hours). For example, an entry 4 h 59 min old is served, while one exactly five
		// hours old is reloaded.
		CachedObject co = null;
		String dbNames = DATABASETABLES + ThreadConnection.CURRENTCONNECTION;
		if (CommonUtils.CACHEDOBJECT.containsKey(dbNames)) {
			co = CommonUtils.CACHEDOBJECT.get(dbNames);
			if (System.currentTimeMillis() - co.getLastUpdateTime() < (5 * 60 * 60 * 1000)) {
				return (List<Table>) co.getCachedValue();
			}
		}
		// On a miss or a stale entry the list is reloaded from the database and replaces the map
		// entry, so later callers share the new list.
		List<Table> ts = getDatabaseTables();
		co = new CachedObject();
		co.setCachedValue(ts);		
		CommonUtils.CACHEDOBJECT.put(dbNames, co);
		return ts;
	}
	/**
	 * 更新缓存中的数据库表
	 * */
	public static List<Table> updateCachedDatabaseTables() {
		// Reloads unconditionally, ignoring age; checkTable calls this after CREATE TABLE so the
		// new table is visible to isTableExists at once.
		String dbNames = DATABASETABLES + ThreadConnection.CURRENTCONNECTION;
		List<Table> ts = getDatabaseTables();
		CachedObject co = new CachedObject();
		co.setCachedValue(ts);		
		CommonUtils.CACHEDOBJECT.put(dbNames, co);
		return ts;
	}
	/**
	 * 判断指定名字的表是否存在
	 * */
	public static boolean isTableExists(String tableName) {
		// Only the part after the first dot is compared, so "public.users" is looked up as "users"
		// and "a.b.c" as "b.c".
		int idx = tableName.indexOf('.');
		String tblName = tableName;
		if (idx != -1) {
			tblName = tableName.substring(idx + 1);
		}
		List<Table> tables = getCachedDatabaseTables();
		for(Table t : tables) {
			if(GenericBase.compareColumnName(t.getTableName(), tblName)) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Scans result-set columns 1..count and records the position of the column matching name, or
	 * else of the one matching remarkName; a later match overwrites an earlier one. Callers test
	 * the stored indexes against -1 to detect a column that was not found.
	 */
	public static ColumnComment getColumnNameIndex(ResultSetMetaData rsmd, String name, String remarkName) throws SQLException {
		ColumnComment cc = new ColumnComment();
		for (int i = 1; i <= rsmd.getColumnCount(); i++) {
			String columnName = rsmd.getColumnName(i);			
			if (GenericBase.compareColumnName(name, columnName)) {
				cc.setColumnNameIndex(i);
			} else if (remarkName != null && GenericBase.compareColumnName(remarkName, columnName)) {
				cc.setCommentIndex(i);
			}
		}		
		return cc;
	}
	/**
	 * A null filter means no table-name restriction is added to the vendor query.
	 */
	public static List<Table> getDatabaseTables() {
		return getDatabaseTables(null);
	}
	/**
	 * 获取数据库指定名字的表
	 * */
	public static List<Table> getDatabaseTables(String tableName) {
		List<Table> res = new ArrayList<Table>();
		try {
			DelicacyConnection dc = ThreadConnection.getConnection();
			List<ColumnComment> ccs = new ArrayList<ColumnComment>();
			if(dc.getDatabaseType() == 0) {
				ccs = getPostgreSQLTableAndComments(tableName);
			} else if(dc.getDatabaseType() == 1) {
				ccs = getMySQLTableAndComments(tableName);
			} else if(dc.getDatabaseType() == 2) {
				ccs = getOracleTableAndComments(tableName);
			} else if(dc.getDatabaseType() == 3) {
				ccs = getSQLServerTableAndComments(tableName);
			} else if(dc.getDatabaseType() == 6) {
				ccs = getSQLiteTableAndComments(tableName);
			}
			for(ColumnComment cc : ccs) {
				Table t = new Table();
				t.setTableName(cc.getColumnName());
				t.setCaption(cc.getComment());
				res.add(t);
			}
		} catch (Exception ee) {
			throw new RuntimeException(ee);
		}
		return res;
	}
	/**
	 * Queries the database directly, not the cache, using the bare name as a LIKE filter, then
	 * keeps the first row whose name matches exactly. For "user" the filter "%user%" may also
	 * return "app_user", but only "user" is accepted. Returns null when nothing matches.
	 */
	public static String getDatabaseTableName(String tableName) {
		String realTableName = null;
		int idx = tableName.indexOf('.');
		String tblName = tableName;
		if (idx != -1) {
			tblName = tableName.substring(idx + 1);
		}
		List<Table> tableNames = getDatabaseTables(tblName);
		for(Table name : tableNames) {
			if(GenericBase.compareColumnName(name.getTableName(), tblName)) {
				realTableName = name.getTableName();
				break;
			}
		}
		return realTableName;
	}	
	/**
	 * 从缓存的数据库表列表中查找指定名字的表，找不到返回null
	 * */
	public static Table getTableFromCache(String tableName) {
		int idx = tableName.indexOf('.');
		String tblName = tableName;
		if (idx != -1) {
			tblName = tableName.substring(idx + 1);
		}
		List<Table> tables = getCachedDatabaseTables();
		for(Table t : tables) {
			if(GenericBase.compareColumnName(t.getTableName(), tblName)) {
				return t;
			}
		}
		return null;
	}
    /**
     * Maps the standard DatabaseMetaData.getColumns labels to their positions, so reading does not
     * depend on the driver's column order. Any label the driver omits keeps its default index, and
     * getTableColumns then skips that field.
     */
    public static TableColumnIndex getColumnIndex(ResultSetMetaData rsmd) throws SQLException {
    	TableColumnIndex tc = new TableColumnIndex();
    	for (int i = 1; i <= rsmd.getColumnCount(); i++) {
			String columnName = rsmd.getColumnName(i);
			if(GenericBase.compareColumnName("table_cat", columnName)) {
				tc.setTableCatalogIndex(i);	
			} else if(GenericBase.compareColumnName("table_schem", columnName)) {
				tc.setTableSchemaIndex(i);	
			} else if(GenericBase.compareColumnName("table_name", columnName)) {
				tc.setTableNameIndex(i);	
			} else if(GenericBase.compareColumnName("column_name", columnName)) {
				tc.setColumnNameIndex(i);	
			} else if(GenericBase.compareColumnName("data_type", columnName)) {
				tc.setDataTypeIndex(i);	
			} else if(GenericBase.compareColumnName("type_name", columnName)) {
				tc.setTypeNameIndex(i);	
			} else if(GenericBase.compareColumnName("column_size", columnName)) {
				tc.setColumnSizeIndex(i);	
			} else if(GenericBase.compareColumnName("DECIMAL_DIGITS", columnName)) {
				tc.setDecimalDigitsIndex(i);	
			} else if(GenericBase.compareColumnName("NUM_PREC_RADIX", columnName)) {
				tc.setNumPrecRadixIndex(i);	
			} else if(GenericBase.compareColumnName("NULLABLE", columnName)) {
				tc.setNullableIndex(i);	
			} else if(GenericBase.compareColumnName("REMARKS", columnName)) {
				tc.setRemarkIndex(i);	
			} else if(GenericBase.compareColumnName("COLUMN_DEF", columnName)) {
				tc.setColumnDefIndex(i);	
			} else if(GenericBase.compareColumnName("CHAR_OCTET_LENGTH", columnName)) {
				tc.setCharOctetLengthIndex(i);	
			} else if(GenericBase.compareColumnName("ORDINAL_POSITION", columnName)) {
				tc.setOriginalPositionIndex(i);	
			} else if(GenericBase.compareColumnName("IS_AUTOINCREMENT", columnName)) {
				tc.setIsAutoincreasmentIndex(i);	
			}            				
		}
    	return tc;
    }
    /**
     * Builds the column list in three passes: column metadata, then primary keys, then vendor
     * comment queries for Oracle and SQL Server. The order matters because the key and comment
     * passes modify TableColumn objects created in the first pass.
     */
    public static List<TableColumn> getTableColumns(String tableName) {
		List<TableColumn> res = new ArrayList<TableColumn> ();
    	try {
    		int idx = tableName.indexOf('.');
    		String tblName = tableName;
    		String schema = null;
    		if (idx != -1) {
    			tblName = tableName.substring(idx + 1);
    			schema = tableName.substring(0, idx);
    		}
    		
    		DelicacyConnection dc = ThreadConnection.getConnection();
			DatabaseMetaData dmd = dc.getConnection().getMetaData(); 
			ResultSet rs = null;
			//Oracle
			if(dc.getDatabaseType() == 2) {
				tblName = tblName.toUpperCase();
				rs = dmd.getColumns(dmd.getUserName(), null, tblName, null);
			} else {
				rs = dmd.getColumns(null, schema, tblName, null);
			}
			ResultSetMetaData rsmd = rs.getMetaData();
			TableColumnIndex tci = getColumnIndex(rsmd);
			
			while(rs.next()) {
				TableColumn tc = new TableColumn();
				if(tci.getTableCatalogIndex() != -1) {
					tc.setTableCatalog(rs.getString(tci.getTableCatalogIndex()));
				}
				if(tci.getTableSchemaIndex() != -1) {
					tc.setTableSchema(rs.getString(tci.getTableSchemaIndex()));
				}
				if(tci.getTableNameIndex() != -1) {
					tc.setTableName(rs.getString(tci.getTableNameIndex()));
				}
				if(tci.getColumnNameIndex() != -1) {
					tc.setColumnName(rs.getString(tci.getColumnNameIndex()));
				}
				if(tci.getDataTypeIndex() != -1) {
					// The raw java.sql.Types code is kept as the original type id, alongside the
					// value mapped through DataTypes.
					int sqlTypeId = rs.getInt(tci.getDataTypeIndex());
					tc.setOriginalTypeId(sqlTypeId);
					tc.setDataType(DataTypes.getDataTypeFromSQL(sqlTypeId));
				}
				if(tci.getTypeNameIndex() != -1) {
					tc.setTypeName(rs.getString(tci.getTypeNameIndex()));
				}
				if(tci.getColumnSizeIndex() != -1) {
					tc.setColumnSize(rs.getInt(tci.getColumnSizeIndex()));
				}
				if(tci.getDecimalDigitsIndex() != -1) {
					tc.setDecimalDigits(rs.getInt(tci.getDecimalDigitsIndex()));
				}
				if(tci.getNumPrecRadixIndex() != -1) {
					tc.setNumPrecRadix(rs.getInt(tci.getNumPrecRadixIndex()));
				}
				if(tci.getNullableIndex() != -1) {
					// Every value other than columnNoNulls, including columnNullableUnknown, is
					// treated as nullable.
					int nullable = rs.getInt(tci.getNullableIndex());
					if(nullable != DatabaseMetaData.columnNoNulls) {
						tc.setNullable(true);
					} else {
						tc.setNullable(false);
					}
				}
				if(tci.getRemarkIndex() != -1) {
					tc.setRemark(rs.getString(tci.getRemarkIndex()));
				}
				if(tci.getColumnDefIndex() != -1) {
					tc.setColumnDef(rs.getString(tci.getColumnDefIndex()));
				}
				if(tci.getCharOctetLengthIndex() != -1) {
					tc.setCharOctetLength(rs.getInt(tci.getCharOctetLengthIndex()));
				}
				if(tci.getOriginalPositionIndex() != -1) {
					tc.setOriginalPosition(rs.getInt(tci.getOriginalPositionIndex()));
				}
				if(tci.getIsAutoincreasmentIndex() != -1) {
					// Only "NO" in any case gives false; "YES", an empty string or null give true,
					// because equalsIgnoreCase(null) returns false.
					String autoIn = rs.getString(tci.getIsAutoincreasmentIndex());
					if("NO".equalsIgnoreCase(autoIn)) {
						tc.setAutoincreasment(false);
					} else {
						tc.setAutoincreasment(true);
					}
				}
				//Oracle 使用了 nextval 序号的都是自增长列
				if(dc.getDatabaseType() == 2 && !BaseHelpUtils.isNullOrEmpty(tc.getColumnDef())) {
					if(tc.getColumnDef().endsWith("nextval")) {
						tc.setAutoincreasment(true);
					}
				}
				res.add(tc);
			}
			rs.close();
			//获取主键
			rs = dmd.getPrimaryKeys(null, schema, tblName);
			rsmd = rs.getMetaData();
			ColumnComment keyIdx = getColumnNameIndex(rsmd, "column_name", null);
			List<String> keyNames = new ArrayList<String>();
			while(rs.next()) {
				if(keyIdx.getColumnNameIndex() != -1) {
					keyNames.add(rs.getString(keyIdx.getColumnNameIndex()));
				}
			}
			rs.close();
			for(String kn : keyNames) {
				for(TableColumn tc : res) {
					if(GenericBase.compareColumnName(tc.getColumnName(), kn)) {
						tc.setPrimaryKey(true);
						break;
					}
				}
			}
			
			//Oracle
			if(dc.getDatabaseType() == 2) {
				List<ColumnComment> ccs = getOracleColumnComments(tblName);
				for(ColumnComment cc : ccs) {
					for(TableColumn tc : res) {
						if(GenericBase.compareColumnName(cc.getColumnName(), tc.getColumnName())) {
							tc.setRemark(cc.getComment());
							break;
						}
					}
				}
			}
			//SQL Server
			if(dc.getDatabaseType() == 3) {
				List<ColumnComment> ccs = getSQLServerColumnComments(tblName);
				for(ColumnComment cc : ccs) {
					for(TableColumn tc : res) {
						if(GenericBase.compareColumnName(cc.getColumnName(), tc.getColumnName())) {
							tc.setRemark(cc.getComment());
							break;
						}
					}
				}
			}
    	} catch(Exception ee) {
    		throw new RuntimeException(ee);
    	}
		return res;
	}
	/**
	 * table_name is compared with '=', so the caller must pass the name exactly as Oracle stores
	 * it; getTableColumns passes it uppercased.
	 */
	public static List<ColumnComment> getOracleColumnComments(String tableName) throws SQLException {
		List<ColumnComment> res = new ArrayList<ColumnComment>();
		List<Map<String, Object>> ll = CommonUtils.executeQuery("select column_name,comments from user_col_comments where table_name = ?", tableName);
		for(Map<String, Object> m : ll) {
			ColumnComment cc = new ColumnComment();
			cc.setColumnName(BaseHelpUtils.getStringValue(m, "columnName"));
			cc.setComment(BaseHelpUtils.getStringValue(m, "comments"));
			res.add(cc);
		}
		return res;
	}
	public static List<ColumnComment> getMySQLTableAndComments() throws SQLException {
		return getMySQLTableAndComments(null);
	}
	/**
	 * The schema parameter is added only when the connection has one. The name filter is used as
	 * is when it already holds '%'; otherwise it is wrapped, so "user" becomes "%user%". Only
	 * 'BASE TABLE' rows are returned, which leaves out views.
	 */
	public static List<ColumnComment> getMySQLTableAndComments(String tableName) throws SQLException {
		List<ColumnComment> res = new ArrayList<ColumnComment>();
		DelicacyConnection dc = ThreadConnection.getConnection();
		Map<String, Object> params = new HashMap<String, Object>();
		if(!dc.isSchemeNull() ) {
			params.put("tableSchema", dc.getSchemaName());
		}
		//如果指定了表名，则加上表名
		if(tableName != null) {
			//如果指定的表名包含 %
			if(tableName.indexOf('%') >= 0) {
				params.put("tableName", tableName);
			} else {
				params.put("tableName", '%' + tableName + '%');
			}			
		}
		
		List<Map<String, Object>> ll = CommonUtils.executeQuery("select a.table_name, a.table_comment from information_schema.tables a where a.table_schema = @tableSchema and a.table_name like @tableName and a.table_type = 'BASE TABLE' order by a.table_name", params);
		for(Map<String, Object> m : ll) {
			ColumnComment cc = new ColumnComment();
			cc.setColumnName(BaseHelpUtils.getStringValue(m, "tableName"));
			cc.setComment(BaseHelpUtils.getStringValue(m, "tableComment"));
			res.add(cc);
		}
		return res;
	}
	public static List<ColumnComment> getPostgreSQLTableAndComments() throws SQLException {
		return getPostgreSQLTableAndComments(null);
	}
	public static List<ColumnComment> getPostgreSQLTableAndComments(String tableName) throws SQLException {
		List<ColumnComment> res = new ArrayList<ColumnComment>();
		ThreadConnection.getConnection();
		Map<String, Object> params = new HashMap<String, Object>();
		
		//如果指定了表名，则加上表名
		if(tableName != null) {
			if(tableName.indexOf('%') >= 0) {
				params.put("tableName", tableName);
			} else {
				params.put("tableName", '%' + tableName + '%');
			}
		}

		// System schemas are excluded. The comment comes from obj_description on a regclass built
		// from the quoted schema and table name, so mixed-case names resolve correctly.
		List<Map<String, Object>> ll = CommonUtils.executeQuery("select a.table_name, obj_description((quote_ident(a.table_schema)||'.'||quote_ident(a.table_name))::regclass) as table_comment from information_schema.tables a where a.table_type = 'BASE TABLE' and a.table_schema not in ('pg_catalog', 'information_schema') and a.table_name like @tableName order by a.table_name", params);
		for(Map<String, Object> m : ll) {
			ColumnComment cc = new ColumnComment();
			cc.setColumnName(BaseHelpUtils.getStringValue(m, "tableName"));
			cc.setComment(BaseHelpUtils.getStringValue(m, "tableComment"));
			res.add(cc);
		}
		return res;
	}
	public static List<ColumnComment> getSQLiteTableAndComments() throws SQLException {
		return getSQLiteTableAndComments(null);
	}
	/**
	 * SQLite returns names only, so the comment stays unset. Internal tables whose names start
	 * with "sqlite" are excluded, and the filter follows the same '%' wrapping rule as the other
	 * vendors.
	 */
	public static List<ColumnComment> getSQLiteTableAndComments(String tableName) throws SQLException {
		List<ColumnComment> res = new ArrayList<ColumnComment>();
		ThreadConnection.getConnection();
		Map<String, Object> params = new HashMap<String, Object>();		
		//如果指定了表名，则加上表名
		if(tableName != null) {
			if(tableName.indexOf('%') >= 0) {
				params.put("tableName", tableName);
			} else {
				params.put("tableName", '%' + tableName + '%');
			}
		}

		List<Map<String, Object>> ll = CommonUtils.executeQuery("select * from sqlite_master where type = 'table' and tbl_name not like 'sqlite%' and tbl_name like @tableName order by tbl_name", params);
		for(Map<String, Object> m : ll) {
			ColumnComment cc = new ColumnComment();
			cc.setColumnName(BaseHelpUtils.getStringValue(m, "tbl_name"));			
			res.add(cc);
		}
		return res;
	}	
	/**
	 * Returns the first value of the first row, or "" when there is no comment row.
	 */
	public static String getOracleTableComments(String tableName) throws SQLException {
		List<Map<String, Object>> ll = CommonUtils.executeQuery("select comments from user_tab_comments where table_name = ?", tableName);
		if(ll != null && !ll.isEmpty()) {
			for(Map<String, Object> m : ll) {
				return BaseHelpUtils.getFirstString(m);
			}
		} else {
			return "";
		}
		return "";
	}
	public static List<ColumnComment> getOracleTableAndComments() throws SQLException {
		return getOracleTableAndComments(null);
	}
	/**
	 * The filter is uppercased before the '%' rule is applied, since Oracle stores unquoted names
	 * in uppercase. The left join still lists tables that have no comment row, with a null
	 * comment.
	 */
	public static List<ColumnComment> getOracleTableAndComments(String tableName) throws SQLException {
		List<ColumnComment> res = new ArrayList<ColumnComment>();
		Map<String, Object> params = new HashMap<String, Object>();	
		if(tableName != null) {
			tableName = tableName.toUpperCase();
			if(tableName.indexOf('%') >= 0) {
				params.put("tableName", tableName);
			} else {
				params.put("tableName", '%' + tableName + '%');
			}
		}
		List<Map<String, Object>> ll = CommonUtils.executeQuery("select a.table_name, b.comments from user_tables a left join user_tab_comments b on a.table_name = b.table_name where a.table_name like @tableName order by a.table_name", params);
		for(Map<String, Object> m : ll) {
			ColumnComment cc = new ColumnComment();
			cc.setColumnName(BaseHelpUtils.getStringValue(m, "tableName"));
			cc.setComment(BaseHelpUtils.getStringValue(m, "comments"));
			res.add(cc);
		}
		return res;
	}
	
	/**
	 * Each existence check returns true when its query yields at least one row. The Oracle check
	 * uppercases the name before comparing.
	 */
	public static boolean isOracleTableExists(String tableName) throws SQLException {
		tableName = tableName.toUpperCase();
		List<Map<String, Object>> ll = CommonUtils.executeQuery("select 1 from user_tables where table_name = ?", tableName);
		return (ll != null && !ll.isEmpty());
	}
	
	/**
	 * Searches information_schema.tables in every schema, so a table of that name in any schema
	 * counts.
	 */
	public static boolean isPostgreSQLTableExists(String tableName) throws SQLException {
		List<Map<String, Object>> ll = CommonUtils.executeQuery("select 1 as table_exists from information_schema.tables where table_name = ?", tableName);
		return (ll != null && !ll.isEmpty());
	}
	
	/**
	 * The schema parameter is added only when the connection has one; the table name is compared
	 * exactly.
	 */
	public static boolean isMySQLTableExists(String tableName) throws SQLException {
		DelicacyConnection dc = ThreadConnection.getConnection();
		Map<String, Object> m = new HashMap<String, Object>();
		if(!dc.isSchemeNull() ) {
			m.put("tableSchema", dc.getSchemaName());
		}
		m.put("tableName", tableName);
		List<Map<String, Object>> ll = CommonUtils.executeQuery("select 1 from information_schema.tables where table_schema = @tableSchema and table_name = @tableName", m);
		return (ll != null && !ll.isEmpty());
	}
	
	/**
	 * sysobjects is searched by name alone, with no object-type filter.
	 */
	public static boolean isSQLServerTableExists(String tableName) throws SQLException {
		List<Map<String, Object>> ll = CommonUtils.executeQuery("select 1 as table_exists from sysobjects where name = ?", tableName);
		return (ll != null && !ll.isEmpty());
	}
	public static List<ColumnComment> getSQLServerTableAndComments() throws SQLException {
		return getSQLServerTableAndComments(null);
	}
	/**
	 * Type 'U' selects user tables, and minor_id = 0 joins only table-level extended properties,
	 * not column-level ones; tables without a property still appear, with a null value.
	 */
	public static List<ColumnComment> getSQLServerTableAndComments(String tableName) throws SQLException {
		List<ColumnComment> res = new ArrayList<ColumnComment>();
		Map<String, Object> params = new HashMap<String, Object>();	
		if(tableName != null) {
			if(tableName.indexOf('%') >= 0) {
				params.put("tableName", tableName);
			} else {
				params.put("tableName", '%' + tableName + '%');
			}
		}
		
		List<Map<String, Object>> ll = CommonUtils.executeQuery("select a.name,b.value from sysobjects a left join sys.extended_properties b on a.id = b.major_id and b.minor_id = 0 where a.type = 'U' and a.name like @tableName order by a.name", params);
		for(Map<String, Object> m : ll) {
			ColumnComment cc = new ColumnComment();
			cc.setColumnName(BaseHelpUtils.getStringValue(m, "name"));
			cc.setComment(BaseHelpUtils.getStringValue(m, "value"));
			res.add(cc);
		}
		return res;
	}
	/**
	 * Reads the table-level 'MS_Description' property and returns the first row's value, or ""
	 * when there is none.
	 */
	public static String getSQLServerTableComments(String tableName) throws SQLException {
		List<Map<String, Object>> ll = CommonUtils.executeQuery("select b.value from sysobjects a left join sys.extended_properties b on a.id = b.major_id and b.minor_id = 0 where b.name = 'MS_Description' and a.name = ?", tableName);
		if(ll != null && !ll.isEmpty()) {
			for(Map<String, Object> m : ll) {
				return BaseHelpUtils.getFirstString(m);
			}
		} else {
			return "";
		}
		return "";
	}
	/**
	 * Column descriptions are matched by joining syscolumns.colid to the property's minor_id,
	 * limited to 'MS_Description' entries.
	 */
	public static List<ColumnComment> getSQLServerColumnComments(String tableName) throws SQLException {
		List<ColumnComment> res = new ArrayList<ColumnComment>();
		List<Map<String, Object>> ll = CommonUtils.executeQuery("select b.name,c.value from sys.sysobjects a left join sys.syscolumns b on a.id = b.id right join sys.extended_properties c on b.id = c.major_id and c.name = 'MS_Description' and b.colid = c.minor_id where a.name =  ?", tableName);
		for(Map<String, Object> m : ll) {
			ColumnComment cc = new ColumnComment();
			cc.setColumnName(BaseHelpUtils.getStringValue(m, "name"));
			cc.setComment(BaseHelpUtils.getStringValue(m, "value"));
			res.add(cc);
		}
		return res;
	}
	
	/**
	 * 生成创建新表的SQL语句
	 * */
	public static String generateCreateTableSQL(String tableName, List<TableColumn> cols, int dbtype) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ");
		sb.append(getTableName(tableName));
		sb.append(" ( ");
		sb.append(TableColumn.generateColumnList(cols, dbtype));
		sb.append(" ) ");
		return sb.toString();
	}	
	/**
	 * 生成Alter语句增加新的列
	 * */
	public static String generateAlterLostColumns(String tableName, List<TableColumn> cols, int dbtype) {
		// Statements are joined by ";" without a leading separator. For columns a and b the result
		// is "ALTER TABLE t ADD COLUMN a... ;ALTER TABLE t ADD COLUMN b... ". An empty list gives
		// "".
		StringBuilder sb = new StringBuilder();
		int count = 0;
		for(TableColumn c : cols) {			
			if(count++ > 0) {
				sb.append(";");
			}
			sb.append("ALTER TABLE ");
			sb.append(getTableName(tableName));
			sb.append(" ADD COLUMN ");
			sb.append(c.generateColumnDefinition(dbtype));
			sb.append(" ");
		}		
		return sb.toString();
	}
	/**
	 * Single-column form; checkTable runs one such statement per executeUpdate call.
	 */
	public static String generateAlterLostColumns(String tableName, TableColumn c, int dbtype) {
		StringBuilder sb = new StringBuilder();		
		sb.append("ALTER TABLE ");
		sb.append(getTableName(tableName));
		sb.append(" ADD COLUMN ");
		sb.append(c.generateColumnDefinition(dbtype));		
		return sb.toString();
	}
	/**
	 * Tables are checked in list order. Errors inside checkTable's try block are printed rather
	 * than thrown, so they do not stop the loop.
	 */
	public static void checkSystemTables(List<Table> tables) {
		for(Table t : tables) {
			checkTable(t);
		}
	}
	
	/**
	 * Drops everything up to and including the first dot; a name without a dot is returned
	 * unchanged.
	 */
	public static String getTableName(String name) {
		int idx = name.indexOf('.');
		if(idx == -1) {
			return name;
		}
		return name.substring(idx + 1);
	}
	
	/**
	 * Creates the table when it is missing, or adds the columns it lacks. It then seeds
	 * system_data_types if that table is empty.
	 */
	public static void checkTable(Table table) {
		String tableName = table.getTableName();
		tableName = CommonUtils.getTableName(tableName);
		
		__logger.debug(String.format("check [%1$s]", tableName));
		try {
			DelicacyConnection dc = ThreadConnection.getConnection();
			Connection conn = dc.getConnection();
			String sql = null;
			boolean foundTable = false;
			//检查数据表或修改数据表
			tableName = tableName.toLowerCase();
			if(!isTableExists(tableName)) {
				tableName = tableName.toUpperCase();
				foundTable = isTableExists(tableName);
			} else {
				foundTable = true;
			}
			//表不存在，添加新表
			if(!foundTable) {
				tableName = tableName.toLowerCase();
				sql = generateCreateTableSQL(tableName, table.getColumns(), dc.getDatabaseType());
				__logger.debug(sql);
				Statement stmt = conn.createStatement();
				stmt.executeUpdate(sql);
				//PostgreSQL: 生成列的说明SQL语句			
				if(dc.getDatabaseType() == 0) {
					for(TableColumn tc : table.getColumns()) {
						String commentSQL = table.generateColumnCommentSQL(tc);
						if(BaseHelpUtils.isNullOrEmpty(commentSQL)) {
							continue;
						}
						stmt.executeUpdate(commentSQL);	
						__logger.debug(commentSQL);
					}
				}			

				//创建索引
				for(TableIndex ti : table.getIndexes()) {
					//PostgreSQL主键自动创建
					if(ti.getIndexName().endsWith("pkey")) {
						continue;
					}
					try {
						stmt.executeUpdate(ti.getIndexDef());
						__logger.debug(ti.getIndexDef());
					} catch(Exception eee) {
						__logger.error(eee);
					}
				}
				stmt.close();
				// Refreshes the cached table list so later existence checks see the new table.
				updateCachedDatabaseTables();
			} else {
				// An existing table is compared column by column with the definition; the columns
				// it lacks are added one ALTER at a time, in definition order.
				List<TableColumn> current = getTableColumns(tableName);
				List<TableColumn> losted = getLostColumns(current, table.getColumns());
				if(losted.size() > 0) {
					Statement stmt = conn.createStatement();
					for(TableColumn c : losted) {
						sql = generateAlterLostColumns(tableName, c, dc.getDatabaseType());
						stmt.executeUpdate(sql);
						__logger.debug(sql);
						//PostgreSQL
						if(dc.getDatabaseType() == 0) {
							sql = table.generateColumnCommentSQL(c);
							if(BaseHelpUtils.isNullOrEmpty(sql)) {
								// When a column has no comment SQL, the loop moves on to the next
								// column; its ALTER has already run.
								continue;
							}
							stmt.executeUpdate(sql);
							__logger.debug(sql);
						}
					}		
					stmt.close();
					// After columns are added, the table entry is requested from
					// CommonUtils.getCachedTable with true as the second argument.
					CommonUtils.getCachedTable(tableName, true);
				}
			}
			//添加基本数据
			if(GenericBase.compareColumnName(tableName, "system_data_types")) {
				List<Map<String, Object>> num = CommonUtils.executeQuery("select count(1) from system_data_types");
				int rowNum = BaseHelpUtils.getFirstInt(num.get(0));
				if(rowNum == 0) {
					CommonUtils.executeUpdate("insert into system_data_types (data_type_class, data_type, remark) values (?,?,?)", 0, 0, "员工编码");
					CommonUtils.executeUpdate("insert into system_data_types (data_type_class, data_type, remark) values (?,?,?)", 1, 0, "机构编码");
					CommonUtils.executeUpdate("insert into system_data_types (data_type_class, data_type, remark) values (?,?,?)", 2, 0, "部门编码");
					CommonUtils.executeUpdate("insert into system_data_types (data_type_class, data_type, remark) values (?,?,?)", 3, 0, "角色编码");
					CommonUtils.executeUpdate("insert into system_data_types (data_type_class, data_type, remark) values (?,?,?)", 4, 0, "岗位编码");
					CommonUtils.executeUpdate("insert into system_data_types (data_type_class, data_type, remark) values (?,?,?)", 5, 0, "备用");
				}
			}
		} catch(Exception ee) {
			// Exceptions are only printed, so the caller cannot tell whether the table was created
			// or altered.
			ee.printStackTrace();
		}
	}
	/**
	 * 比较两个表结构，并返回std指定的比current多出的列
	 * */
	public static List<TableColumn> getLostColumns(List<TableColumn> current, List<TableColumn> std) {
		// Returns the columns of std that have no case-insensitive name match in current, in std
		// order. For example, current {id, name} and std {ID, name, age} give [age]; duplicates in
		// std are each returned.
		List<TableColumn> res = new ArrayList<TableColumn>();
		for(TableColumn s : std) {
			boolean found = false;
			for(TableColumn c : current) {
				if(s.getColumnName().equalsIgnoreCase(c.getColumnName())) {
					found = true;
					break;
				}
			}
			if(!found) {
				res.add(s);
			}
		}		
		return res;
	}
	
	/**
	 * Builds a new list of twelve column definitions on each call, so callers may change it
	 * freely. select_id is a varchar(64) primary key. The type names follow PostgreSQL style
	 * (varchar, bool, int4), and the boolean defaults are the strings "true" and "false".
	 */
	public static List<TableColumn> generateColumnDomainColumns() {
		List<TableColumn> cols = new ArrayList<TableColumn>();
		TableColumn c = new TableColumn();
		c.setColumnName("select_id");
		c.setDataType(DataTypes.DATATYPE_STRING);
		c.setTypeName("varchar");
		c.setColumnSize(64);
		c.setPrimaryKey(true);
		cols.add(c);
		
		c = new TableColumn();
		c.setColumnName("table_name");
		c.setDataType(DataTypes.DATATYPE_STRING);
		c.setTypeName("varchar");
		c.setColumnSize(64);
		cols.add(c);
		
		c = new TableColumn();
		c.setColumnName("key_column");
		c.setDataType(DataTypes.DATATYPE_STRING);
		c.setTypeName("varchar");
		c.setColumnSize(64);
		cols.add(c);
		
		c = new TableColumn();
		c.setColumnName("value_column");
		c.setDataType(DataTypes.DATATYPE_STRING);
		c.setTypeName("varchar");
		c.setColumnSize(64);
		cols.add(c);
		
		c = new TableColumn();
		c.setColumnName("condition_column");
		c.setDataType(DataTypes.DATATYPE_STRING);
		c.setTypeName("varchar");
		c.setColumnSize(64);
		cols.add(c);
		
		c = new TableColumn();
		c.setColumnName("additional_condition");
		c.setDataType(DataTypes.DATATYPE_STRING);
		c.setTypeName("varchar");
		c.setColumnSize(64);
		cols.add(c);
		
		c = new TableColumn();
		c.setColumnName("is_basic_data");
		c.setDataType(DataTypes.DATATYPE_BOOLEAN);
		c.setTypeName("bool");
		c.setColumnSize(64);
		c.setDefaultValue("true");
		cols.add(c);
		
		c = new TableColumn();
		c.setColumnName("application_id");
		c.setDataType(DataTypes.DATATYPE_INTEGER);
		c.setTypeName("int4");
		c.setColumnSize(64);
		cols.add(c);
		
		c = new TableColumn();
		c.setColumnName("load_on_startup");
		c.setDataType(DataTypes.DATATYPE_BOOLEAN);
		c.setTypeName("bool");
		c.setDefaultValue("true");
		c.setColumnSize(64);
		cols.add(c);
		
		c = new TableColumn();
		c.setColumnName("root_value");
		c.setDataType(DataTypes.DATATYPE_STRING);
		c.setTypeName("varchar");
		c.setColumnSize(32);
		cols.add(c);
		
		c = new TableColumn();
		c.setColumnName("load_on_server");
		c.setDataType(DataTypes.DATATYPE_BOOLEAN);
		c.setTypeName("bool");
		c.setDefaultValue("false");
		c.setColumnSize(32);
		cols.add(c);
		
		c = new TableColumn();
		c.setColumnName("is_tree_data");
		c.setDataType(DataTypes.DATATYPE_BOOLEAN);
		c.setTypeName("bool");
		c.setDefaultValue("false");
		c.setColumnSize(32);
		cols.add(c);
		
		return cols;
	}
	
}
