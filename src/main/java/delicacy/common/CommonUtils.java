/*
 * Static helpers shared by the data layer and the socket transport. Table metadata is read from
 * DatabaseSchema into a per-connection cache that expires after a time limit. Row maps are turned
 * into FieldValue lists, then into INSERT, UPDATE, DELETE or SELECT text with question-mark
 * placeholders, and run on the thread's connection from ThreadConnection. Queries pass through
 * preprocessSQL, which keeps parsed QueryArgument objects in SQLPOOLS and hands each caller a
 * copy; results come back as lists of maps keyed by formatted column names. Packets cross a socket
 * as a 30-byte ASCII length header followed by text, file-info JSON, and then binary data or file
 * content, with progress events for resumable file transfers.
 */
package delicacy.common;

import delicacy.connection.DelicacyConnection;
import delicacy.connection.ThreadConnection;
import delicacy.file.common.FileProgressCommon;
import delicacy.socket.SocketUtils;
import delicacy.system.bean.BaseFileTransferProgress;
import delicacy.system.dao.FileTransferProgress;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.Socket;
import java.net.URLDecoder;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Stack;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.Inflater;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 数据库表操作工具类
 */
@SuppressWarnings("unchecked")
public class CommonUtils {
	
	
	/**
	 * Chunk size for every socket and file loop in this class: one read or write moves at most
	 * 65,535 bytes, so a 150,000-byte body goes out as 65,535 + 65,535 + 18,930 bytes.
	 */
	public static final int BUFF_LENGTH=65535;
	
	/**
	 * 接收文件时可以在内存中保留的最大数据长度 = 50 M
	 */
	public static final long MAX_MEMORY_FILE=1024*1024*50;
	
	
	
	/**
	 * 文本数据超过此长度时压缩发送，也用作压缩缓冲大小
	 */
	public static final int MAX_UNCOMPRESS_LENGTH=8192;
	
	/**
	 * 存储原始数据
	 */
	public static final String ORIGINALCONTENT="____OriginalData";
	

	/**
	 * 数据库查询替换用1=1语句
	 */
	public static final String STATIC_TRUE="1=1";
	
	/**
	 * 当前线程执行SQL的日志
	 */
	public static final ThreadLocal<StringBuilder> THREADLOGS=new ThreadLocal<StringBuilder>();
	
	/**
	 * 当前线程最后执行的SQL
	 */
	public static final ThreadLocal<String> LASTEXECUTEDSQL=new ThreadLocal<String>();
	
	/**
	 * 缓冲类型：表字段
	 */
	public static final int CACHED_TYPE_TABLE_COLUMN=0;
	/**
	 * 缓冲类型： sql语句对象描述
	 */
	public static final int CACHED_TYPE_SQL_DESCRIPTION=1;
	/**
	 * 缓冲类型： sql语句分页语句
	 */
	public static final int CACHED_TYPE_SQL_PAGE=2;
	
	
	/**
	 * 缓冲类型： sql查询语句字段名称列表
	 */
	public static final int CACHED_TYPE_SQL_COLUMN_NAMES=3;
	
	/**
	 * 缓冲类型：SQL查询语句在表中的所有字段名称
	 */
	public static final int CACHED_TYPE_SQL_QUERY_ARGUMENT=4;
	
	/**
	 * 缓冲过期时间，5个小时，超过这个时间的缓冲数据将重新刷新读取
	 */
	public static final int TIMEOUT_CACHED=18000000;
	
	/**
	 * Every executed SQL text and each bound argument is logged here at debug level, besides the
	 * per-thread THREADLOGS buffer that the query methods fill.
	 */
	private static final Logger MYLOGGER = LogManager.getLogger(CommonUtils.class);

	
	/**
	 *  SQL函数集合： SQL语句，替换语句
	 */
	public static ConcurrentHashMap<String, QueryArgument>  SQLPOOLS=new ConcurrentHashMap<String,QueryArgument>();
	
	
	/**
	 * 全局对象缓冲，数据字典对象和格式化名称使用
	 */
	public static ConcurrentHashMap<String,CachedObject>  CACHEDOBJECT=new ConcurrentHashMap<String,CachedObject>();
	
	/**
	 * 全局字段名称格式化
	 */
	public static ConcurrentHashMap<String,String>  COLUMNNAMES=new ConcurrentHashMap<String,String>();
	
	/**
	 * 全局的表字段列表对象集合
	 */
	public static ConcurrentHashMap<String,List<TableColumn>> TABLECOLUMNS=new ConcurrentHashMap<String,List<TableColumn>>();
	
	/**
	 * 将列表中以SystemProcessor结尾的处理类放到最后
	 * @param source 原始处理类列表
	 * @return 经过排序的处理类列表
	 */
	public static String[] sortProcessors(String[] source){
		// Two passes keep the original order inside each group, so {AProc, XSystemProcessor,
		// BProc} becomes {AProc, BProc, XSystemProcessor}; the result always has the same length
		// as source.
		String[] res=new String[source.length];
		int idx=0;
		for(int i=0;i<source.length;i++){
			if(!source[i].endsWith("SystemProcessor")){
				res[idx++]=source[i];
			}
		}
		// Second pass appends only the names the first pass skipped, so every slot of res is
		// filled exactly once.
		for(int i=0;i<source.length;i++){
			if(source[i].endsWith("SystemProcessor")){
				res[idx++]=source[i];
			}
		}
		return res;
	}
	
	
	
	
	
	/**
	 * 从数据字典缓冲里面获取某个表的基本信息
	 * @param tableName  数据表名称
	 * @return 表对象
	 */
	public static Table getCachedTable(String tableName){
		// Passing false lets a cached entry younger than TIMEOUT_CACHED be returned without
		// touching the schema.
		return getCachedTable(tableName, false);
	}
	
	
	
	/**
	 * 从数据字典池里面获取某个表的列定义，列名称支持大小写
	 * @param tableName  表名称
	 * @param isRealTime  是否需要立即读取数据字典，true 表示不利用缓冲，直接从数据库读取
	 * @return 表对象
	 */
	public static Table getCachedTable(String tableName,boolean isRealTime)
	{
		// Returns the table with its column list attached; the result is cached under the
		// connection and the lowercased name and rebuilt once older than TIMEOUT_CACHED.
		CachedObject co=null;
		// Lowercasing makes "ORDERS" and "orders" share one cache entry and one schema lookup; a
		// null name fails here.
		tableName=tableName.toLowerCase();
		// The cache key is ThreadConnection.CURRENTCONNECTION's string form followed by the
		// lowercased table name.
		String cacheKey=ThreadConnection.CURRENTCONNECTION+tableName;
		
		// With isRealTime true the cached copy is never read, but the freshly loaded table below
		// still replaces it, so later cached calls see the new data.
		if(!isRealTime&&CACHEDOBJECT.containsKey(cacheKey)){
			co=CACHEDOBJECT.get(cacheKey);
			// An entry whose age is 18,000,000 ms (5 hours) or more falls through and is reloaded
			// instead of being returned.
			if(System.currentTimeMillis()-co.getLastUpdateTime()<TIMEOUT_CACHED){
				return (Table) co.getCachedValue();
			}
		}
		
		// A missing table is not cached, so every later call for that name queries the schema
		// again.
		Table t=DatabaseSchema.getTableFromCache(tableName);
		if(t==null){
			return null;
		}
		// Columns are looked up by the table object's own name rather than by the lowercased
		// argument.
		List<TableColumn> columns=DatabaseSchema.getTableColumns(t.getTableName());
		t.setColumns(columns);
	
		// The new entry replaces any expired one under the same key; its getLastUpdateTime is what
		// the age test above reads on later calls.
		co=new CachedObject();
		co.setCachedValue(t);
		CACHEDOBJECT.put(cacheKey, co);
		return t;
	}
	
	
	

	
	
	/**
	 * @param data 用于保存的数据
	 * @param fkName 主表明细表关联外键名称，如:salordid, insalid... ，大小写不敏感
	 * @param keyValue 主表明细表关联外键值
	 */
	public static void saveDetailTable(String tableName, Map<String, Object> data, String fkName, Object keyValue) throws SQLException{
		// Upserts one detail row tied to its master by fkName: the first existing row with that
		// foreign key value is updated column by column, or a new row is inserted when none
		// exists.
		Table table=getCachedTable(tableName);
		tableName=tableName.toLowerCase();
		
		// Builds "SELECT <all columns> FROM <table> WHERE <fkName> = ?"; selectOne runs it with
		// page 1 of size 1, so only the first matching row is compared.
		String sql=generateSelectSQL(table,fkName);
		Map<String, Object> originalData=selectOne(sql, keyValue);
		
		// The foreign key value is written into the caller's map before the field lists are built,
		// so it is saved and compared even if the caller left it out; the caller's map is changed.
		data.put(fkName, keyValue);
		
		
		List<FieldValue> fieldValues=new ArrayList<FieldValue>();
		// No row for this foreign key yet, so the map becomes an INSERT of the table columns it
		// contains.
		if(originalData==null){
			fieldValues=generateFieldValuesForInsert(table, data);
			sql=generateInsertSQL(tableName, fieldValues);
			// For a numeric auto-increment key the insert asks the driver for generated keys; this
			// method discards them either way.
			if(table.getKeyColumn().isNumberColumn()&&Boolean.TRUE.equals(table.getKeyColumn().isAutoincreasment())){
				executeInsertWithFieldValues(sql, fieldValues);
			}else{
				executeUpdateWithFieldValues(sql, fieldValues);
			}
		}else{
			String keyName=table.getKeyColumn().getColumnName();
			// When the caller's map has no primary key entry, the found row's key is copied in so
			// the UPDATE's WHERE clause targets that row.
			if(BaseHelpUtils.getMapKeyName(data, keyName)==null){//按外键找到的记录，用它的主键更新
				data.put(keyName, originalData.get(BaseHelpUtils.getMapKeyName(originalData, keyName)));
			}
			fieldValues=generateFieldValuesForUpdate(table, data, originalData);
			// The update list always ends with the key entry, so size 1 means no column changed
			// and no UPDATE is issued.
			if(fieldValues.size()>1){
				sql=generateUpdateSQL(fieldValues, table);
				executeUpdateWithFieldValues(sql, fieldValues);
			}
			
		}
		
	}

	
	
	/**
	 * Synchronises all detail rows of one master: incoming rows matching an existing key are
	 * updated, rows without a key or with an unknown key are inserted, and existing rows missing
	 * from the list are deleted. Updates run during matching, then inserts, then deletes.
	 */
	public static void saveDetailTable(List<Map<String, Object>> ll,String tableName,String fkName, Object keyValue)throws Exception{
		Table table=getCachedTable(tableName);
		tableName=tableName.toLowerCase();
		
		String sql=generateSelectSQL(table,fkName);
		// Every existing row for the foreign key value is loaded once; all matching afterwards
		// happens in memory.
		List<Map<String, Object>> originalData=executeQuery(sql, keyValue);
		
		// Each incoming map is stamped with the foreign key value first, so inserts and update
		// comparisons include it.
		for(Map<String,Object> m:ll){
			m.put(fkName, keyValue);
		}
		List<FieldValue> fieldValues=new ArrayList<FieldValue>();
		List<Map<String,Object>> needToAdd=new ArrayList<Map<String,Object>>();
		List<Map<String,Object>> needToDelete=new ArrayList<Map<String,Object>>();
		
		boolean found=false;
		// Each incoming row is checked against every existing row, so work grows with the product
		// of the two list sizes.
		for(Map<String,Object> m:ll){
			found=false;
			String keyName=BaseHelpUtils.getMapKeyName(m, table.getKeyColumn().getColumnName());
			if (keyName==null){
				needToAdd.add(m);
				continue;
			}
			for(Map<String,Object> o:originalData){
				Object cvalue=m.get(keyName);
				String okeyName=BaseHelpUtils.getMapKeyName(o, table.getKeyColumn().getColumnName());
				Object ovalue=o.get(okeyName);
				
				// isSameValue compares numbers by value, so an incoming Integer 7 matches a
				// database Long 7.
				if(!isSameValue(cvalue, ovalue)){
					continue;
				}
				found=true;
				fieldValues=generateFieldValuesForUpdate(table, m, o);
				// Same rule as the single-row variant: only the trailing key entry means nothing
				// changed.
				if(fieldValues.size()>1){
					sql=generateUpdateSQL(fieldValues, table);
					executeUpdateWithFieldValues(sql, fieldValues);
				}
				break;
			}
			if(!found){
				needToAdd.add(m);
			}
		}
		
		
		// An existing row counts as kept only when some incoming row carries its key; incoming
		// rows without a key cannot match and are skipped in this pass.
		for(Map<String,Object> o:originalData){
		
			found=false;
			
			for(Map<String,Object> m:ll){
				String keyName=BaseHelpUtils.getMapKeyName(m, table.getKeyColumn().getColumnName());
				if (keyName==null){
					continue;
				}
				Object cvalue=m.get(keyName);
				String okeyName=BaseHelpUtils.getMapKeyName(o, table.getKeyColumn().getColumnName());
				Object ovalue=o.get(okeyName);
				if(isSameValue(cvalue,ovalue)){
					found=true;
					break;
				}
			}
			
			if(!found){
				needToDelete.add(o);
			}
		}
		
		
		// Inserts here go through executeUpdateWithFieldValues whatever the key type, so generated
		// keys are not read back.
		for(Map<String,Object> m:needToAdd){
			fieldValues=generateFieldValuesForInsert(table, m);
			sql=generateInsertSQL(tableName, fieldValues);
			executeUpdateWithFieldValues(sql, fieldValues);
		}
		
		
		// Each removed row gets its own "DELETE FROM <table> WHERE <key> = ?" bound to that row's
		// key value.
		for(Map<String,Object> m:needToDelete){
			sql=generateDeleteSQL(table);
			String keyName=BaseHelpUtils.getMapKeyName(m, table.getKeyColumn().getColumnName());
			executeUpdate(sql, m.get(keyName));
		}
		
	}
	
	
	
	
	/**
	 * 判断两个语句是否开头相同，每个语句字符的转义状态也相同
	 * @param source 原始语句
	 * @param ss 用作比较的语句
	 * @return 语句是否匹配：true 匹配， false 不匹配
	 */
	public static boolean startsWith(String source,String ss){
		// A null string counts as length 0, so startsWith(x, null) is true and startsWith(null,
		// "a") is false.
		int lens=source==null?0:source.length();
		int lend=ss==null?0:ss.length();
		if(lens<lend){
			return false;
		}
		
		// Only the result of GenericBase.isEscapedChar at each position is compared, not the
		// characters, so two different characters of the same class count as a match.
		for(int i=0;i<lend;i++){
			if(GenericBase.isEscapedChar(source.charAt(i))!=GenericBase.isEscapedChar(ss.charAt(i))){
				return false;
			}
		}
		
		return true;
	}
	
	
	
	/**
	 * 从data中找到tableName中的数据保存到数据库里面，data中的数据是整个表的数据，共享数据库连接
	 * 如果表的主键是自增长，则返回插入生成的主键值，否则返回生成的或已有的主键值
	 * @param tableName 需要保存数据的表名称
	 * @param data 包含所有表数据的原始数据
	 * @return 需要保存数据的表的主表数据的ID
	 */
	public static Object saveMainTable(String tableName,Map<String,Object> data) throws SQLException{
		//列表对象
		Table table=getCachedTable(tableName);
		// The lowercased name is used only in the INSERT text; lookups above already went through
		// getCachedTable.
		tableName=tableName.toLowerCase();
		
		//主表主键存取map中的真实对应名称，这个名称和主键名称大小写大小可能不同
		String keyName=BaseHelpUtils.getMapKeyName(data,table.getKeyColumn().getColumnName());
		// keyName holds the spelling of the key column as it appears in data, which may differ in
		// case from the table's column name.
		List<FieldValue> fieldValues=new ArrayList<FieldValue>();
		String sql=null;
		
		//从数据表名称对应的数据中生成保存在列表对应的数据
		Map<String, Object> tableData=generateTableData(table,data);
		
		// Whether the key column appears in data decides between INSERT and UPDATE.
		if (keyName==null){//主键没有找到，说明是新数据，生成插入INSERT语句
			fieldValues=generateFieldValuesForInsert(table, tableData);
			sql=generateInsertSQL(tableName, fieldValues);
			// For a numeric auto-increment key the generated-key result is read back; its names
			// pass through formatJavaName and are found again by the key column name.
			if(table.getKeyColumn().isNumberColumn()&&Boolean.TRUE.equals(table.getKeyColumn().isAutoincreasment())){
				Map<String ,Object> mm=executeInsertWithFieldValues(sql, fieldValues);
				keyName=BaseHelpUtils.getMapKeyName(mm, table.getKeyColumn().getColumnName());
				return mm.get(keyName);  //返回插入数据生成的主键数值
			}else{
				executeUpdateWithFieldValues(sql, fieldValues);
				// generateFieldValuesForInsert puts a generated string key first only when the key
				// was missing; otherwise the first entry is the first table column present in
				// data.
				return fieldValues.get(0).getValue();//返回插入时第一个字段的值，生成UUID主键时第一个字段是主键
			}
		}else{//主键找到主表数据，需要更新
			// Loads the current row by primary key so only changed columns are written.
			sql=generateSelectSQL(table);
			Map<String, Object> originalData=selectOne(sql, data.get(keyName));
			
			fieldValues=generateFieldValuesForUpdate(table, tableData, originalData);
			// Size 1 means only the trailing key entry is present, so the UPDATE is skipped.
			if(fieldValues.size()>1){
				sql=generateUpdateSQL(fieldValues, table);
				executeUpdateWithFieldValues(sql, fieldValues);
			}
		}
		// On the update path the caller's own key value is returned unchanged.
		return data.get(keyName);
	}
	
	
	
	/**
	 * 根据字段值列表生成一个UPDATE更新语句
	 * @param fieldValues 字段值列表
	 * @param t 对应数据表对象
	 * @return 返回生成的UPDATE语句
	 */
	public static String generateUpdateSQL(List<FieldValue> fieldValues,Table t){
		// Builds SET from every non-key entry in list order and a single WHERE key = ?; [name,
		// qty, id] on table t with key id gives "UPDATE t SET name = ?,qty = ? WHERE id = ?".
		// Binding the list in order therefore needs the key last, which
		// generateFieldValuesForUpdate provides.
		StringBuilder sb=new StringBuilder();
		sb.append("UPDATE ");
		sb.append(t.getTableName());
		sb.append(" SET ");
		int count=0;
		for(FieldValue ii:fieldValues){
			// The key column is matched with case-sensitive equals and left out of SET; its value
			// binds to the WHERE placeholder instead.
			if(ii.getColumn().getColumnName().equals(t.getKeyColumn().getColumnName())){
				continue;
			}
			if (count++>0) { //字段之间用逗号隔开
				sb.append(",");
			}
			sb.append(ii.getColumn().getColumnName());
			sb.append(" = ?");
		}
		sb.append(" WHERE ");
		sb.append(t.getKeyColumn().getColumnName());
		sb.append(" = ?");
		return sb.toString();
	}
	
	
	public static String generateDeleteSQL(Table t){
		// Produces "DELETE FROM <table> WHERE <key> = ?", which takes exactly one bound value.
		StringBuilder sb=new StringBuilder();
		sb.append("DELETE FROM ");
		sb.append(t.getTableName());
		sb.append(" WHERE ");
		sb.append(t.getKeyColumn().getColumnName());
		sb.append(" = ?");
		return sb.toString();
	}
	
	
	public static String generateSelectSQL(Table t){
		// Selects by primary key, so the result fits selectOne lookups by id.
		return generateSelectSQL(t, t.getKeyColumn().getColumnName());
	}
	
	
	public static String generateSelectSQL(Table t, String idName){
		// Lists every cached column; idName goes into the WHERE clause verbatim, so it must be a
		// column name and not a value.
		StringBuilder sb=new StringBuilder();
		sb.append("SELECT ");
		int count=0;
		for(TableColumn ii:t.getColumns()){
			if (count++>0) {//字段之间用逗号隔开
				sb.append(",");
			}
			sb.append(ii.getColumnName());
		}
		sb.append(" FROM ");
		sb.append(t.getTableName());
		sb.append(" WHERE ");
		// The filter column is written as given, with no quoting or case adjustment.
		sb.append(idName);
		sb.append(" = ?");
		return sb.toString();
	}
	
	
	/**
	 * 生成INSERT语句
	 * @param tableName 数据表名称
	 * @param fieldValues 字段值列表
	 * @return INSERT语句，参数占位符都用问号表示
	 */
	public static String generateInsertSQL(String tableName,List<FieldValue> fieldValues){
		// Column names and placeholders come from the same list in the same order, so binding
		// fieldValues in order lines up; three values a, b, c on table t give "INSERT INTO t
		// (a,b,c ) VALUES (?,?,? )".
		StringBuilder sb=new StringBuilder();
		sb.append("INSERT INTO ");
		sb.append(tableName);
		sb.append(" (");
		
		int count = 0;
		for (FieldValue fv : fieldValues) {
			if (count++ > 0) { //插入字段之间用逗号隔开
				sb.append(",");
			}
			sb.append(fv.getColumn().getColumnName());
		}
		
		// The placeholder loop restarts the counter so its commas match the column list exactly.
		sb.append(" ) VALUES (");
		
		count=0;
		for (FieldValue fv : fieldValues) {
			if (count++ > 0) { //插入字段之间用逗号隔开
				sb.append(",");
			}
			sb.append("?");
		}
		
		sb.append(" )");
		return sb.toString();
	}
	
	
	
	public static Object[] generateValues(List<FieldValue> fieldValues){
		// Values are returned in list order, matching the placeholder order of generateInsertSQL.
		Object[] res=new Object[fieldValues.size()];
		int count=0;
		for (FieldValue fv : fieldValues) {
			res[count++] = fv.getValue();
		}
		return res;
	}
	
	/**
	 * 生成UPDATE语句更新参数值的顺序，顺序是接收值参数，最后是主键ID
	 * @param fieldValues 字段值列表
	 * @param keyValue 主键ID值
	 * @return 字段值
	 */
	public static Object[] generateValuesForUpdate(List<FieldValue> fieldValues,Object keyValue){
		// The array is one longer than the list so the key value sits last, matching the trailing
		// WHERE placeholder.
		Object[] res=new Object[fieldValues.size()+1];
		int count=0;
		for (FieldValue fv : fieldValues) {
			res[count++] = fv.getValue();
		}
		// After the loop count equals fieldValues.size(), the extra slot reserved for the key.
		res[count]=keyValue;
		return res;
	}
	
	/**
	 * 根据提供的数据生成列表
	 * @param t 数据表对象
	 * @param data 需要保存的数据
	 * @return 字段值列表
	 */
	public static List<FieldValue> generateFieldValuesForInsert(Table t,Map<String, Object> data){
		// Builds the INSERT field list: an optional generated key first, then every table column
		// present in data, in table column order.
		List<FieldValue> res=new ArrayList<FieldValue>();
		FieldValue fv=null;
		
		//如果主键是字符串类型且没有提供主键值，主键是一个去掉横线的UUID字符串
		TableColumn keyColumn=t.getKeyColumn();
		String keyDataName=BaseHelpUtils.getMapKeyName(data, keyColumn.getColumnName());
		
		// A key is generated only for a string-typed key that data lacks; numeric keys are left to
		// the database.
		if(keyColumn.isStringType() && keyDataName==null){
			fv=new FieldValue();
			fv.setColumn(keyColumn);
			fv.setDataName(keyColumn.getColumnName());
			// The generated key is capped at 24 characters: a 36-wide column gets 24, a 16-wide
			// column gets 16.
			if(keyColumn.getColumnSize()>24){
				fv.setValue(generateUUID(24));
			}else{
				fv.setValue(generateUUID(keyColumn.getColumnSize()));
			}
			res.add(fv);
		}
		
		
		String fieldName=null;
		// Columns absent from data are left out entirely, so the database default applies to them;
		// the map's own spelling is kept as the data name.
		for(TableColumn tc : t.getColumns()){
			fieldName=BaseHelpUtils.getMapKeyName(data, tc.getColumnName());
			if(fieldName==null){
				continue;
			}
			fv = new FieldValue();
			fv.setColumn(tc);
			fv.setDataName(fieldName);
			fv.setValue(data.get(fieldName));
			res.add(fv);
		}
		return res;
	} 
	
	/**
	 * 在数据库内查询到的数据更改过后生成一个新的数据库UPDATE语句所需要赋值的字段列表（只包括更改过的字段）
	 * @param t 数据表对象
	 * @param data 需要保存的数据
	 * @param originalData 数据库查询出来的符合ID值的字段值
	 * @return 字段值列表
	 */
	public static List<FieldValue> generateFieldValuesForUpdate(Table t,Map<String, Object> data,Map<String, Object> originalData){
		// Returns only the changed columns followed by the key entry; callers read size 1 as no
		// change.
		List<FieldValue> fields=new ArrayList<FieldValue>();
		
		String fieldName=null;
		for(TableColumn ii:t.getColumns()){
			// Columns the caller did not supply are skipped, so a partial map updates only the
			// fields it names.
			fieldName=BaseHelpUtils.getMapKeyName(data, ii.getColumnName());
			if(fieldName==null){
				continue;
			}
			Object currentValue=data.get(fieldName);
			String originalName=BaseHelpUtils.getMapKeyName(originalData, ii.getColumnName());
		
			Object originalValue=null;
			// A column missing from the stored row is compared against null, so any non-null
			// incoming value counts as a change.
			if(originalName!=null){
				originalValue=originalData.get(originalName);
			}
			
			// Unchanged values, including an unchanged key column, are dropped here; the key still
			// returns below as the last entry.
			if(isSameValue(currentValue, originalValue)){
				continue;
			}
			
			MYLOGGER.debug(String.format("%1$s(%2$s) Changed，[%3$s] ---> [%4$s]",ii.getColumnName(),ii.getRemark(),originalValue,currentValue));
			
			FieldValue fv=new FieldValue();
			fv.setColumn(ii);
			fv.setDataName(fieldName);
			fv.setValue(currentValue);
			fv.setOldValue(originalValue);
			fields.add(fv);
		}
		
		// The key entry is always appended last, even when nothing changed, to feed the WHERE
		// placeholder of generateUpdateSQL.
		FieldValue fv=new FieldValue();
		fv.setColumn(t.getKeyColumn());
		fieldName=BaseHelpUtils.getMapKeyName(data, t.getKeyColumn().getColumnName());
		fv.setDataName(fieldName);
		fv.setValue(data.get(fieldName));
		fields.add(fv);
		
		return fields;
	}
	
	/**
	 * 比较当前值与数据库中的原值是否相同，数值按大小比较（JSON 的 Integer 与数据库的 Long 相同）
	 */
	public static boolean isSameValue(Object currentValue,Object originalValue){
		// Numbers are compared after GenericBase.__getDecimal conversion, and BigDecimal.compareTo
		// ignores scale, so Integer 5, Long 5 and 5.00 match; a null stored value never matches a
		// number.
		if(currentValue instanceof Number){
			BigDecimal val1=GenericBase.__getDecimal(currentValue);
			BigDecimal val2=GenericBase.__getDecimal(originalValue);
			return val2!=null&&val1.compareTo(val2)==0;
		}
		// Non-numbers use Objects.equals: two nulls match, and the string "5" differs from the
		// number 5 stored in the database.
		return Objects.equals(currentValue, originalValue);
	}
	
	
	
	
	/**
	 * 从数据表名称对应总的数据中生成保存在列表对应的数据
	 * @param t 表对象
	 * @param original 包含所有保存的数据的原始数据列表
	 * @return 返回需要保存的数据表对应的数据
	 */
	public static Map<String, Object> generateTableData(Table t,Map<String,Object> original){
		// Only entries named like table columns are copied, keeping the map's own spelling, so
		// nested detail data and unrelated keys are left out of the save.
		Map<String,Object> res=new HashMap<String,Object>();
		
		//数据map里面的主键名称大小写可能和数据库不一致
		for (TableColumn tc : t.getColumns()) {
			String realName=BaseHelpUtils.getMapKeyName(original,tc.getColumnName());
			if(realName==null){
				continue;
			}
			res.put(realName, original.get(realName));
		}
		
		return res;
	}
	
	
	public static String generateSQLKey(String sql,Object...args){
		// The key starts with one character per argument, '1' for non-null and '0' for null,
		// followed by the SQL; args (5, null) give "10" plus the SQL, so each null pattern has its
		// own SQLPOOLS entry.
		args=SQLProcessor.prepareVarArgument(args);
		StringBuilder sb=new StringBuilder();
		// Only nullness matters here; argument values and types do not change the key.
		for(int i=0;i<args.length;i++){
			if(args[i]==null){
				sb.append('0');
			}else{
				sb.append('1');
			}
		}
		sb.append(sql);
		
		return sb.toString();
	}
	
	
	
	
	/**
	 * 从给定的位置出发，向前查找需要的字符
	 * @param source  原始字符串
	 * @param fromWhere 开始结束位置
	 * @param ch 需要查找的字符
	 * @return >=0 找到的需要字符位置序号 ， -1 没有找到或原始字符串非法
	 */
	public static int findBackChar(String source,int fromWhere ,char ch){
		// Searches backwards including fromWhere; on "a(b(c" with fromWhere 10 and '(' the start
		// is clamped to 4 and index 3 is returned. A negative fromWhere skips the loop and gives
		// -1.
		if(source==null||source.isEmpty()){
			return -1;
		}
		int length=source.length();
		// A start past the end is clamped to the last character instead of failing.
		int startIndex=fromWhere>=length?length-1:fromWhere;
		for(int i=startIndex;i>=0;i--){
			char c=source.charAt(i);
			if(c==ch){
				return i;
			}
		}
		
		return -1;
	}
	
	
	/**
	 * 通过在有效字符串内向前检测合法的变量字符串的起点
	 * @param source 需要查找的原始字符串
	 * @param fromWhere 查找起始位置，包括当前位置
	 * @return >=0 找到的有效字符串开始的序号 ，-1 未找到合法变量起始位置
	 */
	public static int findValidVariableStartPosition(String source,int fromWhere){
		// Walks left while characters are variable characters or accepted by
		// SQLProcessor.canEscape, and returns the index just after the first character that is
		// neither.
		if(source==null||source.isEmpty()){
			return -1;
		}
		int length=source.length();
		int startIndex=fromWhere>=length?length-1:fromWhere;
		// If every character down to index 0 qualifies, the loop ends and -1 is returned rather
		// than 0.
		for(int i=startIndex;i>=0;i--){
			char c=source.charAt(i);
			if(SQLProcessor.canEscape(c)||isVariableChar(c)){
				continue;
			}else{
				return i+1;
			}
		}
		
		return -1;
	}
	
	
	/**
	 * 从给定位置出发，查找下一个合法的或者无法对应的右括号的序号位置
	 * @param source 原始字符串
	 * @param startIdx 查找起点，包括本身
	 * @return >=0  找到的右括号序号位置 ， -1 没有找到或字符串非法
	 */
	public static int findNextRightBracket(String source,int startIdx){
		// Returns the first ')' that closes a '(' opened before startIdx: for "f(a,(b),c)" from
		// index 2, the pair at 4 and 6 cancels and 9 is returned.
		if(source==null||source.isEmpty()){
			return -1;
		}
		
		int length=source.length();
		
		Stack<Integer> brackets=new Stack<Integer>();
		
		// The stack only counts depth; the pushed positions are never read.
		for(int i=startIdx;i<length;i++){
			char c=source.charAt(i);
			if(c=='('){
				brackets.push(i);	//遇到左括号直接放到堆栈
			}else if(c==')'){
				if(brackets.isEmpty()){	//如果堆栈为空，说明这个找到的右括号正好对应前面的左括号
					return i;
				}else{	// 如果堆栈不为空，说明存在对应的右括号，出栈就可以了
					brackets.pop();
					continue;
				}
			}
		}
		
		return -1;
	}
	
	
	
	
	/**
	 * 判断一个字符是否是合法的变量字符（英文字母、数字或下划线）
	 * @param c 需要判断的字符
	 * @return 是否
	 */
	public static boolean isVariableChar(char c){
		// Only ASCII letters, digits and underscore qualify; accented letters and '$' do not.
		if((c>='a'&&c<='z')||(c>='A'&&c<='Z')||c=='_'){
			return true;
		}else if(c>='0'&&c<='9'){
			return true;
		}
		return false;
	}
	
	
	/**
	 * 生成一个UUID（长度为 len)
	* @param len 字符串长度
	* @return 生成的指定长度的UUID字符串
	 */
	public static String generateUUID(int len){
		// Each round adds 32 hex characters until len is reached, then the result is cut: len 40
		// takes two UUIDs (64 characters) and keeps the first 40.
		StringBuilder sb=new StringBuilder();
		do{
			sb.append(UUID.randomUUID().toString().replace("-", ""));
		}while(sb.length()<len);
		String res=sb.toString();
		return res.substring(0, len);
	}
	
	
	
	/**
	 * 生成一个32位的UUID
	* 
	* @return 生成的指定长度的UUID字符串
	 */
	public static String generate32UUID(){
		// The 36-character canonical UUID text minus its four hyphens leaves 32 hex characters.
		String original=UUID.randomUUID().toString();
		return original.replace("-", "");
	}
	
	
	
	/**
	 * 生成一个64位的UUID
	* 
	* @return 生成的指定长度的UUID字符串
	 */
	public static String generate64UUID(){
		// Two 32-character strings give exactly 64 characters, so the cut below is not reached for
		// standard UUID text.
		String original=UUID.randomUUID().toString();
		String second=UUID.randomUUID().toString();
		String res= original.replace("-", "")+second.replace("-", "");
		if(res.length()>64){
			return res.substring(0, 64);
		}
		return res;
	}
	
	
	
	
	public static int generateSQLKeyAnyMap(String sql, Map<String,Object> ms) {
		// Key hash codes are summed, so the result does not depend on iteration order; sums wrap
		// around on int overflow.
		int hcode=13;
		
		for(String k:ms.keySet()){
			hcode+=k.hashCode();
		}
		return hcode+sql.hashCode();
	}
	
	public static String generateSQLKeyForMap(String sql,Map<String,ExpressionData> ms){
		// Key names follow the SQL in the map's iteration order with no separator; values play no
		// part in the key.
		StringBuilder sb=new StringBuilder();
		sb.append(sql);
		
		for(String k:ms.keySet()){
			sb.append(k);
		}
		return sb.toString();
	}
	
	
	public static String getTableName(String tableName){
		// Drops everything up to the first dot: "dbo.orders" becomes "orders" and "a.b.c" becomes
		// "b.c".
		if(tableName==null){
			return null;
		}
		int idx=tableName.indexOf('.');
		if(idx==-1){
			return tableName;
		}else{
			return tableName.substring(idx+1);
		}
	}
	
	
	public static SqlResult executeSql(String sql,Object ...args) throws SQLException{
		// The first token decides the path: SELECT or WITH runs a query and stores the rows,
		// anything else runs as an update and stores the affected count.
		args=SQLProcessor.prepareVarArgument(args);
		SqlResult sr=new SqlResult();
		sr.setSql(sql);
		sr.setArgs(args);
		
		//根据首个词元的类型判断是查询语句还是更新语句
		Token firstToken=SQLProcessor.findNextToken(sql, 0);
		// A query beginning with WITH (a common table expression) is treated as a read, like
		// SELECT.
		if(firstToken.getTokenType() == Token.SELECT || 
				firstToken.getTokenType()==Token.WITH){
			//返回一个对象列表
			List<Map<String, Object>> res= executeQuery(sql,args);
			sr.setCollection(res);
		}else{
			// Only the update path marks the result as a non-query.
			sr.setIsQuery(false);
			int updateResult=executeUpdate(sql, args);
			sr.setUpdateResult(updateResult);
		}
		return sr;
	}
	
	
	

	/**
	 * 执行更新操作，数据库连接由调用方控制关闭
	* @param sql 数据库SQL
	* @param args 参数列表
	* @return 受影响的行数
	* @throws SQLException 异常信息
	 */
	public static int executeUpdate(String sql,Object ...args) throws SQLException{
		// Runs on the thread's current connection and leaves the connection open; the statement is
		// closed before returning.
		args=SQLProcessor.prepareVarArgument(args);
		
		// ThreadConnection supplies the connection for the calling thread, so transaction control
		// stays with the caller.
		DelicacyConnection dc= ThreadConnection.getConnection();
		MYLOGGER.debug(sql);
		PreparedStatement ps = dc.getConnection().prepareStatement(sql);
		int count = 1;
		// The date format is only used to render Date arguments in the debug log.
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		for (int i = 0; i < args.length; i++) {
			// Null arguments bind nothing and do not advance count, so the next non-null value
			// fills that placeholder; the SQL must hold one placeholder per non-null argument.
			if (args[i] == null) {
				// ignored
			} else {
				Object val = args[i];

				StringBuilder ss = new StringBuilder();
				ss.append("No.");
				ss.append(count);
				ss.append(" === ");
				
				if(val instanceof Date){
					ss.append(sdf.format((Date)val));
				}else{
					ss.append(val);
				}
				MYLOGGER.debug(ss.toString());
				// setPreparedArgument returns the next placeholder index, which the loop carries
				// forward.
				count = setPreparedArgument(ps, val, count);
			}
		}
		
		// The finally block closes the statement whether or not the update throws.
		try{
			return ps.executeUpdate();
		}finally{
			ps.close();
		}
	}
	
	/**
	 * 根据给定的字段值列表执行更新操作
	 * @param sql 数据库SQL
	 * @param args 字段值列表
	 * @return 受影响的行数
	 * @throws SQLException 异常信息
	 */
	public static int executeUpdateWithFieldValues(String sql,List<FieldValue> args) throws SQLException{
		// Unlike executeUpdate, every FieldValue binds a placeholder, nulls included (as setObject
		// null), so the list lines up one-to-one with the generated SQL.
		DelicacyConnection dc = ThreadConnection.getConnection();
		MYLOGGER.debug(sql);
		PreparedStatement ps = dc.getConnection().prepareStatement(sql);
		
		int count = 1;
		// Each value is logged and bound in list order, which must match the column order used to
		// build the SQL.
		for (FieldValue fv : args) {
			MYLOGGER.debug(fv.getString());
			count = setPreparedArgument(ps, fv.getValue(), count);
		}
	
		int rs = ps.executeUpdate();

		ps.close();
		
		return rs;
	}
	
	
	
	/**
	 * 获取前端程序使用的SQLite数据库名称
	* @return 返回数据库名称，此方法执行后，配置文件目录也随之建立，如果在主机目录下设置config.db文件，则可以配置新的数据源连接
	 */
	public static String getLocalDbFileName(){
		// Builds <user.home>/.codegen/config/config.db, creating the directory and an empty file
		// if needed, and returns the path.
		String osName=System.getProperty("os.name");
		String homeName=System.getProperty("user.home");
		// On Windows backslashes become forward slashes so the path can be joined with '/' and
		// used in a JDBC URL.
		if(osName.startsWith("Windows")){
			homeName=homeName.replace('\\', '/');
		}
		StringBuilder sb=new StringBuilder();
		sb.append(homeName);
		sb.append("/.codegen/config");
		String configPath=sb.toString();
		File dir=new File(configPath);
		// mkdirs creates any missing parent directories; its boolean result is not checked.
		if(!dir.exists()){
			dir.mkdirs();
		}
		
		sb.append("/config.db");
		
		String dbPath=sb.toString();
		dir=new File(dbPath);
		// A failure to create the file is swallowed and the path is returned anyway.
		if(!dir.exists()){
			try{
				dir.createNewFile();
			}catch(Exception e){
				
			}
		}
		// setWritable(true, false) grants write permission to all users, not only the owner.
		dir.setWritable(true,false);
		
		return dbPath;
	}
	
	
	/**
	 * 检测当前是否有配置文件数据库
	 * @return true - 表示文件存在，false - 文件不存在
	 */
	public static boolean isLocalDbNotExists(){
		// Returns true only when the file exists and is non-empty, and false when it is missing or
		// empty; getLocalDbFileName creates the directory and an empty file as a side effect.
		String fileName=getLocalDbFileName();
		File file=new File(fileName);
		if(file.exists()&&file.length()>0){
			return true;
		}
		return false;
	}
	
	
	/**
	 * 设置配置数据库的连接字符串/url，包括驱动类、URL、用户名密码等
	 */
	public static void addLocalDbConnection(){
		// Registers a connection named "localdb" with the SQLite JDBC driver at
		// "jdbc:sqlite:<path>" and empty user name and password.
		String driverClass = "org.sqlite.JDBC";
		StringBuilder sb=new StringBuilder();
		sb.append("jdbc:sqlite:");
		sb.append(getLocalDbFileName());
		String url = sb.toString();
		String uid="";
		String pwd="";
		ThreadConnection.addConnection("localdb", driverClass, url, uid, pwd);
	}
	
	
	/**
	 * 获取自增长主键的返回值
	 */
	public static Map<String, Object> executeInsert(String sql, Object... args) throws SQLException{
		// Runs an INSERT and returns the generated keys as a map of formatted column names to
		// values.
		args=SQLProcessor.prepareVarArgument(args);
		
		
		DelicacyConnection dc= ThreadConnection.getConnection();
		MYLOGGER.debug(sql);
		
		// RETURN_GENERATED_KEYS asks the driver to expose keys created by the insert through
		// getGeneratedKeys.
		PreparedStatement ps = dc.getConnection().prepareStatement(sql,Statement.RETURN_GENERATED_KEYS);
		int count = 1;
		// As in executeUpdate, null arguments are skipped and take no placeholder.
		for (int i = 0; i < args.length; i++) {
			if (args[i] == null) {
				// ignored
			} else {
				Object val = args[i];
				MYLOGGER.debug(count + " === " + val);
				count = setPreparedArgument(ps, val, count);
			}
		}
		
		ps.executeUpdate();
		
		Map<String,Object> m=new HashMap<String,Object>();
		
		// Every generated-key row is written into the same map, so when several rows come back the
		// last one's values remain.
		try(ResultSet results = ps.getGeneratedKeys()){
			ResultSetMetaData rsmd = results.getMetaData();
			int length = rsmd.getColumnCount();
			String[] fieldNames = new String[length];
			Object[] __data=new Object[length];
			String colName = null;
			for (int ii = 0; ii < length; ii++) {
				colName = rsmd.getColumnLabel(ii + 1);

				// Some drivers return an empty label, in which case the raw column name is used.
				if (colName == null || colName.isEmpty()) {
					colName = rsmd.getColumnName(ii + 1);
				}

				fieldNames[ii] = formatJavaName(colName); //列名格式化为Java属性名称
			}
		
			
			// The shared __data buffer is refilled per row; values are copied into the map right
			// away.
			while (results.next()) {
				setQueryResultToBuffer(results,rsmd, length, __data);
				for (int ii = 0; ii < length; ii++) {
					m.put(fieldNames[ii], __data[ii]);
				}
				
			}
		}
		
		ps.close();
		
		return m;
	}
	
	/**
	 * 根据给定的字段值列表执行INSERT语句
	 * @param sql 数据库SQL
	 * @param args 字段值列表
	 * @return  插入后生成的主键值
	 * @throws SQLException 异常信息
	 */
	public static Map<String, Object> executeInsertWithFieldValues(String sql,List<FieldValue> args) throws SQLException{
		// Same flow as executeInsert, but binds every FieldValue including nulls, matching
		// generateInsertSQL.
		DelicacyConnection dc = ThreadConnection.getConnection();
		MYLOGGER.debug(sql);
		PreparedStatement ps = dc.getConnection().prepareStatement(sql,Statement.RETURN_GENERATED_KEYS);
		
		int count = 1;
		for (FieldValue fv : args) {
			MYLOGGER.debug(fv.getString());
			count = setPreparedArgument(ps, fv.getValue(), count);
		}
	
		ps.executeUpdate();

		Map<String,Object> m=new HashMap<String,Object>();
		
		// Generated keys are formatted with formatJavaName, so callers look them up by column name
		// through getMapKeyName.
		try(ResultSet results = ps.getGeneratedKeys()){
			ResultSetMetaData rsmd = results.getMetaData();
			int length = rsmd.getColumnCount();
			String[] fieldNames = new String[length];
			Object[] __data=new Object[length];
			String colName = null;
			for (int ii = 0; ii < length; ii++) {
				colName = rsmd.getColumnLabel(ii + 1);

				if (colName == null || colName.isEmpty()) {
					colName = rsmd.getColumnName(ii + 1);
				}

				fieldNames[ii] = formatJavaName(colName); //列名格式化为Java属性名称
			}
		
			
			while (results.next()) {
				setQueryResultToBuffer(results,rsmd, length, __data);
				for (int ii = 0; ii < length; ii++) {
					m.put(fieldNames[ii], __data[ii]);
				}
				
			}
		}
		
		ps.close();
		
		return m;
	}
	
	/**
	 * 带分页的MAP参数SQL查询
	 * @param currentPage - 当前页，0表示不分页
	 * @param pageLines - 每页的行数
	 * @param sql - 数据库查询SQL
	 * @param argss - 所有的参数Map<String,Object>
	 * @return 查询的数据列表
	 * @throws SQLException - 数据库操作异常
	 */
	public static List<Map<String, Object>> executeQueryWithMapArguments(int currentPage, int pageLines, String sql, Map<String, Object> argss) throws SQLException{
		// Named parameters are resolved by preprocessSQL into a QueryArgument, then the shared
		// executeQuery handles paging, binding and reading.
		DelicacyConnection dc= ThreadConnection.getConnection();
		QueryArgument qa=preprocessSQL(sql, argss);
		return executeQuery(dc, currentPage, pageLines, qa);
	}
	
	/**
	 * 使用QueryArgument设置PreparedStatement的参数，同时记录参数日志
	 * @param ps PreparedStatement 对象
	 * @param count 参数起始序号
	 * @param qa QueryArgument 查询语句参数
	 * @return int,参数下一个序列号，用于继续设置其他参数
	 * @throws SQLException 设置参数异常
	 */
	public static int setPreparedParameters(PreparedStatement ps,int count,QueryArgument qa)  throws SQLException{
		// Appends to the calling thread's log buffer, creating one if absent; the executeQuery
		// methods install a fresh buffer before calling, so it then holds one query's log.
		StringBuilder sblogs=THREADLOGS.get();
		if(sblogs==null){
			sblogs=new StringBuilder();
			THREADLOGS.set(sblogs);
		}
		sblogs.append("\n\n");
		// Null slots are skipped and consume no placeholder, so count advances only for non-null
		// arguments.
		for (int i = 0; i < qa.getArgumentNum(); i++) {
			if (qa.getArguments()[i] == null) {
				// ignored
			} else {
				ExpressionData val = qa.getArguments()[i];
				
				StringBuilder sbb=new StringBuilder();
				sbb.append("No.");
				sbb.append(count);
				sbb.append(" ");
				sbb.append(val.getName());
				sbb.append("(");
				sbb.append(val.getTypeName());
				sbb.append(")");
				sbb.append(" === ");
				sbb.append(val.toString());
				
				MYLOGGER.debug(sbb.toString());
				
				if(i>0){
					sblogs.append("\n");
				}
				
				sblogs.append(sbb.toString());
				
				// Binding follows the argument's declared data type rather than the Java class of
				// its value.
				count=setPreparedArgument(ps,qa,i,count);
				
			}
		}
		sblogs.append("\n");
		// The returned index is the next free placeholder, where pagination parameters are bound.
		return count;
	}
	
	
	/**
	 * 根据给定的参数执行数据库查询动作返回对应的查询结果
	 * @param dc 数据库连接对象
	 * @param currentPage 当前页情况，0表示不分页
	 * @param pageLines 分页时，每页的最大行数
	 * @param qa 语句设置的变量
	 * @return 查询的数据集合
	 * @throws SQLException 数据库执行中抛出的异常
	 */
	public static List<Map<String, Object>> executeQuery(DelicacyConnection dc, int currentPage, int pageLines, QueryArgument qa) throws SQLException {
		
		// Prepares plain or paged SQL, binds arguments and paging values, reads every row into a
		// map keyed by formatted column names, and records the SQL, arguments and timing in
		// THREADLOGS.
		List<Map<String, Object>> res=new ArrayList<Map<String,Object>>();
		int count = 0;
		
		PreparedStatement ps = null;
		StringBuilder sblogs=new StringBuilder();
		// A fresh buffer per call means THREADLOGS holds only the latest query's log for this
		// thread.
		THREADLOGS.set(sblogs);
		
		
		// A page number above 0 wraps the original SQL through PagenationUtils for the
		// connection's database type; 0 or less runs the prepared SQL unchanged.
		if (currentPage>0) {
			String pagedsql=PagenationUtils.QueryPagination(dc.getDatabaseType(), qa.getColumnNamesString(),qa.getOriginalSQL(),"",qa.getArguments());
			ps = dc.getConnection().prepareStatement(pagedsql);
			
	
			MYLOGGER.debug(pagedsql);
			sblogs.append(pagedsql);
			LASTEXECUTEDSQL.set(pagedsql);
		} else {
			// Unpaged queries use the SQL produced by preprocessSQL.
			ps = dc.getConnection().prepareStatement(qa.getSql());
			MYLOGGER.debug(qa.getSql());
			sblogs.append(qa.getSql());
			LASTEXECUTEDSQL.set(qa.getSql());
		}
		
		// 进行参数设置
		count = 1;
		
		// Query arguments occupy the first placeholders; with two non-null arguments count comes
		// back as 3.
		count=setPreparedParameters(ps, count, qa);

		// Paging values go after the query arguments, starting at the index setPreparedParameters
		// returned.
		if (currentPage>0) {
			PagenationUtils.setPaginationParameter(ps, dc.getDatabaseType(), count, currentPage, pageLines);
		}
		
		// Timing covers execution and fetching of every row.
		long time1= System.currentTimeMillis();
		
		ResultSet rs = ps.executeQuery();
		ResultSetMetaData rsmd = rs.getMetaData();
		
		int length = rsmd.getColumnCount();
		String[] fieldNames = new String[length];
		Object[] __data=new Object[length];
		
		String colName = null;
		for (int ii = 0; ii < length; ii++) {
			colName = rsmd.getColumnLabel(ii + 1);

			if (colName == null || colName.isEmpty()) {
				colName = rsmd.getColumnName(ii + 1);
			}

			fieldNames[ii] = formatJavaName(colName); //列名格式化为Java属性名称
		}
		
		// The cached description for the original SQL gets this result's column names and metadata
		// on every run.
		SQLDescription desc=SQLProcessor.GetFromSQLCache(qa.getOriginalSQL());
		desc.setResultColumnNames(fieldNames);
		desc.setResultColumns(generateColumnsFromMetaData(rsmd));
		
		
		// Each row gets its own HashMap; two columns whose formatted names coincide keep only the
		// later value.
		while (rs.next()) {
			setQueryResultToBuffer(rs, rsmd,length, __data);
			Map<String,Object> m=new HashMap<String,Object>();
			for(int ii=0;ii<length;ii++){
				m.put(fieldNames[ii], __data[ii]);
			}
			res.add(m);
		}

		rs.close();			
		ps.close();
		
		long time2=System.currentTimeMillis();
		
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		
		// The timing line is the last entry in the thread's log buffer.
		sblogs.append(String.format("execute time used: %1$dms, start time: [%2$s], end time: [%3$s]", (time2-time1),sdf.format(new Date(time1)),sdf.format(new Date(time2))));
		
		return res;
	}
	
	
	

	/**
	 * 根据给定的参数执行数据库查询动作返回对应的查询结果，不分页
	 * @param sql 查询语句
	 * @param argss 参数Map数据集合
	 * @return 查询的数据集合
	 * @throws SQLException 数据库执行中抛出的异常
	 */
	public static List<Map<String, Object>> executeQuery(String sql, Map<String, Object> argss) throws SQLException{
		// Page 0 means unpaged, so every matching row is returned.
		return executeQueryWithMapArguments(0, 0, sql, argss);
	}

	/**
	 * 根据给定的参数执行数据库查询动作返回对应的查询结果
	 * @param currentPage 当前页情况，0表示不分页
	 * @param pageLines 分页时，每页的最大行数
	 * @param sql 查询语句
	 * @param args 参数数组
	 * @return 查询的数据集合
	 * @throws SQLException 数据库执行中抛出的异常
	 */
	public static List<Map<String, Object>> executeQuery(int currentPage, int pageLines, String sql, Object... args) throws SQLException {
		// Positional variant of the paged query; one Map argument is routed to the named-parameter
		// path.
		args=SQLProcessor.prepareVarArgument(args);
		// A lone Map is always read as named parameters, never as a single positional value.
		if(args.length==1&&(args[0] instanceof Map<?, ?>)){
			return executeQueryWithMapArguments(currentPage, pageLines, sql, (Map<String, Object>)args[0]);
		}
		
		// Resets the thread's log buffer before preprocessing so this query's log stands alone.
		StringBuilder sblogs=new StringBuilder();
		THREADLOGS.set(sblogs);
		
		
		List<Map<String, Object>> res=new ArrayList<Map<String,Object>>();
		
		int count = 0;
		
		// Positional arguments are cached by SQL and null pattern; see generateSQLKey.
		QueryArgument qa=preprocessSQL(sql,args);
		
		DelicacyConnection dc= ThreadConnection.getConnection();
		PreparedStatement ps = null;
		
		
		// Unlike the DelicacyConnection variant, this path does not set LASTEXECUTEDSQL.
		if (currentPage>0) {
			String pagedsql=PagenationUtils.QueryPagination(dc.getDatabaseType(),  qa.getColumnNamesString(), qa.getOriginalSQL(),"",qa.getArguments());
			ps = dc.getConnection().prepareStatement(pagedsql);
			
			MYLOGGER.debug(pagedsql);
			sblogs.append(pagedsql);
		} else {
			ps = dc.getConnection().prepareStatement(qa.getSql());
			MYLOGGER.debug(qa.getSql());
			sblogs.append(qa.getSql());
		}

		// 进行参数设置
		count = 1;
		
		count=setPreparedParameters(ps, count, qa);

		if (currentPage>0) {
			PagenationUtils.setPaginationParameter(ps, dc.getDatabaseType(), count, currentPage, pageLines);
		}
		
		long time1= System.currentTimeMillis();
		
		ResultSet rs = ps.executeQuery();
		ResultSetMetaData rsmd = rs.getMetaData();
		
		
		int length = rsmd.getColumnCount();
		String[] fieldNames = new String[length];
		Object[] __data=new Object[length];
		
		String colName = null;
		for (int ii = 0; ii < length; ii++) {
			colName = rsmd.getColumnLabel(ii + 1);

			if (colName == null || colName.isEmpty()) {
				colName = rsmd.getColumnName(ii + 1);
			}

			fieldNames[ii] = formatJavaName(colName); //列名格式化为Java属性名称
		}
		
		
		SQLDescription desc=SQLProcessor.GetFromSQLCache(qa.getOriginalSQL());
		desc.setResultColumnNames(fieldNames);
		desc.setResultColumns(generateColumnsFromMetaData(rsmd));
	
		
		while (rs.next()) {
			setQueryResultToBuffer(rs, rsmd, length, __data);
			Map<String,Object> m=new HashMap<String,Object>();
			for(int ii=0;ii<length;ii++){
				m.put(fieldNames[ii], __data[ii]);
			}
			res.add(m);
		}
		
		


		rs.close();			
		ps.close();
		
		long time2=System.currentTimeMillis();
		
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		
		sblogs.append(String.format("execute time used: %1$dms, start time: [%2$s], end time: [%3$s]", (time2-time1),sdf.format(new Date(time1)),sdf.format(new Date(time2))));
		
		return res;
	}
	
	
	
	/**
	 * Turns variable names into columns, keeping the first occurrence of each exact name with its
	 * caption and types.
	 */
	public static  List<TableColumn> generateColumnsFromVariables(List<VariableName> vns){
		List<TableColumn> res=new ArrayList<TableColumn>();
		if(vns==null||vns.isEmpty()){
			return res;
		}
		for(VariableName vn:vns){
			String name=vn.getVariableName();
			boolean found=false;
			// Duplicate detection is a linear scan with case-sensitive equals.
			for(TableColumn tc:res){
				if(tc.getColumnName().equals(name)){
					found=true;
					break;
				}
			}
			if(!found){
				TableColumn tc=new TableColumn();
				tc.setColumnName(name);
				tc.setCaption(vn.getCaption());
				tc.setDataType(vn.getDataType());
				tc.setTypeName(vn.getTypeName());
				res.add(tc);
			}
		}
		
		return res;
	}
	
	
	/**
	 * Joins names with commas and no spaces: [a, b] gives "a,b"; null or empty gives "".
	 */
	public static String getVariableNames(List<VariableName> vns){
		StringBuilder sb=new StringBuilder();
		if(vns==null||vns.isEmpty()){
			return sb.toString();
		}
		int count=0;
		for(VariableName vn:vns){
			if(count++>0){
				sb.append(',');
			}
			sb.append(vn.getVariableName());
		}
		
		return sb.toString();
	}
	
	
	/**
	 * Describes each result column from JDBC metadata, using 1-based indices.
	 */
	public static List<TableColumn> generateColumnsFromMetaData(ResultSetMetaData rsmd) throws SQLException{
		int columnCount=rsmd.getColumnCount();
		List<TableColumn> res=new ArrayList<TableColumn>();
		for(int i=1;i<=columnCount;i++){
			TableColumn tc=new TableColumn();
			tc.setColumnName(rsmd.getColumnName(i));
			
			int sqlTypeId=rsmd.getColumnType(i);
			
			tc.setOriginalTypeId(sqlTypeId);
			
			tc.setDataType(DataTypes.getDataTypeFromSQL(sqlTypeId));

			tc.setTypeName(rsmd.getColumnTypeName(i));
			tc.setColumnSize(rsmd.getColumnDisplaySize(i));
			// getPrecision is stored as decimal digits, while the display size set above is stored
			// as the column size.
			tc.setDecimalDigits(rsmd.getPrecision(i));
			tc.setScale(rsmd.getScale(i));
			tc.setTableCatalog(rsmd.getCatalogName(i));
			tc.setTableSchema(rsmd.getSchemaName(i));
			tc.setTableName(rsmd.getTableName(i));
			
			res.add(tc);
			
		}
		return res;
	}
	
	
	/**
	 * Reports true at the first '%' followed by two hex digits outside quotes: "a%20b" is true,
	 * "'%20'" is false, and "50%" is false.
	 */
	public static boolean isUrlEncoded(String source){
		if(source==null){
			return false;
		}
		boolean q1=false;
		boolean q2=false;
		
		int length=source.length();
		
		// Single and double quotes toggle independently, so a '"' inside a single-quoted span
		// still flips the double-quote state.
		for(int i=0;i<length;i++){
			char ch=source.charAt(i);
			if(ch=='\''){
				q1=!q1;
			}
			if(ch=='"'){
				q2=!q2;
			}
			
			if(q1||q2){
				continue;
			}
			
			// A '%' among the last two characters cannot carry two digits and is ignored.
			if(ch=='%'&&i<length-2){
				char n1=source.charAt(i+1);
				char n2=source.charAt(i+2);
				
				if(((n1>='0'&&n1<='9')||(n1>='A'&&n1<='F')||(n1>='a'&&n1<='f'))&&
					((n2>='0'&&n2<='9')||(n2>='A'&&n2<='F')||(n2>='a'&&n2<='f'))
				  ){
					return true;
				}
				
			}
			
		}
		
		return false;
	}
	
	
	/**
	 * Fills __data for the current row, one slot per column, from the result set.
	 */
	public static void setQueryResultToBuffer(ResultSet sdr,ResultSetMetaData rsmd, int len,Object[] __data)	throws SQLException{
		
		// Clearing first keeps a previous row's value from surviving when a column read leaves its
		// slot untouched.
		for(int i=0;i<len;i++){
			__data[i]=null;
		}
		
		int count=1;
		for(int i=0;i<len;i++){
			int idx = count++;
			AbstractTable.__setCurrentDataFromResultSet(sdr, rsmd, __data, i, idx);
		}
	}
	
	
	/**
	 * 根据给定的参数执行数据库查询动作返回对应的查询结果
	 * @param sql 查询语句
	 * @param args 参数数组
	 * @return 查询的数据集合
	 * @throws SQLException 数据库执行中抛出的异常
	 */
	public static List<Map<String, Object>> executeQuery(String sql, Object... args) throws SQLException {
		
		// Unpaged positional query; a single Map argument is again treated as named parameters.
		args=SQLProcessor.prepareVarArgument(args);
		if(args.length==1&&(args[0] instanceof Map<?, ?>)){
			return executeQueryWithMapArguments(0, 0, sql, (Map<String, Object>)args[0]);
		}
		return executeQuery(0, 0, sql, args);
	}

	public static int setPreparedArgument(PreparedStatement ps, QueryArgument qa, int idx,int count) throws SQLException{
		// Binds by the argument's declared data type: byte, short and integer as int, float and
		// double as double, dates as Timestamp, booleans, and strings for any other type. Each
		// case consumes one placeholder.
		ExpressionData val = qa.getArguments()[idx];
		//按参数的数据类型设置：整数、日期、浮点、布尔，其余按字符串
		switch (val.getDataType()) {
			case BasicTypes.BYTE_TYPE: {
				ps.setInt(count++, val.getIntValue());
			}
				break;
			case BasicTypes.SHORT_TYPE: {
				ps.setInt(count++, val.getIntValue());
			}
				break;
			case BasicTypes.INTEGER_TYPE: {
				ps.setInt(count++, val.getIntValue());
			}
				break;
			case BasicTypes.LONG_TYPE: {
				// The long case reads the raw value as a Number rather than through a typed
				// getter, so the value must be a Number.
				ps.setLong(count++, ((Number) val.getValue()).longValue());
			}
				break;
			// Float values are bound with setDouble, the same as double.
			case BasicTypes.FLOAT_TYPE: {
				ps.setDouble(count++, val.getDoubleValue());
			}
				break;
			case BasicTypes.DOUBLE_TYPE: {
				ps.setDouble(count++, val.getDoubleValue());
			}
				break;
			case BasicTypes.DATE_TYPE: {
				ps.setTimestamp(count++, val.getDateValue());
			}
				break;
			case BasicTypes.BOOLEAN_TYPE: {
				ps.setBoolean(count++, val.getBooleanValue());
			}
				break;
			default: {
				ps.setString(count++, val.getStringValue());
			}
				break;
		}
		return count;
	}
	
	/**
	 * Binds by the runtime class of val and returns count plus one.
	 */
	public static int setPreparedArgument(PreparedStatement ps, Object val,int count) throws SQLException{
		if (val == null) {	//空值不指定类型，任意类型的字段都可以设置
			ps.setObject(count++, null);
		} else if (val instanceof String) {
			ps.setString(count++, (String) val);
		} else if (val instanceof Long) {
			ps.setLong(count++, (Long) val);
		} else if (val instanceof Number) {
			// Other numbers, Integer and BigDecimal included, are bound as double; a BigDecimal
			// with more than about 15 significant digits loses precision.
			ps.setDouble(count++, ((Number) val).doubleValue());
		} else if (val instanceof Date) {
			ps.setTimestamp(count++, AbstractQuery.generateTimestampFromDate((Date) val));
		} else if (val instanceof Boolean) {
			ps.setBoolean(count++, (boolean) val);
		} else {
			ps.setString(count++, (String) val);
		}
		return count;
	}

	/**
	 * Looks the name up through GenericBase.__getName, which yields the map's own spelling, and
	 * returns null when it is absent.
	 */
	public static ExpressionData getValueFromMap(Map<String, ExpressionData> mms,String name){
		String nn=GenericBase.__getName(mms, name);
		if(nn==null){
			return null;
		}
		return mms.get(nn);
	}
	
	
	
	

	/**
	 * Wraps each value in an ExpressionData named by its key, in a new map on every call.
	 */
	public static Map<String, ExpressionData> convertToExpression(Map<String, Object> argss) {
		Map<String,ExpressionData> nm=new HashMap<String,ExpressionData>();
		for(String n:argss.keySet()){
			ExpressionData ed=new ExpressionData();
			ed.setName(n);
			ed.setValue(argss.get(n));
			nm.put(n, ed);
		}
		
		return nm;
	}
	
	/**
	 * 根据指定的SQL替换语句以及Map类型的参数，编译参数语句为真实可以执行的语句
	 * @param sql 带有参数替换符号的SQL语句，1.如果有“:名称”，则用Map里面key-value对的名称对应参数名称进行替换，2.如果是“：数字”，则用数字对应的参数名称进行替换，3.如果是“？”，则替换成 :+"参数序号"，这些转换是统一的，没有实质区别
	 * @param argss 参数Map，key 表示 SQL中参数名称， value表示参数的值
	 * @return 转换后的参数对象
	 * @throws SQLException 常规sql转换异常
	 */
	public static QueryArgument preprocessSQL(String sql, Map<String, Object> argss) throws SQLException {
		return preprocessSQLWithMap(sql,argss);
	}

	
	/**
	 * Converts the map, reuses a pooled QueryArgument for this SQL and key set if present, and
	 * otherwise parses the conditions and pools the result.
	 */
	public static QueryArgument preprocessSQLWithMap(String sql, Map<String, Object> argss) throws SQLException {
		Map<String,ExpressionData> nm=convertToExpression(argss);
		
		// Only the key names and the SQL form the cache key, so maps with the same keys but
		// different values share one pooled entry.
		String sqlk = generateSQLKeyForMap(sql, nm);
		
		QueryArgument qa = SQLPOOLS.get(sqlk);
		
		
		// A pooled hit is copied and filled with this call's values, so the shared entry is never
		// changed by a caller.
		if (qa != null) {	//缓冲池中已经存在已经拼接好的SQL语句，复制一份后参数重新设置一下就可以了
			
			qa=copyQueryArgument(qa);
			qa.setData(nm);
			
			SQLProcessor.setSQLParameters(qa, sql);
			
			return qa;
		}
		
		// The SQL is parsed for parameter conditions only on a cache miss.
		List<QueryCondition> qcs = SQLProcessor.generateConditions(sql);
		
		// SQL without conditions is pooled as a plain statement with zero arguments.
		if (qcs == null || qcs.isEmpty()) {
			qa = new QueryArgument();
			qa.setOriginalSQL(sql);
			qa.setSql(sql);
			qa.setArgumentNum(0);
			qa.setArguments(new ExpressionData[0]);
			SQLPOOLS.put(sqlk, qa);
		} else {
			// When replaceParameterSQLMap removes a condition, the rewritten SQL is preprocessed
			// again with the same arguments; that result is pooled under the rewritten SQL's key,
			// not under this one.
			qa=SQLProcessor.replaceParameterSQLMap(sql,qcs,nm,true);
			if(qa.isHasRemovedCondition()){ //有条件被移除时，用处理后的SQL重新解析一遍
				return preprocessSQL(qa.getSql(), argss);
			}
			SQLPOOLS.put(sqlk, qa);
		}
		
		// Column names are generated on the final object before it is returned.
		qa.generateColumnNames();
		
		return qa;
	}

	
	/**
	 * 复制缓冲池中的查询参数对象，参数数组是新的，各线程设置参数时不改动池中共用的对象
	 * @param source 缓冲池中的对象
	 * @return 复制的对象
	 * @throws SQLException 常规sql转换异常
	 */
	private static QueryArgument copyQueryArgument(QueryArgument source) throws SQLException {
		// Builds a new QueryArgument for one call from a pooled one.
		QueryArgument qa = new QueryArgument();
		qa.setSql(source.getSql());
		qa.setOriginalSQL(source.getOriginalSQL());
		qa.setArgumentType(source.getArgumentType());
		qa.setArgumentNum(source.getArgumentNum());
		qa.setRemoveDuplicateCondition(source.isRemoveDuplicateCondition());
		// clone() makes a shallow array copy, so slot replacements by the caller leave the pool's
		// array untouched while the elements start out shared.
		qa.setArguments(source.getArguments().clone());
		qa.setFieldNames(source.getFieldNames());
		qa.setFieldTypes(source.getFieldTypes());
		qa.generateColumnNames();
		return qa;
	}
	
	/**
	 * Fills fieldTypes in parallel with arguments, setting a type code for each non-null slot;
	 * null slots keep the int default 0.
	 */
	public static void setQueryArgumentTypes(QueryArgument qa){
		if (qa.getArguments() == null || qa.getArguments().length == 0) {
			return;
		}
		int length=qa.getArguments().length;
		
		qa.setFieldTypes(new int[length]);
		
		// Integer, Short and Byte map to INTEGER; Float, Double and BigDecimal to DOUBLE;
		// ExpressionData keeps its own type; unknown classes fall back to STRING.
		for (int i = 0; i < length; i++) {
			Object val = qa.getArguments()[i];
			if (val == null) {
				// ignored
			} else {
				if(val instanceof ExpressionData){
					qa.getFieldTypes()[i]=((ExpressionData) val).getDataType();
				}else if(val instanceof String){
					qa.getFieldTypes()[i]=BasicTypes.STRING_TYPE;
				}else if(val instanceof Long){
					qa.getFieldTypes()[i]=BasicTypes.LONG_TYPE;
				}else if(val instanceof Integer){
					qa.getFieldTypes()[i]=BasicTypes.INTEGER_TYPE;
				}else if(val instanceof Short){
					qa.getFieldTypes()[i]=BasicTypes.INTEGER_TYPE;
				}else if(val instanceof Byte){
					qa.getFieldTypes()[i]=BasicTypes.INTEGER_TYPE;
				}else if(val instanceof Float){
					qa.getFieldTypes()[i]=BasicTypes.DOUBLE_TYPE;
				}else if(val instanceof Double){
					qa.getFieldTypes()[i]=BasicTypes.DOUBLE_TYPE;
				}else if(val instanceof BigDecimal){
					qa.getFieldTypes()[i]=BasicTypes.DOUBLE_TYPE;
				}else if(val instanceof Date){
					qa.getFieldTypes()[i]=BasicTypes.DATE_TYPE;
				}else if(val instanceof Boolean){
					qa.getFieldTypes()[i]=BasicTypes.BOOLEAN_TYPE;
				}else{
					qa.getFieldTypes()[i]=BasicTypes.STRING_TYPE;
				}
			}
		}
	}
	
	
	
	
	/**
	* 根据提供的表名，字段名称等信息递归查询子节点的ID列表
	* @param idColumn ID字段
	* @param nameColumn 名称字段
	* @param parentColumn 父节点字段
	* @param tableName 表名字
	* @param val 执行递归查询的ID值
	* @return 当前节点及其所有子节点的ID，用逗号隔开
	* @throws SQLException 异常信息
	 */
	public static String executeRecursiveIdList(String idColumn,String nameColumn,String parentColumn,String tableName,Object val) throws SQLException{
		return executeRecursiveIdList(idColumn, nameColumn, parentColumn, tableName, val, null);
	}
	
	
	/**
	 * Returns the start value plus every descendant id as a comma list, quoted when the parent
	 * column is not numeric: start 1 with descendants 2 and 3 gives "1,2,3", start A gives
	 * "'A','B'".
	 */
	public static String executeRecursiveIdList(String idColumn,String nameColumn,String parentColumn,String tableName,Object val,String additional) throws SQLException{
		DelicacyConnection dc= ThreadConnection.getConnection();
		Table table=getCachedTable(tableName);
		// Column objects are resolved from the cached table so the SQL uses the stored column
		// names.
		TableColumn parentCol=TableColumn.findNamedColumn(parentColumn, table.getColumns());
		TableColumn idCol=TableColumn.findNamedColumn(idColumn, table.getColumns());
		TableColumn nameCol=TableColumn.findNamedColumn(nameColumn, table.getColumns());
		
		boolean isNumber=parentCol.isNumberColumn();
		String sql=generateRecursiveSQL(idCol.getColumnName(),nameCol.getColumnName(),parentCol.getColumnName(),tableName,dc.getDatabaseType(),additional);
		
		Map<String,Object> params=new HashMap<String,Object>();
		
		// For a numeric parent column the value is converted with GenericBase.__getInt, so it is
		// bound as an int.
		if(isNumber){
			params.put(parentCol.getColumnName(), GenericBase.__getInt(val));
		}else{
			params.put(parentCol.getColumnName(), GenericBase.__getString(val));
		}
		List<Map<String,Object>> res=CommonUtils.executeQuery(sql, params);
		
		StringBuilder sb=new StringBuilder();
		
		// The quote choice follows the parent column's type and is applied to every id in the
		// list.
		if(!isNumber){
			sb.append("'");
		}
		sb.append(val);
		if(!isNumber){
			sb.append("'");
		}
		
		// Rows arrive ordered by node level, so nearer descendants come first.
		for(Map<String,Object> mm:res){
			for(String name:mm.keySet()){
				if(GenericBase.compareColumnName(name, idColumn)){
					sb.append(",");
					if(!isNumber){
						sb.append("'");
					}
					sb.append(mm.get(name));
					if(!isNumber){
						sb.append("'");
					}
				}
			}
		}
			
		return sb.toString();
	}
	
	
	/**
	* 根据提供的递归SQL语句执行递归查询
	* @param idColumn ID字段
	* @param nameColumn 名称字段
	* @param parentColumn 父节点字段
	* @param tableName 表名字
	* @param val 执行递归查询的ID值
	* @return 由当前节点递归查询到的所有子节点记录
	* @throws SQLException 异常信息
	 */
	public static List<Map<String,Object>> executeRecursive(String idColumn,String nameColumn,String parentColumn,String tableName,Object val) throws SQLException{
		return executeRecursive(idColumn, nameColumn, parentColumn, tableName, val, null);
	}
	
	
	
	/**
	 * Returns every descendant row with its node level, or an empty list when the table is not in
	 * the schema.
	 */
	public static List<Map<String,Object>> executeRecursive(String idColumn,String nameColumn,String parentColumn,String tableName,Object val,String additional) throws SQLException{
		DelicacyConnection dc= ThreadConnection.getConnection();
		Table table=getCachedTable(tableName);
		
		// A missing table yields an empty list here instead of failing on the column lookups
		// below.
		if(table==null){
			return new ArrayList<Map<String,Object>>();
		}
		
		TableColumn parentCol=TableColumn.findNamedColumn(parentColumn, table.getColumns());
		TableColumn idCol=TableColumn.findNamedColumn(idColumn, table.getColumns());
		TableColumn nameCol=TableColumn.findNamedColumn(nameColumn, table.getColumns());
		
		boolean isNumber=parentCol.isNumberColumn();
		String sql=generateRecursiveSQL(idCol.getColumnName(),nameCol.getColumnName(),parentCol.getColumnName(),tableName,dc.getDatabaseType(),additional);
		
		Map<String,Object> params=new HashMap<String,Object>();
		
		if(isNumber){
			params.put(parentCol.getColumnName(), GenericBase.__getInt(val));
		}else{
			params.put(parentCol.getColumnName(), GenericBase.__getString(val));
		}
		
		return CommonUtils.executeQuery(sql, params);
	}
	
	
	
	public static List<BaseTreeNode> executeTreeData(String idColumn,String nameColumn,String parentColumn,String tableName,Object val) throws SQLException{
		return executeTreeData(idColumn, nameColumn, parentColumn, tableName, val, null);
	}
	
	
	/**
	 * Loads all descendants in one recursive query, groups them by parent id, and builds the tree
	 * in memory from val downward.
	 */
	public static List<BaseTreeNode> executeTreeData(String idColumn,String nameColumn,String parentColumn,String tableName,Object val,String additional) throws SQLException{
		List<Map<String,Object>> data=executeRecursive(idColumn, nameColumn, parentColumn, tableName, val,additional);
		
		Map<String,List<Map<String,Object>>> parentIDs=new HashMap<String,List<Map<String,Object>>>();
		
		// Each row is filed under its parent's id so generateTreeNode can fetch a node's children
		// with one map lookup.
		for(Map<String,Object> m:data){
			String realParentId=BaseHelpUtils.getMapKeyName(m, parentColumn);
			// Parent ids are grouped by string form, so numeric and text ids match the string keys
			// used in generateTreeNode.
			String parentId=GenericBase.__getString(m.get(realParentId));
			
			if(parentIDs.containsKey(parentId)){
				List<Map<String,Object>> ll=parentIDs.get(parentId);
				ll.add(m);
			}else{
				List<Map<String,Object>> ll=new ArrayList<Map<String,Object>>();
				ll.add(m);
				parentIDs.put(parentId, ll);
			}
		}
		
		// The start value is passed as a string so it matches the grouping keys.
		return generateTreeNode(idColumn, nameColumn, parentColumn, GenericBase.__getString(val), parentIDs);
	}
	
	
	/**
	 * Each element is converted with GenericBase.__getByte, position for position.
	 */
	public static byte[] convertToBytes(Object[] source){
		byte[] res=new byte[source.length];
		for(int i=0;i<source.length;i++){
			res[i]=GenericBase.__getByte(source[i]);
		}
		return res;
	}
	
	
	/**
	 * Each element is converted with GenericBase.__getChar, position for position.
	 */
	public static char[] convertToChars(Object[] source){
		char[] res=new char[source.length];
		for(int i=0;i<source.length;i++){
			res[i]=GenericBase.__getChar(source[i]);
		}
		return res;
	}
	
	
	/**
	 * Builds child nodes depth-first; an id with no entry in parentIDs is a leaf and gets an empty
	 * child list.
	 */
	public static List<BaseTreeNode> generateTreeNode(String idColumn, String nameColumn,String parentColumn, Object parentID,Map<String,List<Map<String,Object>>> parentIDs){
		List<BaseTreeNode> res=new ArrayList<BaseTreeNode>();
		// Keys are strings, so parentID must be passed in string form to be found.
		if(!parentIDs.containsKey(parentID)){
			return res;
		}
		
		List<Map<String,Object>> childData=parentIDs.get(parentID);
		String realIdName=null;
	
		String realParentIdName=null;
		
		BaseTreeNode node=null;
		
		// Node ids are converted with GenericBase.__getInt, while child lookup uses the id's
		// string form.
		for(Map<String,Object> m:childData){
			node=new BaseTreeNode();
			realIdName=BaseHelpUtils.getMapKeyName(m, idColumn);
			realParentIdName=BaseHelpUtils.getMapKeyName(m, parentColumn);
			
			node.setId(GenericBase.__getInt(m.get(realIdName)));
			node.setTitle(GenericBase.__getString(m.get(BaseHelpUtils.getMapKeyName(m, nameColumn))));
			// The recursion depth equals the depth of the tree below the start node.
			node.setChildren(generateTreeNode(idColumn, nameColumn, parentColumn, GenericBase.__getString(m.get(realIdName)), parentIDs));
			res.add(node);
		}
		
		return res;
	}
	
	
	/**
	 * Returns the start row and all its ancestors, farthest ancestor first.
	 */
	public static List<Map<String,Object>> executeRecursiveParent(String idColumn,String nameColumn,String parentColumn,String tableName,Object val) throws SQLException{
		DelicacyConnection dc= ThreadConnection.getConnection();
		Table table=getCachedTable(tableName);
		TableColumn parentCol=TableColumn.findNamedColumn(parentColumn, table.getColumns());
		TableColumn idCol=TableColumn.findNamedColumn(idColumn, table.getColumns());
		TableColumn nameCol=TableColumn.findNamedColumn(nameColumn, table.getColumns());
		
		// The value is bound to the id column here, so the conversion follows the id column's
		// type.
		boolean isNumber=idCol.isNumberColumn();
		String sql=generateRecursiveParent(idCol.getColumnName(),nameCol.getColumnName(),parentCol.getColumnName(),tableName,dc.getDatabaseType());
		
		Map<String,Object> params=new HashMap<String,Object>();
		
		if(isNumber){
			params.put(idCol.getColumnName(), GenericBase.__getInt(val));
		}else{
			params.put(idCol.getColumnName(), GenericBase.__getString(val));
		}
		
		return CommonUtils.executeQuery(sql, params);
	}
	
	
	/**
	 * Joins ancestor names with commas from the farthest ancestor down to the node: a three-level
	 * chain gives "Root,Mid,Leaf".
	 */
	public static String generateTreeNamePath(String idColumn, String nameColumn,String parentColumn,String tableName,Object val) throws SQLException{
		List<Map<String,Object>> ll=executeRecursiveParent(idColumn, nameColumn, parentColumn, tableName, val);
		
		StringBuilder sb=new StringBuilder();
		if(ll==null||ll.size()==0){
			return sb.toString();
		}
		
		int count=0;
		
		for(Map<String,Object> m:ll){
			if(count++>0){
				sb.append(',');
			}
			// Every key matching the name column appends its value; continue does not end the
			// scan.
			for(String name :m.keySet()){
				if(GenericBase.compareColumnName(name, nameColumn)){
					sb.append(m.get(name));
					continue;
				}
			}
		}
		
		return sb.toString();
	}
	
	
	/**
	* 通过SQL执行查询部门树路径
	* @param idColumn ID字段
	* @param nameColumn 名称字段
	* @param parentColumn 父部门名称字段
	* @param tableName 表名字
	* @return 生成的部门路径名称，用逗号隔开
	 */
	public static String generateDepartmentPath(String idColumn,String nameColumn,String parentColumn,String tableName, Object val){
		// Climbs from val to the root with one query per level and returns the names from the node
		// upward; a failure stops the climb and the partial path is returned.
		StringBuilder sb=new StringBuilder();
		
		Table tab=CommonUtils.getCachedTable(tableName);
		
		TableColumn nameCol=TableColumn.findNamedColumn(nameColumn, tab.getColumns());
		TableColumn parentCol=TableColumn.findNamedColumn(parentColumn, tab.getColumns());
		TableColumn idCol=TableColumn.findNamedColumn(idColumn, tab.getColumns());
		
		Object parentValue=null;
		
		List<Map<String, Object>> ds=null;
		int count=0;
		try {
			
			// The first lookup uses the resolved column names; later lookups use the arguments as
			// given.
			ds = executeSelectTreeRecord(idCol.getColumnName(),nameCol.getColumnName(),parentCol.getColumnName(),tableName, val);
			// The loop ends when a lookup returns no row or the last row had a null parent value.
			while(ds!=null&&ds.size()>0){
				if(count++>0){
					sb.append(",");
				}
				Map<String,Object> mm=ds.get(0);
				for(String  name:mm.keySet()){
					if(GenericBase.compareColumnName(name, nameColumn)){
						sb.append(mm.get(name));
						continue;
					}
					if(GenericBase.compareColumnName(name, parentColumn)){
						parentValue=mm.get(name);
						continue;
					}
				}
				// The next lookup is keyed by the parent value just read, moving one level up.
				ds = parentValue==null?null:executeSelectTreeRecord(idColumn,nameColumn,parentColumn,tableName, parentValue);
			}
		} catch (Exception ee) {
			// Errors are printed and swallowed, so callers get whatever part of the path was
			// built.
			ee.printStackTrace();
		}
		
		return sb.toString();
	}

	
	
	

	
	/**
	 * Keeps the full millisecond value, time of day included, in the java.sql.Date.
	 */
	public static java.sql.Date generateDateFromDate(Date date){
		if(date==null){
			return null;
		}
		long time=date.getTime();
		return new java.sql.Date(time);
		
	}
	
	
	/**
	 * Converts through the millisecond value; null stays null.
	 */
	public static Timestamp generateTimestampFromDate(Date date){
		if(date==null){
			return null;
		}
		
		long time=date.getTime();
		return new Timestamp(time);
		
	}
	

	
	
	
	
	/**
	 * Rebinds all arguments for a paged statement: arguments inside the WITH part come first, then
	 * the page size, the remaining arguments, and finally the row offset.
	 */
	public static void setSQLServerPaginationParameter(String sql,  PreparedStatement stmt,Object[] args,int currentPage, int pageLines)
			throws SQLException {
		// The cached description tells how many parameters belong to the WITH clause.
		SQLDescription sqldesc = SQLProcessor.GetFromSQLCache(sql);
		int withParamCount = sqldesc.getWithVariableNum();

		List<Object> arguments = new ArrayList<Object>();
		int count = 0;
		int topCount = 0;
		for (int i = 0; i < args.length; i++) {
			if (args[i] != null) {
				Object val = args[i];
				
				if(val instanceof ExpressionData){
					val=((ExpressionData)val).getValue();
				}
				
				// Only non-null arguments count, matching the placeholders left in the SQL.
				count++;
				if (count > withParamCount) {
					if (topCount == 0) {
						arguments.add(pageLines);
						topCount++;
					}
				}
				arguments.add(val);
			}
		}
		
		// With withParamCount 1, arguments (a, b), page size 20 and page 3, the list becomes [a,
		// 20, b, 40]; when no argument comes after the WITH part the page size is appended here
		// instead.
		if (topCount == 0) {
			arguments.add(pageLines);
		}

		// Offset = pageLines × (currentPage − 1), so page 1 starts at 0.
		arguments.add(pageLines * (currentPage - 1));
		
		// All values are bound with setObject starting at index 1.
		count = 1;
		for (Object o:arguments) {
			stmt.setObject(count, o);
			count++;
		}

	}
	
	
	
	
	
	/**
	 * Fetches one row with id, name and parent for the given id.
	 */
	public static  List<Map<String, Object>> executeSelectTreeRecord(String idColumn,String nameColumn,String parentColumn,String tableName, Object val) throws SQLException{
		Table tab=getCachedTable(tableName);
		
		TableColumn parentCol=TableColumn.findNamedColumn(parentColumn, tab.getColumns());
		TableColumn idCol=TableColumn.findNamedColumn(idColumn, tab.getColumns());
		TableColumn nameCol=TableColumn.findNamedColumn(nameColumn, tab.getColumns());
		
		// The conversion choice follows the parent column's type but is applied to the id value.
		boolean isNumber=parentCol.isNumberColumn();
		String sql=generateSelectIdSQL(idCol.getColumnName(),nameCol.getColumnName(),parentCol.getColumnName(),tableName);
		Map<String,Object> params=new HashMap<String,Object>();
		
		if(isNumber){
			params.put(idCol.getColumnName(), GenericBase.__getInt(val));
		}else{
			params.put(idCol.getColumnName(), GenericBase.__getString(val));
		}
		
		return CommonUtils.executeQuery(sql, params);
	}

	/**
	 * Gives "select id,name,parent from t where id=:id"; the named parameter takes the id column's
	 * name, matching the key put in the map.
	 */
	public static String generateSelectIdSQL(String idColumn,String nameColumn,String parentColumn, String tableName){
		StringBuilder sb=new StringBuilder();
		
		sb.append("select ");
		sb.append(idColumn);
		sb.append(',');
		sb.append(nameColumn);
		sb.append(',');
		sb.append(parentColumn);
		sb.append(" from ");
		sb.append(tableName);
		sb.append(" where ");
		sb.append(idColumn);
		sb.append("=:");
		sb.append(idColumn);
		
		return sb.toString();
	}
	
	
	/**
	 * With columns id, name and pid on dept it builds "WITH RECURSIVE rts (id,name,pid,node_level)
	 * as (select id,name,pid,1 as node_level from dept where pid = :pid union all select b.id,...
	 * from dept b, rts a where b.pid = a.id) select distinct * from rts order by node_level". The
	 * anchor selects the direct children of the value, not the node itself.
	 */
	public static String generateRecursiveSQL(String idColumn,String nameColumn,String parentColumn,String tableName,int dbtype,String additonal){
		StringBuilder sb=new StringBuilder();
		sb.append("WITH ");
		if(dbtype!=2&&dbtype!=3){	//数据库类型2、3不加RECURSIVE关键字
			sb.append("RECURSIVE ");
		}
		sb.append("rts (");
		sb.append(idColumn);
		sb.append(',');
		sb.append(nameColumn);
		sb.append(',');
		sb.append(parentColumn);
		sb.append(',');
		sb.append("node_level");
		sb.append(") as (");
		sb.append("select ");
		sb.append(idColumn);
		sb.append(',');
		sb.append(nameColumn);
		sb.append(',');
		sb.append(parentColumn);
		sb.append(',');
		sb.append("1 as node_level");
		sb.append(" from ");
		sb.append(tableName);
		sb.append(" where ");
		sb.append(parentColumn);
		sb.append(" = :");
		sb.append(parentColumn);
		
		// The extra condition is appended unchanged to the anchor part.
		if(!BaseHelpUtils.isNullOrEmpty(additonal)){
			sb.append(" AND ");
			sb.append(additonal);
		}
		
		sb.append(" union all ");
		sb.append("select ");
		sb.append("b.");
		sb.append(idColumn);
		sb.append(',');
		sb.append("b.");
		sb.append(nameColumn);
		sb.append(',');
		sb.append("b.");
		sb.append(parentColumn);
		sb.append(',');
		sb.append("a.node_level+1 as node_level");
		sb.append(" from ");
		sb.append(tableName);
		// Each recursive step joins rows whose parent equals an id already found, one level
		// deeper.
		sb.append(" b, rts a where b.");
		sb.append(parentColumn);
		sb.append(" = a.");
		sb.append(idColumn);
		
		// In the recursive part the extra condition gets a "b." prefix, so it must begin with a
		// column of the table: "status=1" becomes "b.status=1".
		if(!BaseHelpUtils.isNullOrEmpty(additonal)){
			sb.append(" AND ");
			sb.append("b.");
			sb.append(additonal);
		}
		
		// distinct removes duplicate rows; ordering by level returns shallow nodes first.
		sb.append(") select distinct * from rts order by node_level");
		return sb.toString();
	}
	
	
	/**
	 * 递归查询父节点
	 */
	public static String generateRecursiveParent(String idColumn,String nameColumn,String parentColumn, String tableName,int dbtype){
		StringBuilder sb=new StringBuilder();
		sb.append("WITH ");
		if(dbtype!=2&&dbtype!=3){	//数据库类型2、3不加RECURSIVE关键字
			sb.append("RECURSIVE ");
		}
		sb.append("rts (");
		sb.append(idColumn);
		sb.append(',');
		sb.append(nameColumn);
		sb.append(',');
		sb.append(parentColumn);
		sb.append(',');
		sb.append("node_level");
		sb.append(") as (");
		sb.append("select ");
		sb.append(idColumn);
		sb.append(',');
		sb.append(nameColumn);
		sb.append(',');
		sb.append(parentColumn);
		sb.append(',');
		sb.append("1 as node_level");
		sb.append(" from ");
		sb.append(tableName);
		sb.append(" where ");
		sb.append(idColumn);
		sb.append(" = :");
		sb.append(idColumn);
		
		sb.append(" union all ");
		sb.append("select ");
		sb.append("b.");
		sb.append(idColumn);
		sb.append(',');
		sb.append("b.");
		sb.append(nameColumn);
		sb.append(',');
		sb.append("b.");
		sb.append(parentColumn);
		sb.append(',');
		sb.append("a.node_level+1 as node_level");
		sb.append(" from ");
		sb.append(tableName);
		// The join climbs upward, from a row to its parent.
		sb.append(" b, rts a where b.");
		sb.append(idColumn);
		sb.append(" = a.");
		sb.append(parentColumn);
		// Descending level puts the farthest ancestor first and the start row last.
		sb.append(") select distinct * from rts order by node_level desc");
		return sb.toString();
	}
	
	
	
	

	
	
	/**
	 * Resolves positional arguments into a QueryArgument, reusing a pooled parse for the same SQL
	 * and null pattern.
	 */
	public static QueryArgument preprocessSQL( String sql, Object ...args) throws SQLException
	{
		args=SQLProcessor.prepareVarArgument(args);
		// A single Map argument switches to named-parameter handling.
		if(args.length==1&&(args[0] instanceof Map<?, ?>)){
			return preprocessSQLWithMap(sql, (Map<String, Object>)args[0]);
		}
		
		// The key records which arguments are null, since that changes which conditions the
		// parsing keeps.
		String sqlk=generateSQLKey(sql,args);
		
		QueryArgument qa=SQLPOOLS.get(sqlk);
		
		// Types computed on the first parse are reused; only values change on a hit.
		if(qa!=null){//缓冲池中已经存在已经拼接好的SQL语句，复制一份后参数重新设置一下就可以了
			qa=copyQueryArgument(qa);
			ExpressionData[] values=qa.getArguments();
			// Each non-null slot gets a fresh ExpressionData with the pooled name and args[i], so
			// the pooled elements keep their values.
			for(int i=0;i<qa.getArgumentNum();i++){
				if(values[i]!=null){
					String name=values[i].getName();
					values[i]=new ExpressionData();
					values[i].setName(name);
					values[i].setValue(args[i]);
				}
			}
			qa.setArguments(values);
			return qa;
		}

		
		// SQL without conditions is not pooled here, so it is rebuilt on each call.
		List<QueryCondition> qcs= SQLProcessor.generateConditions(sql);
		
		if(qcs==null||qcs.isEmpty())
		{
			qa=new QueryArgument();
			qa.setOriginalSQL(sql);
			qa.setSql(sql);
		}else{
			// Types are set once before pooling, on the first parse of this SQL and null pattern.
			qa= SQLProcessor.replaceParameterSQLArgs( sql, qcs, args);
			
			//只在第一次进行类型确定
			setQueryArgumentTypes(qa);
			
			// Only parses with conditions are pooled under the null-pattern key.
			SQLPOOLS.put(sqlk, qa);
		}
		qa.generateColumnNames();
		
		return qa;		
	}
	
	
	
	/**
	 * Runs the query as page 1 with one line and returns that row, or null when nothing matches.
	 */
	public static Map<String, Object> selectOne(String sql, Map<String, Object> argss) throws SQLException{
		List<Map<String, Object>> res=executeQuery(1, 1, sql, argss);
		if(res.size()>0){
			return res.get(0);
		}
		return null;
	}
	
	
	
	/**
	 * Reads the first value of the first row's HashMap, whose iteration order is unspecified, so
	 * with several columns it is not defined which column is returned.
	 */
	public static Object executeScalar(String sql, Object ...args) throws SQLException{
		List<Map<String, Object>> res=executeQuery(1, 1, sql, args);
		if(res.isEmpty()){
			return null;
		}
		// Used with a single-column select, this yields that column's value.
		return res.get(0).values().toArray()[0];
	}
	
	
	/**
	 * Prefers the column whose name matches fieldName through compareColumnName; without a match
	 * it falls back like the other executeScalar.
	 */
	public static Object executeScalar(String fieldName,String sql,Object ...args) throws SQLException{
		List<Map<String, Object>> res=executeQuery(1, 1, sql, args);
		if(res.isEmpty()){
			return null;
		}
		
		// The match ignores the formatting applied to result column names.
		for(String n:res.get(0).keySet()){
			if(GenericBase.compareColumnName(fieldName, n)){
				return res.get(0).get(n);
			}
		}
		return res.get(0).values().toArray()[0];
	}
	
	
	/**
	 * 返回指定sql语句和参数的查询结果集合的第一行，通常用来根据主键直接查询单行数据或者查询结果唯一的情况
	 * @param sql  给定的sql
	 * @param args 参数列表
	 * @return 第一行的数据，如果存在，返回第一行的数据，不存在，返回null
	  */
	public static Map<String, Object> selectOne(String sql, Object ...args) throws SQLException{
		// Same as the map variant, for positional arguments.
		args=SQLProcessor.prepareVarArgument(args);
		List<Map<String, Object>> res=executeQuery(1, 1, sql, args);
		if(res.size()>0){
			return res.get(0);
		}
		return null;
	}
	
	
	/**
	 * Counting goes through the page-count query with one line per page, so total lines is the row
	 * count.
	 */
	public static int count(String sql, Map<String, Object> argss) throws SQLException{
		 BaseCollection<GenericBase> res = getSQLPagesWithMap(1, sql, argss);
		 return res.getTotalLines();
	}
	
	
	/**
	 * Positional variant; the page count computed along the way is not used.
	 */
	public static int count(String sql, Object ...args) throws SQLException{
		args=SQLProcessor.prepareVarArgument(args);
		 BaseCollection<GenericBase> res = getSQLPages(1, sql, args);
		 return res.getTotalLines();
	}
	
	
	
	/**
	 * Ceiling division: 45 rows at 20 per page gives 2 remainder 5, so 3 pages; pageLines 0 throws
	 * ArithmeticException.
	 */
	public static int calculateTotalPages(int totalNum,int pageLines){
		int pages=totalNum/pageLines;
		if(totalNum%pageLines!=0){
			pages++;
		}
		return pages;
	}
	
	
	/**
	 * Same as getSQLPagesWithMap.
	 */
	public static BaseCollection<GenericBase> getSQLPages(int pageLines, String sql, Map<String, Object> argss) throws SQLException{
		 return getSQLPagesWithMap(pageLines, sql, argss);
	}

	
	/**
	 * Wraps the prepared SQL in a count query, reads the total, and derives pages; the returned
	 * collection carries only counts.
	 */
	public static BaseCollection<GenericBase> getSQLPagesWithMap(int pageLines, String sql, Map<String,Object> argss) throws SQLException {
		BaseCollection<GenericBase> bc = new BaseCollection<GenericBase>();
		DelicacyConnection dc= ThreadConnection.getConnection();
		int count = 0;
		
		QueryArgument qa=preprocessSQL(sql,argss);
		
		// PagenationUtils builds the count statement for the connection's database type from the
		// parameterised SQL.
		sql = PagenationUtils.generateTotalPagesSQL(qa.getSql(), dc.getDatabaseType());

		MYLOGGER.debug(sql);
		PreparedStatement ps = dc.getConnection().prepareStatement(sql);

		// 进行参数设置
		count = 1;
		
		count=setPreparedParameters(ps, count, qa);

		ResultSet rs = ps.executeQuery();
		int total = 0;
		// Only the last row's first column is kept; no rows leaves total at 0.
		while (rs.next()) {
			total = rs.getInt(1);
		}
		rs.close();
		ps.close();
		bc.setTotalLines(total);
		// Same ceiling computation as calculateTotalPages.
		int pages = total / pageLines;
		if (total % pageLines != 0) {
			pages++;
		}
		bc.setTotalPages(pages);
		bc.setPageLines(pageLines);
		return bc;
	}
	
	
	/**
	 * Positional variant of the page count; a single Map argument goes to the named path.
	 */
	public static BaseCollection<GenericBase> getSQLPages(int pageLines, String sql, Object ...args) throws SQLException{
		args=SQLProcessor.prepareVarArgument(args);
		if(args.length==1&&(args[0] instanceof Map<?, ?>)){
			return getSQLPagesWithMap(pageLines, sql, (Map<String,Object>)args[0]);
		}
		
		BaseCollection<GenericBase> bc = new BaseCollection<GenericBase>();
		
		DelicacyConnection dc= ThreadConnection.getConnection();
		int count = 0;
		
		QueryArgument qa=preprocessSQL(sql,args);
		
		
		sql = PagenationUtils.generateTotalPagesSQL(qa.getSql(), dc.getDatabaseType());

		MYLOGGER.debug(sql);
		
		PreparedStatement ps = dc.getConnection().prepareStatement(sql);

		// 进行参数设置
		count = 1;
		
		count=setPreparedParameters(ps, count, qa);

		ResultSet rs = ps.executeQuery();
		int total = 0;
		while (rs.next()) {
			total = rs.getInt(1);
		}
		rs.close();
		ps.close();
		bc.setTotalLines(total);
		int pages = total / pageLines;
		if (total % pageLines != 0) {
			pages++;
		}
		bc.setTotalPages(pages);
		bc.setPageLines(pageLines);
		return bc;
	}
	
	/**
	 * Returns false only for ASCII letters and digits; '_', spaces and accented letters all give
	 * true.
	 */
	public static boolean isEscapedChar(char ch){
		if(ch>='a'&&ch<='z'){
			return false;
		}
		if(ch>='A'&&ch<='Z'){
			return false;
		}
		if(ch>='0'&&ch<='9'){
			return false;
		}
		// Everything outside [a-zA-Z0-9] falls through to here.
		return true;
	}
	
	
	
	
	
	/**
	 * Delegates to GenericBase.compareColumnName.
	 */
	public static boolean compareColumnName(String name1,String name2){
		return GenericBase.compareColumnName(name1, name2);
	}
	
	
	/**
	 * Only the array length matters: three ids give "?,?,?", an empty array gives "".
	 */
	public static String generateIdString(int[] ids){
		StringBuilder sb=new StringBuilder();
		for(int i=0;i<ids.length;i++){
			if(i>0){
				sb.append(",");
			} 
			sb.append("?");
		}
		
		return sb.toString();
	}
	
	
	/**
	 * Returns null rather than an empty array for an empty map; entries follow the map's iteration
	 * order and both key and value are turned into strings.
	 */
	public static KeyValuePair [] generateReplacement(Map params){
		// Callers must handle null for an empty map.
		if(params.isEmpty()){
			return null;
		}
		KeyValuePair[] res=new KeyValuePair[params.size()];
		
		int count=0;
		
		for(Object k:params.keySet()){
			res[count]=new KeyValuePair();
			res[count].setKey(k.toString());
			res[count].setValue(params.get(k).toString());
			count++;
		}
		
		return res;
	}
	
	
	/**
	 * Null becomes a new empty map; any other map is returned as the same instance.
	 */
	public static Map<String,Object> preprocess(Map<String,Object> params){
		if(params==null){
			return new HashMap<String,Object>();
		}
		return params;
	}
	
	
	/**
	 * Creates a new instance through the no-argument constructor and copies only the named
	 * properties through their getX and setX methods; names come from formatBeanName.
	 */
	public static Object cloneBean(Object source,String columnNames) throws Exception{
	
		Class<?> clz=source.getClass();
		// The class needs a no-argument constructor that this call can use.
		Object newOne=clz.getDeclaredConstructor().newInstance();
		columnNames=CommonUtils.TrimAll(columnNames);
		// Null or empty columnNames returns null rather than the new object.
		if(!CommonUtils.isNullOrEmpty(columnNames)){
			
			int idx=columnNames.indexOf(',');
			
			// Without a comma the single name is copied and the copy returned at once.
			if(idx==-1){
				String formattedName=CommonUtils.formatBeanName(columnNames);
				Method getm=clz.getMethod("get"+formattedName);
				Method setm=clz.getMethod("set"+formattedName, getm.getReturnType());
				if(getm==null){
					return null;
				}
				Object val=getm.invoke(source);
				setm.invoke(newOne, val);
				return newOne;
			}
			
			// Each comma-separated name is trimmed and empty pieces are skipped, so "a,,b" copies
			// a and b.
			String[] names=columnNames.split(",");
			for(String n:names){
				n=CommonUtils.TrimAll(n);
				if(CommonUtils.isNullOrEmpty(n)){
					continue;
				}
				String formattedName=CommonUtils.formatBeanName(n);
				Method getm=clz.getMethod("get"+formattedName);
				Method setm=clz.getMethod("set"+formattedName, getm.getReturnType());
				if(getm==null){
					return null;
				}
				Object val=getm.invoke(source);
				setm.invoke(newOne, val);
			}
			return newOne;
		}
		return null;
	}
	
	
	
	/**
	 * Character.isUpperCase counts uppercase letters outside ASCII too.
	 */
	public static boolean containUpperChar(String source){
		if(CommonUtils.isNullOrEmpty(source)){
			return false;
		}
		char[] sources=source.toCharArray();
		for(int i=0;i<sources.length;i++){
			if(Character.isUpperCase(sources[i])){
				return true;
			}
		}
		return false;
	}
	
	
	/**
	 * 执行数据库字段，数据表名称或者别的名称（由大写和小写字符混合）的反向格式化，即由AbcBCD反向格式化为abc_bcd的字符串
	 * @param source 原始字符串
	 * @return abc_bcd格式的字符串
	 */
	public static String unformatBeanName(String source){
		// Each uppercase letter except the first becomes '_' plus its lowercase form: "OrderNo"
		// gives "order_no", and every capital in a run gets its own underscore.
		StringBuilder sb=new StringBuilder();
		
		if(CommonUtils.isNullOrEmpty(source)){
			return sb.toString();
		}
		
		char[] sources=source.toCharArray();
		int length=sources.length;
		// Non-letters and lowercase characters are copied unchanged.
		for(int i=0;i<length;i++){
			if(Character.isUpperCase(sources[i])){
				if(i>0){
					sb.append('_');
				}
				sb.append(Character.toLowerCase(sources[i]));
			}else{
				sb.append(sources[i]);
			}
		}
		
		return sb.toString();
	}
	
	
	/**
	 * Uppercases the first character and each character after an underscore, lowercases the rest,
	 * and drops underscores: "ORDER_ITEM" gives "OrderItem".
	 */
	public static String formatClassName(String name){
		if(CommonUtils.isNullOrEmpty(name)){
			return "";
		}
		
		StringBuilder sb=new StringBuilder();
		
		boolean isStart=false;
		char ch= name.charAt(0);
		
		sb.append(Character.toUpperCase(ch));
		
		// Repeated underscores act as one break, and a trailing underscore simply disappears.
		for(int i=1;i<name.length();i++)
		{
			ch=name.charAt(i);
			if(ch=='_'){
				isStart=true;
			}else if(isStart){
				sb.append(Character.toUpperCase(ch));
				isStart=false;
			}else{
				sb.append(Character.toLowerCase(ch));
			}
		}
		
		return sb.toString();
	}
	
	
	/**
	 * 给定一个字符串执行蛇形命名到骆驼命名的格式化转换
	 * @param name 输入的参数
	 * @return 格式化后的参数
	 */
	public static String formatBeanName(String name){
		// Converts to a leading-uppercase form, caching results in COLUMNNAMES under name +
		// "_bean".
		if(CommonUtils.isNullOrEmpty(name)){
			return "";
		}
		
		// formatNetName uses the same "_bean" suffix, so whichever of the two runs first for a
		// name fixes the cached result for both.
		String keyName=name+"_bean";
		
		String formatedName=null;
		
		if(COLUMNNAMES.containsKey(keyName)){
			return COLUMNNAMES.get(keyName);
		}

		// The input is lowercased first; case only comes back at word starts.
		char[] ss=name.toLowerCase().toCharArray();
		
		int len=ss.length;
		
		StringBuilder sb=new StringBuilder();
		
		int ch=0;
		
		boolean isStartChar=true;
		boolean isCompleted=false;
		
		for(int ii=0;ii<len;ii++)
		{
			// A zero from GenericBase.isEscapedChar marks a character that is dropped and starts a
			// new word; any other return value is appended as the character.
			while((ch=GenericBase.isEscapedChar(ss[ii]))==0)
			{
				isStartChar=true;
				
				ii++;
				if(ii>=len){
					isCompleted=true;
					break;
				}
			}
			
			if(isCompleted){
				break;
			}
			
			// The first kept character is a word start, so the result begins uppercase.
			if(isStartChar){
				sb.append(Character.toUpperCase((char)ch));
				isStartChar=false;
			}else{
				sb.append(Character.toLowerCase((char)ch));
			}
			
		}
		
		formatedName=sb.toString();
		
		COLUMNNAMES.put(keyName,formatedName);
		
		return formatedName;
	}
	
	

	/**
	 * 给定一个字符串执行格式化
	 * @param name 输入的参数
	 * @return 格式化后的参数
	 */
	public static String formatJavaName(String name){
		// Converts a column label into a lower-first form for result map keys, cached under name +
		// "_java".
		if(CommonUtils.isNullOrEmpty(name)){
			return "";
		}
		
		// Names containing a double underscore are returned untouched and not cached.
		if(name.contains("__")){
			return name;
		}
		
		// The "_java" suffix keeps these results apart from formatBeanName's entries for the same
		// name.
		String keyName=name+"_java";
		
		String formatedName=null;
		
		if(COLUMNNAMES.containsKey(keyName)){
			return COLUMNNAMES.get(keyName);
		}

		char[] ss=name.toCharArray();
		
		int len=ss.length;
		
		StringBuilder sb=new StringBuilder();
		
		int ch=0;
		
		// Unlike formatBeanName the first character starts lowercase, and separators before it do
		// not uppercase it.
		boolean isStartChar=false;
		boolean isFirstChar=true;
		boolean isCompleted=false;
		
		for(int ii=0;ii<len;ii++)
		{
			while((ch=GenericBase.isEscapedChar(ss[ii]))==0)
			{
				isStartChar=true;
				
				ii++;
				if(ii>=len){
					isCompleted=true;
					break;
				}
			}
			
			if(isCompleted){
				break;
			}
			
			// Clearing isStartChar on the first kept character overrides any leading separator.
			if(isFirstChar){
				isStartChar=false;
				isFirstChar=false;
			}
			
			if(isStartChar){
				sb.append(Character.toUpperCase((char)ch));
				isStartChar=false;
			}else{
				sb.append(Character.toLowerCase((char)ch));
			}
			
		}
		
		formatedName=sb.toString();
		
		COLUMNNAMES.put(keyName,formatedName);
		
		return formatedName;
	}
	
	
	/**
	 * Same rules as formatBeanName without lowercasing first; every kept character is recased
	 * anyway.
	 */
	public static String formatNetName(String name){
		if(CommonUtils.isNullOrEmpty(name)){
			return "";
		}
		
		// This suffix is shared with formatBeanName, so the two methods read each other's cached
		// results.
		String keyName=name+"_bean";
		
		String formatedName=null;
		
		if(COLUMNNAMES.containsKey(keyName)){
			return COLUMNNAMES.get(keyName);
		}

		char[] ss=name.toCharArray();
		
		int len=ss.length;
		
		StringBuilder sb=new StringBuilder();
		
		int ch=0;
		
		boolean isStartChar=true;
		
		boolean isCompleted=false;
		
		for(int ii=0;ii<len;ii++)
		{
			while((ch=GenericBase.isEscapedChar(ss[ii]))==0)
			{
				isStartChar=true;
				
				ii++;
				if(ii>=len){
					isCompleted=true;
					break;
				}
			}
			
			if(isCompleted){
				break;
			}
			
			if(isStartChar){
				sb.append(Character.toUpperCase((char)ch));
				isStartChar=false;
			}else{
				sb.append(Character.toLowerCase((char)ch));
			}
			
		}
		
		formatedName=sb.toString();
		
		COLUMNNAMES.put(keyName,formatedName);
		
		return formatedName;
	}
	
	
	/**
	 * Whitespace for TrimAll also includes form feed and the NUL character.
	 */
	public static boolean skip(char ch){
		return (ch==' '||ch=='\t'||ch=='\n'||ch=='\r'||ch=='\f'||ch=='\0');
	}
	
	/**
	 * A string of only spaces is not empty here.
	 */
	public static boolean isNullOrEmpty(String s) {
		if (s == null) {
			return true;
		}
		return s.length() == 0;
	}
	
	
	/**
	 * Entries that are empty after TrimAll are dropped; a null or empty array is returned as is.
	 */
	public static String[] trimStringArray(String[] sources){
		
		if(sources==null||sources.length==0)
		{
			return sources;
		}
		
		List<String> res=new ArrayList<String>();
		
		for(int i=0;i<sources.length;i++){
			String ss=TrimAll(sources[i]);
			if(!ss.isEmpty()){
				res.add(ss);
			}
		}
		
		return res.toArray(new String[0]);
	}
	
	
	/**
	 * Trims skip() characters from both ends: "  ab \n" gives "ab" and "   " gives "".
	 */
	public static String TrimAll(String source){
		if(isNullOrEmpty(source)){
			return source;
		}
		int length=source.length();
		int startIndex=0;
		int endIndex=length-1;
		
		// The leading scan stops before the last index and leaves the final character to the
		// trailing scan.
		while(startIndex<length-1){
			char ch=source.charAt(startIndex);
			
			if(skip(ch)){
				startIndex++;
			}else{
				break;
			}
		}
		
		// The trailing scan stops at index 0.
		while(endIndex>0){
			char ch=source.charAt(endIndex);
			
			if(skip(ch)){
				endIndex--;
			}else{
				break;
			}
		}
		
		// If the scans crossed, only blanks were present and an empty string is returned.
		if(endIndex>=startIndex){
			return source.substring(startIndex, endIndex+1);
		}else{
			return "";
		}
		
	}
	
	
	/**
	 * 给定一个套接字执行数据发送动作，发送一个字符串
	 * @param sk 套接字对象
	 * @param data 需要发送的字符串
	 * @throws Exception 异常信息
	 */
	public static void sendToPeer(Socket sk,String data) throws Exception{
		// Plain text goes out as a packet with no file and no binary data.
		sendBinaryToPeer(sk, data);
	}
	
	
	/**
	 * Wraps the string in a packet so it shares the single wire format.
	 */
	public static void sendBinaryToPeer(Socket s,String content) throws Exception {
		PackageWithBinaryData pwb=new PackageWithBinaryData();
		pwb.setContent(content);
		sendBinaryToPeer(s,pwb);
	}
	
	/**
	 * 给定一个套接字发送数据包：先发送30字节的长度头（压缩标识、文本长度、文件信息长度、二进制数据长度），
	 * 然后依次发送文本、文件信息以及二进制数据或文件内容，文本超过MAX_UNCOMPRESS_LENGTH时压缩发送
	 * @param s  Socket  套接字对象
	 * @param pwb  需要发送的数据包
	 * @throws Exception 异常信息
	 */
	public static void sendBinaryToPeer(Socket s, PackageWithBinaryData pwb) throws Exception
	{
		// Writes the 30-byte header, the text, the file-info JSON, then the binary body or file
		// content, and flushes; the socket stays open.
		if(pwb==null){
			pwb=new PackageWithBinaryData();
		}
		
		boolean compressed=false;
		// Lengths in the header count bytes after UTF-8 encoding and any compression.
		byte [] stringBytes=pwb.getContent().getBytes("UTF-8");
		int stringLen=stringBytes.length;
		// Text over 8,192 bytes is deflated and flagged with '1' in the header; exactly 8,192
		// bytes goes out raw.
		if(stringLen>MAX_UNCOMPRESS_LENGTH){
			stringBytes=CommonUtils.compress(stringBytes);
			stringLen=stringBytes.length;
			compressed=true;
		}
		
		// In-memory data sets the body length; file transfers may override it below.
		long binaryLen=pwb.getData()==null?0:pwb.getData().length;
		
		
		int fileinfoLen=0;
		
		String fileInfoString="";
		
		byte[] fileInfoBytes=null;
		
		if(pwb.getFileInfo()!=null){
			BaseFileInfo bfi=pwb.getFileInfo();
			// A transfer key is assigned when missing so progress events from sendFixedLengthData
			// carry one.
			if(bfi.getTransferKey()==null){
				bfi.setTransferKey(UUID.randomUUID().toString());
			}
			
			if(pwb.getFileInfo().getIsTransferFile()&&binaryLen==0) //传输文件且没有内存数据时，按文件大小减去续传位置计算发送长度
			{
			
				// A file of 1,000,000 bytes resumed at 400,000 sends 600,000 bytes.
				if(pwb.getFileInfo().getFileSize()!=null&&pwb.getFileInfo().getFileSize()>0){
					binaryLen=pwb.getFileInfo().getFileSize()-pwb.getFileInfo().getContinuePosition();
				}else{
					// Without a recorded size the file length on disk is used and stored, so the
					// JSON sent below includes it.
					File sendFile=new File(pwb.getFileInfo().getFileName());
					binaryLen=sendFile.length()-pwb.getFileInfo().getContinuePosition();
					pwb.getFileInfo().setFileSize(sendFile.length());
				}
			}
			
			// File info is serialised after these updates so the peer receives the adjusted size
			// and key.
			fileInfoString=pwb.getFileInfo().toJSON();
			fileInfoBytes=fileInfoString.getBytes("UTF-8");
			fileinfoLen=fileInfoBytes.length;
		}
		
		OutputStream os=s.getOutputStream();
		// Header is one flag character, a 7-digit text length, a 7-digit file-info length and a
		// 15-digit body length, 30 ASCII characters in all: 12 bytes of raw text and nothing else
		// gives "0", "0000012", "0000000" and fifteen zeros.
		String  sLength=String.format("%1$s%2$07d%3$07d%4$015d",(compressed?"1":"0"),stringLen,fileinfoLen,binaryLen);
		
		byte[] lengthBytes=sLength.getBytes();
		os.write(lengthBytes);
		os.write(stringBytes);
		
		if(pwb.getFileInfo()!=null){
			os.write(fileInfoBytes);
		}
		
		// The body comes from memory when data is present, and from the file otherwise.
		if(binaryLen>0){
			CommonUtils.sendFixedLengthData(os, binaryLen, pwb.getData(),pwb.getFileInfo());
		}
		// Flushing pushes out all buffered bytes; closing the socket is left to the caller.
		os.flush();
	}
	 
	
	/**
	 * 解压缩一个Gzip格式的文件到文件
	 * @param gzipFile 输入Gzip文件名称（包括路径）
	 * @param newFile 输出的文件（包括路径）名称
	 * @throws Exception 异常信息
	 */
	public static void decompressGzipFile(String gzipFile, String newFile) throws Exception {
		// Streams in 1 KB chunks; try-with-resources closes all three streams, even on error.
		try( FileInputStream fis = new FileInputStream(gzipFile);
			 GZIPInputStream gis = new GZIPInputStream(fis);
			 FileOutputStream fos = new FileOutputStream(newFile);){
			byte[] buffer = new byte[1024];
			int len;
			while ((len = gis.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
			}
		} 
	}
	
	/***
	 * 压缩一个普通文件
	 * @param file 需要压缩的文件（包括路径）
	 * @param gzipFile 压缩输出的GZIP格式的文件（包括路径）名称
	 * @throws Exception 异常信息
	 */
	public static void compressGzipFile(String file, String gzipFile) throws Exception {
		// Resources close in reverse order, so the GZIP stream writes its trailer before the file
		// stream closes.
		try(  FileInputStream fis = new FileInputStream(file);
			  FileOutputStream fos = new FileOutputStream(gzipFile);
			  GZIPOutputStream gzipOS = new GZIPOutputStream(fos);
		) {
			byte[] buffer = new byte[1024];
			int len;
			while ((len = fis.read(buffer)) != -1) {
				gzipOS.write(buffer, 0, len);
			}
		} 
	}
	
	
	/**
	 * Produces zlib-format bytes with Deflater's default settings, which decompress reverses with
	 * Inflater.
	 */
	public static byte[] compress(byte[] inData) throws Exception{
        Deflater deflater = new Deflater();
        deflater.setInput(inData);
 
        ByteArrayOutputStream outputStream =
            new ByteArrayOutputStream(inData.length);
 
        // finish() is called before the loop so deflate keeps producing output until finished()
        // turns true.
        deflater.finish();
        byte[] buffer = new byte[MAX_UNCOMPRESS_LENGTH];
        while (!deflater.finished()) {
            int count = deflater.deflate(buffer); // 返回本次写入缓冲的压缩字节数
            outputStream.write(buffer, 0, count);
        }
        byte[] output = outputStream.toByteArray();
        outputStream.close();
        deflater.end();
        
        MYLOGGER.debug("Original: " + inData.length);
        MYLOGGER.debug("Compressed: " + output.length);
        return output;
    }
	
	/**
	 * Reads until end of stream, copying the whole buffer again for each chunk; an empty stream
	 * returns null.
	 */
	public static byte[] readData(InputStream s)  throws IOException
	{
		byte[] buff=new byte[BUFF_LENGTH];
		byte[] finalBuff=null;
		byte[] originalBuff=null;
		
		int received=0;
		int currentLength=0;
		int receivedLen=0;

		// A read may return fewer than BUFF_LENGTH bytes, and only that many are appended.
		while((received=s.read(buff, 0, BUFF_LENGTH))!=-1){
			currentLength = received + receivedLen;
			originalBuff=finalBuff;
			finalBuff = new byte[currentLength];
			if(originalBuff!=null){
				System.arraycopy(originalBuff, 0, finalBuff, 0, receivedLen);
			}
			System.arraycopy(buff, 0, finalBuff, receivedLen, received);
			receivedLen+= received;
		}
		
		// finalBuff is exactly as long as the total bytes read.
		return finalBuff;
	}
	
	
	/**
	 * 解压缩一个字节Byte数组
	 * @param data 原始字节数组
	 * @return 返回解压缩后的数据
	 * @throws IOException 异常信息
	 * @throws DataFormatException 数据格式异常
	 */
	public static byte[] decompress(byte[] data) throws IOException, DataFormatException {
		// Inflates zlib data in 8,192-byte steps until the stream reports finished.
		Inflater inflater = new Inflater();  
        inflater.setInput(data);  
  
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(data.length);  
        byte[] buffer = new byte[MAX_UNCOMPRESS_LENGTH];  
        while (!inflater.finished()) {  
            int count = inflater.inflate(buffer);  
            if (count == 0 && !inflater.finished() && (inflater.needsInput() || inflater.needsDictionary())) { //输入已用完（或缺少字典）时不会再有输出
                throw new DataFormatException("Incomplete compressed data");
            }
            outputStream.write(buffer, 0, count);  
        }  
        byte[] output = outputStream.toByteArray();  
        outputStream.close();  
        inflater.end();  
  
        MYLOGGER.debug("Original: " + data.length);  
        MYLOGGER.debug("Compressed: " + output.length);  
        return output;  
    }  
	
	
	/**
	 * 跳过开头的0和空格字符后解析整数，无法解析时返回0
	 * @param source  原始字符串
	 * @return  数值
	 */
	public static int parseInt(String source){
		// Skips leading '0' and ' ' characters, then parses: "0000012" gives 12, "00 7" gives 7,
		// an all-zero string gives 0.
		int s=0;
		
		int len=source.length();
		
		for(;s<len;s++){
			char ch=source.charAt(s);
			if(ch!='0'&&ch!=' '){
				break;
			}
		}
		
		// Nothing left after the skip means the value was zero or blank.
		if(s>=len){
			return 0;
		}
		
		// Any parse failure, overflow included, returns 0 instead of throwing.
		try{
			return Integer.parseInt(source.substring(s));
		}catch(Throwable ex){
			return 0;
		}
	}
	
	/**
	 * 跳过开头的0和空格字符后解析长整数，无法解析时返回0
	 * @param source  原始字符串
	 * @return  数值
	 */
	public static long parseLong(String source){
		// Same rules as parseInt with a long range, matching the 15-digit header body field.
		int s=0;
		
		int len=source.length();
		
		for(;s<len;s++){
			char ch=source.charAt(s);
			if(ch!='0'&&ch!=' '){
				break;
			}
		}
		
		if(s>=len){
			return 0;
		}
		
		try{
			return Long.parseLong(source.substring(s));
		}catch(Throwable ex){
			return 0;
		}
	}
	
	
	/**
	 * 	判断长度头是否为30字节，并且前len个字符都是数字字符
	 * @param blength  需要判断的长度指示长度
	 * @param len 需要判断的字符个数
	 * @return true 是合法的字符串 false  非法不可用的字符串，或者长度不够
	 */
	public static boolean isValidLength(byte[] blength,int len){
		
		// Requires exactly 30 bytes and ASCII digits (48 to 57) in the first len bytes;
		// readBinaryFromPeer passes 30, so the compression flag must be a digit too.
		if(blength==null){
			return false;
		}
		
		if(blength.length!=30){
			return false;
		}
		
		// A single non-digit byte rejects the header.
		for(int i=0;i<len;i++){
			if(blength[i]<48||blength[i]>57){
				return false;
			}
		}
		
		return true;
	}
	
	
	/**
	 * Decodes as UTF-8; null or empty input comes back unchanged.
	 */
	public static String decodeURL(String source)
	{
		if(BaseHelpUtils.isNullOrEmpty(source)){
			return source;
		}
		
		try{
			// URLDecoder also turns '+' into a space; a malformed escape such as "%zz" throws and
			// the input is returned unchanged.
			return URLDecoder.decode(source, "UTF-8");
		}catch(Exception ee){
			return source;
		}
	}
	
	
	

	
	/**
	 * 通过套接字调用远程操作
	 * @param ipAddress   服务器地址
	 * @param port 服务器端口
	 * @param operationName 方法名称
	 * @param dataToSend 传递的参数
	 * @return 操作结果
	 * @throws Exception  异常信息
	 */
	public static PackageWithBinaryData callSocketOperation(String ipAddress,int port,String operationName,String dataToSend) throws Exception{
		// Opens a connection, sends "action=BS_<operation>&content=<data>" as one packet, reads
		// one reply packet, and closes.
		Socket client = new Socket(ipAddress, port);
		
		
		StringBuilder sb=new StringBuilder();
		sb.append("action=BS_");
		sb.append(operationName);
		sb.append("&");
		sb.append("content=");
		sb.append(dataToSend);
		
		PackageWithBinaryData bp=new PackageWithBinaryData();
		bp.setContent(sb.toString());
		sendBinaryToPeer(client, bp);
		bp= CommonUtils.readBinaryFromPeer(client);
		
		client.close();
		return bp;
	}
	
	
	
	
	/**
	 * 非本地默认二进制数据下载接口，例如文件下载
	 * @param ipAddress   服务器地址
	 * @param port 服务器端口
	 * @param operationName 方法名称
	 * @param dataToSend 传递的参数
	 * @return 操作结果
	 * @throws Exception  异常信息
	 */
	public static PackageWithBinaryData callBinaryDownloadOperation(String ipAddress,int port,String operationName,String dataToSend) throws Exception{
		// Same exchange as callSocketOperation with the "BD_" prefix, for a reply carrying binary
		// data.
		Socket client = new Socket(ipAddress, port);
		
		
		StringBuilder sb=new StringBuilder();
		sb.append("action=BD_");
		sb.append(operationName);
		sb.append("&");
		sb.append("content=");
		sb.append(dataToSend);
		
		PackageWithBinaryData bp=new PackageWithBinaryData();
		bp.setContent(sb.toString());
		sendBinaryToPeer(client, bp);
		bp= CommonUtils.readBinaryFromPeer(client);
		
		client.close();
		return bp;
	}
	
	
	public static String callFormatter(String ipAddress,int port,String SQL)  throws Exception{
		// Opens a connection for one formatter request and reply.
		Socket   client = new Socket(ipAddress,port);
		
		// URL-encoding keeps '&' and '=' inside the SQL from being read as separators by a
		// key=value parser such as getQueryMap.
		String sql=java.net.URLEncoder.encode(SQL,"UTF-8");
		
		StringBuilder sb=new StringBuilder();
		
		sb.append("action=SP_Formatter&");
		sb.append("content=");
		sb.append(sql);
		
		PackageWithBinaryData bp=new PackageWithBinaryData();
		bp.setContent(sb.toString());
		sendBinaryToPeer( client, bp);
		bp= CommonUtils.readBinaryFromPeer( client);
		client.close();
		return bp.getContent();
	}
	
	
	public static String callJsonFormatter(String ipAddress,int port,String SQL)  throws Exception{
		// Same exchange as callFormatter with the "SP_JsonFormatter" action.
		Socket   client = new Socket(ipAddress,port);
			
		String sql=java.net.URLEncoder.encode(SQL,"UTF-8");
		
		StringBuilder sb=new StringBuilder();
		
		sb.append("action=SP_JsonFormatter&");
		sb.append("content=");
		sb.append(sql);
		
		PackageWithBinaryData bp=new PackageWithBinaryData();
		bp.setContent(sb.toString());
		sendBinaryToPeer( client, bp);
		bp= CommonUtils.readBinaryFromPeer( client);
		client.close();
		return bp.getContent();
	}
	
	
	/**
	 * For {1, -1} the output is "len:[2]  1 ff": bytes print as unsigned hex, padded to width 2
	 * with spaces.
	 */
	public static String generateHexString(byte[] bs){
		StringBuilder sb=new StringBuilder();
		if(bs==null){
			return sb.toString();
		}
		 
		sb.append("len:[");
		sb.append(bs.length);
		sb.append("] ");
		
		for(int i=0;i<bs.length;i++){
			if(i>0){
				sb.append(' ');
			}
			// Formatter treats a negative Byte as unsigned for %x, so -1 prints as "ff".
			sb.append(String.format("%1$2x", bs[i]));
		}
	
		return sb.toString();
	}
	
	
	
	/**
	 * Reads one packet in the order sendBinaryToPeer writes it: header, text, file info, then
	 * body.
	 */
	public static PackageWithBinaryData readBinaryFromPeer(Socket sk)  throws Exception{
		InputStream is = sk.getInputStream();
		
		// Exactly 30 bytes are read first; a header that fails isValidLength is logged in hex and
		// rejected.
		byte[] blength=CommonUtils.readFixedLengthData(is, 30);
		
		if(!isValidLength(blength,30)){
			MYLOGGER.debug(String.format("Invalid Length String Received, [%1$s]",generateHexString(blength)));
			throw new Exception("Data format error");
		}
		
		// Header slices: byte 0 is the flag, 1 to 7 the text length, 8 to 14 the file-info length,
		// 15 to 29 the body length.
		String compressedString=new String(blength,0,1);
		String scontentLen=new String(blength,1,7);
		String sfileinfoLen=new String(blength,8,7);
		String sbinLen=new String(blength,15,15);
		
		// parseLong turns a malformed field into 0 instead of throwing.
		long strLen= parseLong(scontentLen);
		long fileinfolen=parseLong(sfileinfoLen);
		long binLen=parseLong(sbinLen);
		
		PackageWithBinaryData pwb = new PackageWithBinaryData();
		byte[] buff=CommonUtils.readFixedLengthData(is,strLen);
		
		// Flag "1" means the text was deflated by compress.
		if(compressedString.equals("1")){
			buff=CommonUtils.decompress(buff);
		}
		
		pwb.setContent(new String(buff,0,buff.length, "UTF-8"));
		
		// File info is read only when present, parsed from JSON and stamped with the sender's
		// address from the socket.
		if(fileinfolen>0){
			byte[] fileInfoBuff=CommonUtils.readFixedLengthData(is, fileinfolen);
			String strFileInfo=new String(fileInfoBuff,0,(int) fileinfolen,"UTF-8");
			BaseFileInfo bfi=new BaseFileInfo();
			bfi.setDataFromJSON(strFileInfo);
			// The address comes from the socket, not from the peer's JSON.
			bfi.setSrcPublicAddress(SocketUtils.getRemoteAddress(sk));
			pwb.setFileInfo(bfi);
		}
		
		// The body is read last with the file info, so file bodies stream into a temp file; large
		// files return null and the data stays unset, and an empty body gives an empty array.
		buff=CommonUtils.readFixedLengthData(is,binLen,pwb.getFileInfo());
		
		if(buff!=null)
		{
			pwb.setData(buff);
		}
	    
	    return pwb;
	}
	

	/**
	 * Joins signed decimal byte values: {1, -1} gives "1,-1".
	 */
	public static String GenerateByteStrings(byte[] source){
		StringBuilder sb=new StringBuilder();
		for(int i=0;i<source.length;i++)
		{
			if(i>0){
				sb.append(',');
			}
			sb.append(source[i]);
		}
		
		return sb.toString();
	}
	
	/**
	 * Sends from memory without file-progress tracking.
	 */
	public static void sendFixedLengthData(OutputStream os,long dataLength,byte[] srcBUff) throws Exception 
	{
		sendFixedLengthData(os, dataLength, srcBUff, null);
	}
	
	/**
	 * Writes dataLength bytes, from srcBUff when it has content and otherwise from the file named
	 * in fileInfo starting at its continue position, reporting progress after every chunk.
	 */
	public static void sendFixedLengthData(OutputStream os,long dataLength,byte[] srcBUff,BaseFileInfo fileInfo) throws Exception
	{
		long totalLength=dataLength;
		
		// A zero length writes nothing, not even for files.
		if(totalLength==0)
		{
			return;
		}
		
		long sent=0;
		
		RandomAccessFile raf=null;
		
		// The first chunk is the smaller of the length and BUFF_LENGTH.
		long needToSend=dataLength<BUFF_LENGTH?dataLength:BUFF_LENGTH;
		
		// An empty or missing buffer selects file mode, which needs fileInfo; without it nothing
		// is sent.
		if(srcBUff==null||srcBUff.length<=0)
		{
			if(fileInfo==null){
				return;
			}
			
			
			byte[] buff=new byte[BUFF_LENGTH];
			int readedLength=0;
			
			int cnt=0;
			
			// A positive continue position marks the transfer as resumed and is skipped in the
			// file.
			long needToSkipBytes=fileInfo.getContinuePosition();
			
			// The flag is set whenever the resume offset is positive, even if the caller left it
			// unset.
			if(!fileInfo.getIsContinueTransfer()&&fileInfo.getContinuePosition()>0){
				fileInfo.setIsContinueTransfer(true);
			}
			
			long needToRead=dataLength<BUFF_LENGTH?dataLength:BUFF_LENGTH;
			
			raf=new RandomAccessFile(fileInfo.getFileName(),"r");
			
			MYLOGGER.debug(String.format("file name === [%1$s]", fileInfo.getFileName()));
			
			if(needToSkipBytes>0){
				raf.seek(needToSkipBytes);
			}
			
			// Each pass reads at most the remaining length, writes it, and records completed bytes
			// as sent plus skipped; 150,000 bytes go as 65,535, 65,535 and 18,930.
			while((readedLength=raf.read(buff, 0, (int)needToRead))!=-1){
				os.write(buff, 0, readedLength);
				cnt+=readedLength;
				totalLength-=readedLength;
				needToRead=totalLength<BUFF_LENGTH?totalLength:BUFF_LENGTH;
				
				fileInfo.setCompletedSize((int)(cnt+needToSkipBytes)); //设置完成的大小
				fileInfo.setLastOperateTime(new java.util.Date()); //设置最后操作时间
				
				
				// Every chunk queues a progress event under the transfer key.
				FileProgressCommon.addEventToQueue(fileInfo.getTransferKey(), fileInfo);
				
		
				// The loop also ends at end of file, even if fewer bytes were available than
				// requested.
				if(cnt>=dataLength){
					break;
				}
			}
			
			raf.close();
			
			// A file flagged for removal is deleted after sending.
			if (fileInfo.removeAfterSent())//自动删除已经发送完成的文件
			{
				File f=new File(fileInfo.getFileName());
				f.delete();
			}
		}
		else
		{
			// Memory mode sends the array from offset 0 in BUFF_LENGTH chunks; srcBUff must hold
			// at least dataLength bytes.
			do{
				os.write(srcBUff,(int) sent, (int)needToSend);
				sent+=needToSend;
				
				// Memory progress counts bytes sent without any resume offset.
				if(fileInfo!=null){
					fileInfo.setCompletedSize((int) sent);//设置完成的大小
					fileInfo.setLastOperateTime(new java.util.Date()); //设置最后操作时间
					FileProgressCommon.addEventToQueue(fileInfo.getTransferKey(),fileInfo);
				
					MYLOGGER.debug(String.format("%1$d ----------------", fileInfo.getFileId()));
				}
					
				totalLength -= needToSend;
				
				needToSend=totalLength<BUFF_LENGTH?totalLength:BUFF_LENGTH;
				
				}while(sent<dataLength);
			}
	}
	
	
	
	/**
	 * Reads plain data with no file handling.
	 */
	public static byte[] readFixedLengthData(InputStream is,long dataLength) throws Exception{
		return readFixedLengthData(is, dataLength, null);
	}
	
	/**
	 * 读取指定长度的数据，每次最多读取BUFF_LENGTH字节
	 * 传送文件时数据同时写入临时文件，数据长度不小于MAX_MEMORY_FILE时不在内存中保留，返回null，对应的文件信息带有临时文件名称
	 * @param is 需要读取的输入流对象
	 * @param dataLength 需要读取的数据长度
	 * @param fileInfo 当用于传送文件的时候，需要的文件信息
	 * @return 读取到的数据
	 * @throws Exception 网络数据读取异常信息
	 */
	public static byte[] readFixedLengthData(InputStream is,long dataLength,BaseFileInfo fileInfo) throws Exception
	{
		// A zero length returns an empty array, not null, so the packet's data is set to it.
		if(dataLength==0)
		{
			return new byte[0];
		}
		
		byte[] buff=new byte[BUFF_LENGTH];
		byte[] finalBuff=null;
		
		RandomAccessFile raf=null;
		
		long receivedLen=0;
		long totalLength=dataLength;
		long received=0;
		long needToReadSize=dataLength<BUFF_LENGTH?dataLength:BUFF_LENGTH;
		
		// File transfers write every chunk to a temp file and keep a memory copy only when the
		// length is under 52,428,800 bytes: a 10 MB file is also returned in memory, a 60 MB file
		// returns null.
		if(fileInfo!=null&&fileInfo.getIsTransferFile()){
			//文件自动续传，从断点开始续传，单位字节
			if(!fileInfo.getIsContinueTransfer()&&fileInfo.getContinuePosition()>0){
				fileInfo.setIsContinueTransfer(true);
			}
			
			// The in-memory copy for a file is allocated at full size up front.
			if(dataLength<MAX_MEMORY_FILE){
				finalBuff=new byte[(int) dataLength];
			}else{
				finalBuff=null;
			}
			
			//设置文件保存处理的临时文件位置
			if(fileInfo.getContinuePosition()>0){  //从文件管理中获取本文件接收到的本地临时文件名称，如果获取不到信息说明是首次接收，创建新的临时文件
				// A resumed transfer reuses the temp file recorded for its transfer key and falls
				// back to a new temp file when no record exists.
				String tempFileName=CommonUtils.getTransferTempFile(fileInfo);
				if(tempFileName==null){
					File temp=CommonUtils.generateTempFile();
					fileInfo.setTempFileName(temp.getAbsolutePath());
				}else{
					fileInfo.setTempFileName(tempFileName);
				}
			}else{
				File temp=CommonUtils.generateTempFile();
				fileInfo.setTempFileName(temp.getAbsolutePath());
			}
				
				
			// Opened read-write; the seek below makes new data land after the bytes already
			// received.
			raf=new RandomAccessFile(fileInfo.getTempFileName(),"rw");
			
			if(fileInfo.getContinuePosition()>0){
				raf.seek( fileInfo.getContinuePosition());
			}
		}else{
			finalBuff=new byte[(int)needToReadSize]; //长度来自对方，缓冲区随收到的数据加大
		}
		
		//每次最多读取剩余长度与BUFF_LENGTH中较小的字节数
		while((receivedLen=is.read(buff, 0, (int)needToReadSize))!=-1){
			// A zero-byte read is retried without counting anything.
			if(receivedLen==0)
			{
				continue;
			}
			
			
			if(finalBuff!=null){
				// The buffer doubles, at least to fit the new bytes, capped at dataLength: for
				// 200,000 bytes it goes 65,535, 131,070, 200,000.
				if(received+receivedLen>finalBuff.length){
					finalBuff=Arrays.copyOf(finalBuff, (int)Math.min(dataLength, Math.max(finalBuff.length*2L, received+receivedLen)));
				}
				System.arraycopy(buff, 0, finalBuff, (int)received, (int)receivedLen);
			}
		
			received+=receivedLen;
			
			if(fileInfo!=null&&fileInfo.getIsTransferFile()){
				raf.write(buff, 0, (int)receivedLen);
				
				fileInfo.setCompletedSize((int) (received+fileInfo.getContinuePosition()));//设置完成的大小
				fileInfo.setLastOperateTime(new java.util.Date()); //设置最后操作时间
				
				FileProgressCommon.addEventToQueue(fileInfo.getTransferKey(),fileInfo);
			}
			
			// Reading stops at exactly dataLength; if the stream ends first the loop exits with
			// fewer bytes and no error.
			if(received>=dataLength){
				break;
			}
			
			totalLength -= receivedLen;
			
			needToReadSize=totalLength<BUFF_LENGTH?totalLength:BUFF_LENGTH;
		}
		
		// The temp file is closed but kept; its name stays in fileInfo for the caller.
		if(fileInfo!=null&&fileInfo.getIsTransferFile()){
			raf.close();
		}
		
		// Null for large file transfers; otherwise the received bytes.
		return finalBuff;
	}
	
	
	
	
	/**
	 * 根据给定的文件传输信息到文件管理对象里面获取临时文件名称（位置包括路径）
	 * @param fileInfo  文件信息对象
	 * @return 返回临时文件名称，如果是在传输列表里面能找到一条传输过的文件记录，否则返回null，说明继续传输无效，或者刚开始传输
	 * @throws Exception 数据库操作查询异常
	 */
	public static String getTransferTempFile(BaseFileInfo fileInfo) throws Exception{
		 // Finds the progress record by transfer key and returns its temp file name, or null when
		 // there is none.
		 FileTransferProgress dao=new FileTransferProgress();
		 dao.setConditionFileTransferKey("=", fileInfo.getTransferKey());
		 BaseFileTransferProgress bean=dao.executeQueryOneRow();
		 if(bean==null){
			 return null;
		 }
		 return bean.getTempFileName();
	}
	
	
	/**
	 * Creates a new empty file in the system temp directory with prefix "trs" and suffix ".tmp".
	 */
	public static File generateTempFile()  throws IOException{
		return File.createTempFile("trs", ".tmp" );
	}
	
	/**
	 * Returns only the packet's text; any file or binary part is read and then dropped.
	 */
	public static String readFromPeer(Socket sk)  throws Exception
	{
		PackageWithBinaryData pwb=CommonUtils.readBinaryFromPeer(sk);
		
		// readBinaryFromPeer either returns a packet or throws.
		if(pwb!=null){
			return pwb.getContent();
		}
		
		return null;
	}
	
	/**
	 * Strips characters accepted by SQLProcessor.canEscape from both ends.
	 */
	public static String trim(String source) {
		int length = source.length();

		int startIndex = 0;
		int stopIndex = length - 1;

		// 跳过开头可以转义的字符
		while (startIndex < length && SQLProcessor.canEscape(source.charAt(startIndex))) {
			startIndex++;
		}

		// 跳过结尾可以转义的字符
		while (stopIndex >= 0 && SQLProcessor.canEscape(source.charAt(stopIndex))) {
			stopIndex--;
		}

		// When every character would be stripped the original string is returned, not an empty
		// one.
		if (stopIndex >= startIndex) {
			return source.substring(startIndex, stopIndex + 1);
		}

		// Reached only when nothing remains after stripping.
		return source;
	}
	
	/**
	 * Returns the first set property among catalina.base, jetty.base, catalina.home and
	 * jetty.home, in that order, or null if none is set.
	 */
	public static String getSystemBasePath(){
		String path = null;
		if (path == null) {
			path = System.getProperty("catalina.base");
		}
		if (path == null) {
			path = System.getProperty("jetty.base");
		}
		if (path == null) {
			path = System.getProperty("catalina.home");
		}
		if (path == null) {
			path = System.getProperty("jetty.home");
		}
		return path;
	}
	
	
	/**
	 * 将HTTP请求的参数转换到HashMap里面
	 * @param query  HTTP请求的参数，形如：name=value&age=12... 的键值对
	 * @return 将待转换的字符串转换为Map
	 */
	public static Map<String, String> getQueryMap(String query)  
    {  
        // "a=1&b=x=y&c" gives {a=1, b=x=y}: values are not URL-decoded, pieces without '=' are
        // dropped, and a repeated name keeps its last value.
        Map<String, String> map = new HashMap<String, String>();
        
        if(query==null||query.trim().length()==0){
        	return map;
        }
        
        // A null split result gives an empty map.
        String [] params = BaseHelpUtils.split(query,'&');
        
        if(params==null){
        	return map;
        }
        
        for (String param : params)  
        {  
        	
        	// Only the first '=' splits, so values may contain '='.
        	int idx=param.indexOf('=');
        	if(idx!=-1){
        		String name = param.substring(0,idx);  
        		String value = param.substring(idx+1);  
        		map.put(name, value);
        	}
        }  
        return map;  
    }  
	
	
	/**
	 * Same whole-stream read as readData, with the elapsed time logged; an empty stream returns
	 * null.
	 */
	public static byte[] readFromInputStream(InputStream br) throws IOException
	{
		byte[] buff=new byte[BUFF_LENGTH];
		byte[] finalBuff=null;
		
		int totalNum=0;
		int len=0;
		
		byte[] originalBytes=null;
		
		
		long time1= System.currentTimeMillis();
		// Each chunk reallocates and copies everything read so far.
		while((len=br.read(buff))>=0)
		{
			int originalNum=totalNum;
			totalNum+=len;
			
			originalBytes=finalBuff;
			finalBuff=new byte[totalNum];
			if(originalBytes!=null&&originalBytes.length>0)
			{
				System.arraycopy(originalBytes, 0, finalBuff, 0, originalNum);
			}
			
			System.arraycopy(buff, 0, finalBuff, originalNum, len);
		}
		
		long time2= System.currentTimeMillis();
		
		MYLOGGER.debug(String.format("read from input stream time : %1$d",(time2-time1)));
		
		return finalBuff;
	}
	
	
	
	/**
	 * 根据条件运算符返回条件类型：BETWEEN 返回1，IN 或 NOT IN 返回2，其他返回0
	 */
	public static int getConditionType(String value){
		// Case-insensitive match: "between" gives 1, "in" or "not in" (one space) gives 2,
		// anything else 0.
		if(value.equalsIgnoreCase("BETWEEN")){
			return 1;
		}else if(value.equalsIgnoreCase("IN")||value.equalsIgnoreCase("not in")){
			return 2;
		}else{
			return 0;
		}
	}
	
	
	
	/**
	 * 可以跳过的字符：空白字符、逗号和括号
	 */
	public static boolean canSkip(char ch){
		// Token boundary set: whitespace, comma and both parentheses.
		return  (ch==' '||ch=='\t'||ch=='\n'||ch=='\r'||ch==','
				 ||	 ch=='('||ch==')'
				);
	}
	
	
	/**
	 * 可以跳过的字符：空白字符、逗号和左括号
	 */
	public static boolean canSkipNext(char ch){
		// Leading skip set for findNextToken; ')' is excluded so it is not stepped over at a token
		// start.
		return  (ch==' '||ch=='\t'||ch=='\n'||ch=='\r'||ch==','
				 ||	 ch=='('
				);
	}
	
	
	/**
	 * 可以跳过的字符：空白字符、逗号和左括号
	 */
	public static boolean canSkipPrev(char ch){
		// Backward skip for expressions; ')' is kept so a trailing function call can be collected
		// whole.
		return  (ch==' '||ch=='\t'||ch=='\n'||ch=='\r'||ch==','
				 ||	 ch=='('
				);
	}
	
	
	
	
	/**
	 * 判断某个字符是否是字面的关系运算符例如>，<，=等
	 * @param ch 待判定字符
	 * @return true - 合法 false - 非法
	 */
	public static boolean isRelationOperator(char ch){
		// Only '>', '=' and '<' count, so "!=" is not treated as a relation operator.
		return ch=='>'||ch=='='||ch=='<';
	}
	
	
	
	
	/**
	 * 判断字符串是否全部由数字字符组成，null或空字符串返回true
	 * @param s 待判断的字符串
	 * @return true - 全部是数字字符
	 */
	public static boolean isDigit(String s){
		// Null and "" return true; a sign or decimal point returns false.
		int len=s==null?0:s.length();
		for(int i=0;i<len;i++){
			char c=s.charAt(i);
			if(c<'0'||c>'9'){
				return false;
			}
		}
		
		return true;
	}
	
	
	/**
	 * Hashes the null pattern: (1, null, "x") gives the hash of "101".
	 */
	public static int generateParameterKey(Object ...parameters){
		parameters = SQLProcessor.prepareVarArgument(parameters);
		StringBuilder sb=new StringBuilder();
		for(int i=0;i<parameters.length;i++ ){
			if(parameters[i]==null){
				sb.append('0');
			}else{
				sb.append('1');
			}
		}
		return sb.toString().hashCode();
	}
	
	
	/**
	 * Finds the replacement recorded with "1<>1" for a given parameter index, or null.
	 */
	public static  TokenPosition findORTokens(List<TokenPosition> list,int index){
		for(TokenPosition pp:list){
			if(pp.getReplacedToken().equals("1<>1")&&pp.getParameterIndex()==index){
				return pp;
			}
		}
		return null;
	}
	
	
	public static String replaceNullParameterSQL(String sql,Object[] parameters){
		// Rewrites SQL so conditions on null parameters become constants: AND-joined ones become
		// 1=1 and OR-joined ones 1<>1. Then, where every condition in an OR chain is null, the
		// chain's first condition becomes 1=1.
		List<TokenPosition> res=findTokenReplacement(sql,parameters);
		int idx=0;
		
		// "a=? or b=?" with both null gives "1=1 or 1<>1", which places no filter; with only a
		// null it gives "1<>1 or b=?", which filters on b alone.
		for(TokenPosition pp:res){
			
			
			// Only 1<>1 entries that start an OR chain are considered: the previous token is not
			// "or" and the next one is.
			if(pp.getReplacedToken().equals("1<>1")){
				if(pp.getPreviousToken().equals("or")||pp.getNextToken()==null||(!pp.getNextToken().equals("or"))){
					continue;
				}
			}else{
				continue;
			}
			
			
			boolean found=false;
			
			TokenPosition pp1=pp;
			// Follows consecutive parameter indices along the chain; a missing entry means a
			// non-null member, which leaves found false.
			while(true){
				pp1=findORTokens(res, pp1.getParameterIndex()+1);
				if(pp1!=null){
					if(pp1.getNextToken()!=null&&pp1.getNextToken().equals("or")){
						continue;
					}
					found=true;
				}
				break;
			}
			
			// Only a chain whose members are all null gets its first condition set to 1=1.
			if(found){
				pp.setReplacedToken("1=1");
			}
			
		}
		
		// Copies the text between recorded spans and the replacement for each one; the spans must
		// be in ascending position order.
		StringBuilder sb=new StringBuilder();
		for(TokenPosition tp:res){
			String preTokenString=sql.substring(idx,tp.getStartIndex());
			sb.append(preTokenString);
			sb.append(tp.getReplacedToken());
			idx=tp.getEndIndex()+1;
		}
		
		if(idx<sql.length()){
			sb.append(sql.substring(idx));
		}
		
		return sb.toString();
	}
	
	
	/**
	 * 格式化语句，查找参数值为null的条件需要替换的位置
	* @param sql  原始SQL语句
	* @param parameters 需要替换的参数
	* @return 需要替换的词元位置列表
	 */
	public static List<TokenPosition> findTokenReplacement(String sql,Object[] parameters){
		
		// Pairs each parameter with the next '?' in the SQL and, for null ones, records the whole
		// condition's span and replacement. Relation-operator and LIKE conditions become
		// constants; IN items are left alone; BETWEEN with one null bound becomes a one-sided
		// comparison.
		List<TokenPosition> tokens=new ArrayList<TokenPosition>();
		
		TokenPosition token=new TokenPosition(); //包含提取的左侧的表达式 表达式 关系运算符 右侧表达式，between语句是中间三者的提取
		
		char searchBy='?';
		
		TokenPosition tp=null;
		
		TokenPosition tp1=null; //只在表达式左侧获取的情况使用
		
		// Parameters and '?' marks are matched by order, so every placeholder must be a '?'.
		for(int ii=0;ii<parameters.length;ii++){
			int index=0;
			
			// A non-null parameter only moves the search past its placeholder.
			if(parameters[ii] != null ){
				index=sql.indexOf(searchBy, token.getEndIndex()+1);
				if(index<0){
					return tokens;
				}
				
				tp1 = findNextToken(sql, index);
				token=tp1;
				continue;
			}
			
			
			// The search resumes after the last handled span or placeholder.
			index=sql.indexOf(searchBy, token.getEndIndex()+1);
			if(index<0){
				return tokens;
			}
			
			tp1 = findNextToken(sql, index);
			
			// Steps back from the '?' over whitespace, commas and parentheses to the operator or
			// word before it.
			index-=1;
			while(canSkip(sql.charAt(index))){
				index-=1; 
			}
			
			// "where a >= ? and b = ?" with (null, 5) records span "a >= ?" with "1=1", since the
			// neighbouring tokens "where" and "and" are not "or"; the result is "where 1=1 and b =
			// ?".
			if(isRelationOperator(sql.charAt(index))){	//前一个运算符是关系运算符
				while(isRelationOperator(sql.charAt(index))){ // < <=  <>等
					index-=1;
				}
				
				// The left operand is read as an expression, so a function call such as
				// upper(name) is taken whole.
				tp=findPreviousToken(sql, index,true);
				
				token = new TokenPosition();
				
				
				token.setStartIndex(tp.getStartIndex());
				token.setEndIndex(tp1.getEndIndex());
				token.setToken(sql.substring(token.getStartIndex(), token.getEndIndex()+1));
				
				tp1 = findNextToken(sql,tp1.getEndIndex()+1);
				tp=findPreviousToken( sql, tp.getStartIndex()-1,false);
				
				// Adjacent "or" on either side selects 1<>1, so OR logic can drop the condition.
				if(tp.getToken().equals("or")||(tp1!=null&&tp1.getToken().equals("or"))){
					token.setReplacedToken("1<>1");
				}else{
					token.setReplacedToken("1=1");
				}
				token.setPreviousToken(tp.getToken());
				token.setNextToken(tp1==null?null:tp1.getToken());
				token.setParameterIndex(ii);
				
				tokens.add(token);
				
				continue;
			}else if(sql.charAt(index)==','||sql.charAt(index)=='('){   // in 语句的情况
				token=tp1;
				continue;
			}
			
			
			
			// Otherwise the word before the placeholder decides: like, between or and.
			tp=findPreviousToken(sql, index,true);
			
			// For LIKE and NOT LIKE the span runs from the column through the placeholder.
			if(tp.getToken().equals("like")){ 
				tp=findPreviousToken(sql, tp.getStartIndex()-1,true);
			
				if(tp.getToken().equals("not")){
					tp=findPreviousToken(sql, tp.getStartIndex()-1,true);
				} 
				
				token = new TokenPosition();
				
				token.setStartIndex(tp.getStartIndex());
				token.setEndIndex(tp1.getEndIndex());
				token.setToken(sql.substring(token.getStartIndex(), token.getEndIndex()+1));
				
				tp1 = findNextToken(sql,tp1.getEndIndex()+1);
				tp=findPreviousToken( sql, tp.getStartIndex()-1,false);
				
				if(tp.getToken().equals("or")||(tp1!=null&&tp1.getToken().equals("or"))){
					token.setReplacedToken("1<>1");
				}else{
					token.setReplacedToken("1=1");
				}
				
				token.setPreviousToken(tp.getToken());
				token.setNextToken(tp1==null?null:tp1.getToken());
				token.setParameterIndex(ii);
				
				tokens.add(token);
				
				continue;
			}
			
			
			
			
			// The remaining cases handle the two placeholders of BETWEEN ... AND.
			tp1=tp;	
			
			TokenPosition lowerBound=null;
			
			TokenPosition upperBound=null;
			
			
			int replacetype=-1;
			
			// Tokens are lowercase, so BETWEEN and AND match in any case.
			switch(tp.getToken()){
				// A null lower bound: the column is found and the three following tokens are the
				// lower '?', "and" and the upper '?'. "d between ? and ?" with (null, 10) becomes
				// "d <= ?"; with both null the whole condition becomes a constant.
				case "between":{
					tp=findPreviousToken(sql, tp.getStartIndex()-1,true);
					for(int i=0;i<3;i++){
						tp1 = findNextToken(sql, tp1.getEndIndex()+1);
						if(i==0){
							lowerBound=tp1;
						}
						if(i==2){
							upperBound=tp1;
						}
					}
					
					// The upper bound's nullness chooses between dropping the condition and
					// keeping its upper half.
					if(parameters[ii+1] == null ){
						replacetype = 0;
					}else{
						replacetype = 1;
					}
					ii=ii+1;
				};break;
				// A null upper bound with a non-null lower bound: three steps back reach the lower
				// '?', "between" and the column, and "d between ? and ?" with (3, null) becomes "d
				// >= ?".
				case "and":{
					tp1 = findNextToken(sql,tp.getEndIndex()+1);
					upperBound=tp1;
					for(int i=0;i<3;i++){
						tp = findPreviousToken(sql, tp.getStartIndex()-1,true);
						if(i==0){
							lowerBound=tp;
						}
					}
					replacetype = 2;
				};break;
			}
			
			// The span runs from the column (tp) to the last token reached (tp1).
			token = new TokenPosition();
			
			token.setStartIndex(tp.getStartIndex());
			token.setEndIndex(tp1.getEndIndex());
			token.setToken(sql.substring(token.getStartIndex(), token.getEndIndex()+1));
			
			// Case 0 drops the whole BETWEEN, case 1 keeps the upper bound, case 2 keeps the lower
			// bound.
			switch(replacetype){
				case 0:{
					tp1 = findNextToken(sql, tp1.getEndIndex()+1);
					tp=findPreviousToken(sql, tp.getStartIndex()-1,true);
					
					if(tp.getToken().equals("or")||(tp1!=null&&tp1.getToken().equals("or"))){
						token.setReplacedToken("1<>1");
					}else{
						token.setReplacedToken("1=1");
					}
					token.setPreviousToken(tp.getToken());
					token.setNextToken(tp1==null?null:tp1.getToken());
					// ii was already advanced past the upper bound, so the first of the pair is
					// recorded.
					token.setParameterIndex(ii-1);
				};break;
				// The column text comes from the lowercased token, so "D" is written as "d".
				case 1:{
					token.setReplacedToken( String.format("%1$s <= %2$s", tp.getToken(),upperBound.getToken()));
				};break;
				// The kept placeholder is the lower bound, already passed as non-null.
				case 2:{
					token.setReplacedToken(String.format("%1$s >= %2$s", tp.getToken(),lowerBound.getToken()));
				};break;
			}
			
			tokens.add(token);
		}
		
		return tokens;
	}
	
	
	/**
	 * 查找SQL中配对的函数及其别名，提取出来，这种实际可以直接处理为词元
	 * @param source 原始SQL语句
	 * @param index  函数结束的右括号位置
	 * @param sb     返回的词元
	 * @return 函数开始的位置索引，从这个位置SUB到结束的位置
	 */
	public static int findFunction(String source,int index,StringBuilder sb){
		// From a ')' at index, walks left to the matching '(' while tracking nesting, prepending
		// lowercased characters to sb; for "upper(name)" it collects "(name)" and returns the
		// index of '('.
		int deep=0;
		boolean found=false;
		int startIndex=index;
		
		// Any other character at index leaves sb empty and returns index unchanged.
		if(source.charAt(index)==')'){
			found=true;
			deep+=1;
		}
		
		char currentCH=source.charAt(startIndex);
		// Nested pairs raise depth on ')' and lower it on '(', so only the outer '(' ends the
		// walk.
		while(found){
			sb.insert(0,Character.toLowerCase(currentCH));
			startIndex-=1;
			currentCH=source.charAt(startIndex);
			if(currentCH ==')'){
				deep+=1;
			}
			if(currentCH =='('){
				deep-=1;
				if(deep==0){
					found=false;
					sb.insert(0,Character.toLowerCase(currentCH));
				}
			}
		}
		
		return startIndex;
	}
	
	/**
	 * Reads the token ending at or before index, lowercased. In expression mode ')' is not a
	 * boundary, so a function call is kept whole; in the other mode ')' is skipped like
	 * whitespace.
	 */
	public static TokenPosition findPreviousToken(String source,int index ,boolean isExpression){
		if(index<0){
			return null;
		}
		// The leading skip set differs per mode, which decides whether a trailing ')' starts a
		// function token.
		if(isExpression){
			while(index>=0&&canSkipPrev(source.charAt(index))){
				index-=1;
			}
		}else{
			while(index>=0&&canSkip(source.charAt(index))){
				index-=1;
			}
		}
		
		if(index<0){
			return null;
		}
		
		// End index is fixed first; the start is found by walking left.
		TokenPosition tp=new TokenPosition();
		tp.setEndIndex(index);
		StringBuilder sb=new StringBuilder();
		char currentChar=source.charAt(index);
		
		// Characters are prepended, since the walk goes right to left.
		while(index>=0){
			if(isExpression){
				if(canSkipPrev(currentChar)){
					break;
				}
			}else{
				if(canSkip(currentChar)){
					break;
				}
			}
			
			// At a ')' the whole parenthesised part is collected at once, then the walk continues
			// before the '(' to pick up the function name.
			if(currentChar==')'){
				index=findFunction(source, index, sb);
				index-=1;
				currentChar=source.charAt(index);
				if(isExpression){
					while(index>=0&& canSkipPrev(currentChar)){
						index-=1;
						currentChar=source.charAt(index);
					}
				}else{
					while(index>=0&& canSkip(currentChar)){	//处理 substr(a,length=1) 这中属于函数的括号，里面的逗号是不能跳过的
						index-=1;
						currentChar=source.charAt(index);
					}
				}
			}
			sb.insert(0,Character.toLowerCase(currentChar));
			index-=1;
			if(index>=0){
				currentChar=source.charAt(index);
			}
		}
		
		// The start is the first character after the boundary, or 0 at the beginning of the
		// string.
		tp.setStartIndex(index<0?0:index+1);
		tp.setToken(sb.toString());
		return tp;
	}
		
	/**
	 * Returns the lowercased token after skipping whitespace, commas and '(', ending at the next
	 * whitespace, comma or parenthesis: from "  (a = ?)" it yields "a".
	 */
	public static TokenPosition findNextToken(String source,int index ){
		if(index>=source.length()){
			return null;
		}
		// ')' is not skipped here, so a closing parenthesis becomes the start of a token.
		while(index<source.length()&&canSkipNext(source.charAt(index))){
			index+=1;
		}
		
		if(index>=source.length()){
			return null;
		}
		
		TokenPosition tp=new TokenPosition();
		tp.setStartIndex(index);	
		
		StringBuilder sb=new StringBuilder();
		// canSkip ends the token at ')' too, so "?)" yields just "?".
		while(index<source.length()&&(!canSkip(source.charAt(index)))){
			sb.append(Character.toLowerCase(source.charAt(index)));
			index+=1;
		}
		
		// The end index is the last character of the token, clamped at the string's end.
		tp.setEndIndex(index>=source.length()?source.length()-1:index-1);
		tp.setToken(sb.toString());
		
		return tp;
	}
	
	
	/**
	 *  去掉表达式两边的括号：首字符是左括号且尾字符是右括号时，递归去掉最外层的括号
	 * @param source 变量名称
	 * @return 去掉最外层括号的变量名称
	 */
	public static String processExpression(String source)
	{
		// Strips matching outer parentheses repeatedly: "((a))" becomes "(a)" and then "a";
		// strings of length 2 or less are returned as is.
		int length=source.length();
		
		if(length<=2){
			return source;
		}
		
		char c1= source.charAt(0);
		char c2 = source.charAt(length-1);
		
		// Only the first and last characters are checked, not whether they form a pair.
		if(c1 == '(' && c2 == ')'){
			return processExpression(source.substring(1, length-1));
		}else{
			return source;
		}
	}
	
	
	
	
	/**
	 * Instance method that returns raw column labels, without the formatJavaName step used by the
	 * query methods.
	 */
	public String[] generateColumnNamesFromResultSet(ResultSet rs) throws SQLException{
		ResultSetMetaData rsmd=rs.getMetaData();
		String[] res=new String[rsmd.getColumnCount()];
		int c=0;
		for(int i=1;i<=rsmd.getColumnCount();i++){
			res[c++]=rsmd.getColumnLabel(i);
		}
		return res;
	}
	
	
	
	
	
}
