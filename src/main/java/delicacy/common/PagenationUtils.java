/*
 * Builds database-specific SQL for paged queries and for counting their rows, then binds the page
 * values those strings leave as placeholders. QueryPagination and generateTotalPagesSQL pick a
 * builder by an integer database code. They fetch the parsed statement from
 * SQLProcessor.GetFromSQLCache, set its parameters and print it with
 * SelectStatement.printSelectStatement. The printed text is cached per parameter hash in the
 * statement's getFormattedSQL map. After preparing the statement, the caller runs
 * setPaginationParameter with the same code, so the two bound values match the placeholders the
 * builder appended after the query's own parameters.
 */
package delicacy.common;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PagenationUtils {
	/**
	 * Receives the debug lines that report each bound page value with its parameter index.
	 */
	private final static Logger logger = LogManager.getLogger(PagenationUtils.class);
	
	/**
	 * Prints the paged SQL for a recursive query under code 3, which falls to the default SQL
	 * Server-style branch of QueryPagination; parsing errors are printed as a stack trace.
	 */
	public static void main(String[] args) {
		try {
			System.out.println(QueryPagination(3,"ID,B001005,B001002,node_level", "WITH RECURSIVE rts (ID,B001005,B001002,node_level) as (select ID,B001005,B001002,1 as node_level from b001 where B001002 = ? union all select b.ID,b.B001005,b.B001002,a.node_level+1 as node_level from b001 b, rts a where b.B001002 = a.ID) select distinct * from rts order by node_level", null,null));
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Appends "_for_count" to the parameter hash text before hashing. The count form and the paged
	 * form of one statement share the same getFormattedSQL map, and the suffix gives them
	 * different keys.
	 */
	public static int getHashCodeForCount(Object params) {
		StringBuilder sb = new StringBuilder();
		sb.append(SQLProcessor.getHashCode(params));
		sb.append("_for_count");
		return sb.toString().hashCode();
	}
	
	/**
	 * Returns SQL that counts the rows the original query would return for the given arguments.
	 * The inner query is printed once per getHashCodeForCount key and reused from the statement's
	 * cache after that.
	 */
	public static String generateTotalPagesSQL(String original, int dbtype, Object...args) throws SQLException {
		String newsql = original;
		SQLDescription sqldesc = SQLProcessor.GetFromSQLCache(original);
		// An empty varargs array becomes null, so a call with no arguments hashes and binds
		// exactly like an explicit null.
		if(args.length == 0)
			args = null;
		int hashkey = getHashCodeForCount(args);
		String csql = sqldesc.getFormattedSQL().get(hashkey);
		if(csql == null) {
			// Parameters are set before printing because printSelectStatement prints the statement
			// with whatever parameters it currently holds.
			sqldesc.getProcessedStatement().setParameters(args);
			csql = SelectStatement.printSelectStatement(sqldesc.getProcessedStatement(), "", true, args, false, true);
			sqldesc.getFormattedSQL().put(hashkey, csql);
		}
		newsql = csql;

	    // Codes 0, 1, 4 and 6 wrap the query with alias AAA, code 2 uses no alias, and every other
	    // code uses alias A_A_A.
	    switch (dbtype) {
		   case 0:
		   case 1:
		   case 4:
		   case 6:
		      if(sqldesc != null)
		    	  return generateTotalPagesSQLPostgreSQL(sqldesc, newsql);
			  else
				  return generateTotalPagesSQLPostgreSQL(newsql);
		   case 2:
		   		if(sqldesc != null)
			    	  return generateTotalPagesSQLOracle(sqldesc, newsql);
				  else
					  return generateTotalPagesSQLOracle(newsql);
		   default:
				if(sqldesc != null)
			    	  return generateTotalPagesSQLSQLServer(sqldesc, newsql);
				  else
					  return generateTotalPagesSQLSQLServer(newsql);
		   }	   
	}
	
	/**
	 * Wraps the query as a derived table and counts its rows; "select id from t" becomes "SELECT
	 * COUNT(1) FROM (select id from t ) AS AAA ".
	 */
	public static String generateTotalPagesSQLPostgreSQL(SQLDescription sqldesc, String sql) {
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT COUNT(1) FROM (");
			sb.append(sql);
			sb.append(" ) AS AAA ");	
			return sb.toString();
		}
	
	public static String generateTotalPagesSQLPostgreSQL(String original) {
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT COUNT(1) FROM (");
		sb.append(original);
		sb.append(" ) AS AAA ");	
		return sb.toString();
	}
	
	/**
	 * The Oracle form leaves the derived table without an alias.
	 */
	public static String generateTotalPagesSQLOracle(SQLDescription sqldesc, String sql) {
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT COUNT(1) FROM (");
		sb.append(sql);
		sb.append(" )");	
		return sb.toString();
	}
	
	public static String generateTotalPagesSQLOracle(String original) {
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT COUNT(1) FROM (");
		sb.append(original);
		sb.append(" )");	
		return sb.toString();
	}	
	
	/**
	 * The derived table is named A_A_A without the AS keyword.
	 */
	public static String generateTotalPagesSQLSQLServer(SQLDescription sqldesc, String sql) {
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT COUNT(1) FROM (");
		sb.append(sql);
		sb.append(" ) A_A_A");	
		return sb.toString();
	}
	
	public static String generateTotalPagesSQLSQLServer(String original) {
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT COUNT(1) FROM (");
		sb.append(original);
		sb.append(" ) A_A_A");	
		return sb.toString();
	}
	
	/**
	 * Codes 0, 1 and 6 append LIMIT 1 so the query returns one row; any other code gets original
	 * back unchanged.
	 */
	public static String generateOneSelect(int dbtype,String fieldList,String original) {
		switch (dbtype) {
			case 0:
			case 1:
			case 6:
				return original + " LIMIT 1";
			default:
				return original;
		}
	}
	
	/**
	 * 
	 * @param original 原始SQL。
	 * @param orderByList 排序的字段组。例如SELECT * FROM A. B（ID,NAME），排序字段可以写成："ID,NAME"。
	 * @return 组合SQL
	 */
	public static String QueryPagination(int dbtype,String fieldList,String original,String orderByList ,Object params) throws SQLException{
		// Parameters are set on the cached statement before dispatch, because every builder prints
		// that statement on a cache miss with the parameters it then holds.
		SQLDescription sqldesc = SQLProcessor.GetFromSQLCache(original);
		sqldesc.getProcessedStatement().setParameters(params);
		// Codes 0 and 6 take the PostgreSQL form, 1 MySQL, 2 Oracle, 4 Derby, and any other code
		// the SQL Server form; setPaginationParameter uses the same mapping.
		switch (dbtype) {
			case 0:
			case 6:
				return QueryPaginationPostgreSQL(fieldList, sqldesc, params);
			case 1:
				return QueryPaginationMySQL(fieldList,sqldesc, params); 
			case 2:
				return QueryPaginationOracle(sqldesc, params);
			case 4:
				return QueryPaginationDerby(fieldList, sqldesc, params);
			default:
				return QueryPaginationSQLServer(sqldesc, params);		
		}
	}

	/**
	 * PostgreSQL分页，LIMIT和OFFSET参数用?占位
	 * @return 组合SQL
	 */
	public static String QueryPaginationPostgreSQL(String fieldList,SQLDescription sqldesc,Object params) throws SQLException{
	       StringBuilder sb = new StringBuilder();
	       int len = 0;
	       
	       // The key is the plain parameter hash without the "_for_count" suffix, so paged text
	       // and count text for the same parameters stay separate in the shared cache.
	       int hashcode = SQLProcessor.getHashCode(params).hashCode();
	       String sql = sqldesc.getFormattedSQL().get(hashcode);
	       if(sql == null) {
	    	   sql = SelectStatement.printSelectStatement(sqldesc.getProcessedStatement(), "", true, params, false, false);
				sqldesc.getFormattedSQL().put(hashcode, sql);
		   }
	       sb.append(sql);		   
	       len = sb.length();
		   // A space is added only when the printed SQL does not already end in a newline, so the
		   // clause never runs into the last token; an empty printed string would make charAt
		   // throw StringIndexOutOfBoundsException.
		   if(sb.charAt(len - 1) != '\n') 
			       sb.append(' ');
	       // The first placeholder takes the page size and the second the offset, the order
	       // setPaginationParameterPostgreSQL binds them in.
	       sb.append("LIMIT ? OFFSET ?");
	       return sb.toString();
	   }
	
	/**
	 * Appends the clause to raw SQL with no parsing or caching.
	 */
	public static String QueryPaginationPostgreSQL(String fieldList,String original) throws SQLException{
	       StringBuilder sb = new StringBuilder();
	       sb.append(original);
	       sb.append(" LIMIT ? OFFSET ?");
	       return sb.toString();
	}
	
	/**
	 * MYSQL分页
	 * @return            组合SQL
	 */
	public static String QueryPaginationMySQL(String fieldList,SQLDescription sqldesc,Object params) throws SQLException{
	       StringBuilder sb = new StringBuilder();
	       int len = 0;
	       
	       int hashcode = SQLProcessor.getHashCode(params).hashCode();
	       String sql = sqldesc.getFormattedSQL().get(hashcode);
	       if(sql == null) {
	    	   sql = SelectStatement.printSelectStatement(sqldesc.getProcessedStatement(), "", true, params, false, false);
				sqldesc.getFormattedSQL().put(hashcode, sql);
			}
	       sb.append(sql);
	       len = sb.length();
		   if(sb.charAt(len - 1) != '\n') 
			       sb.append(' ');		   
	       // MySQL reads LIMIT as offset, then count, so the first placeholder gets the offset, as
	       // setPaginationParameterMySQL binds it.
	       sb.append(" LIMIT ? , ?");
	       return sb.toString();
	   }
	
	public static String QueryPaginationMySQL(String fieldList,String original) throws SQLException{
	       StringBuilder sb = new StringBuilder();
	       sb.append(original);
	       sb.append(" LIMIT ? , ?");
	       return sb.toString();
	   }
	
	public static String QueryPaginationDerby(String fieldList,SQLDescription sqldesc,Object params) throws SQLException{
	       StringBuilder sb = new StringBuilder();
	       int len = 0;
	       
	       int hashcode = SQLProcessor.getHashCode(params).hashCode();
	       String sql = sqldesc.getFormattedSQL().get(hashcode);
	       if(sql == null) {
	    	   sql = SelectStatement.printSelectStatement(sqldesc.getProcessedStatement(), "", true, params, false, false);
				sqldesc.getFormattedSQL().put(hashcode, sql);
			}
	       sb.append(sql);		   
	       len = sb.length();
		   if(sb.charAt(len - 1) != '\n') 
			       sb.append(' '); 
		   // The offset placeholder comes first and the row count second, matching
		   // setPaginationParameterDerby.
		   sb.append(" OFFSET ? ROWS FETCH NEXT ? ROWS ONLY");
	       return sb.toString();
	}
	
	public static String QueryPaginationDerby(String fieldList,String original,String orderByList) throws SQLException{
	       StringBuilder sb = new StringBuilder();
	       sb.append(original);
	       sb.append(" OFFSET ? ROWS FETCH NEXT ? ROWS ONLY");
	       return sb.toString();
	}
	
	/**
	 * ORACLE分页方法。
	 */
	public static String QueryPaginationOracle(SQLDescription sqldesc,Object params) throws SQLException{
		int hashcode = SQLProcessor.getHashCode(params).hashCode();
		String sql = sqldesc.getFormattedSQL().get(hashcode);
		if(sql == null) {
	    	   sql = SelectStatement.printSelectStatement(sqldesc.getProcessedStatement(), "", true, params, false, false);
				sqldesc.getFormattedSQL().put(hashcode, sql);
		   }
		 // Numbers the printed query's rows with rownum as ID__NO and keeps rows between two
		 // inclusive bounds, so the result carries an extra ID__NO column. For page 2 of 10 rows,
		 // setPaginationParameterOracle binds 11 and 20.
		 StringBuilder sb = new StringBuilder();
		 sb.append("SELECT * ");
		 sb.append(" FROM ( SELECT ");
		 sb.append("a.*, rownum as ID__NO");
		 sb.append(" FROM ( ");
		 sb.append(sql);
		 sb.append(" ) a ) WHERE ID__NO BETWEEN ? AND ? ");
	     return sb.toString();
	}
	
	/**
	 * Selects only fieldList in both layers, so ID__NO is left out of the result; fieldList must
	 * name columns the inner query returns.
	 */
	public static String QueryPaginationOracle(String fieldList, String original) throws SQLException{
	       StringBuilder sb = new StringBuilder();
	       sb.append("SELECT ");
	       sb.append(fieldList);
	       sb.append(" FROM ( SELECT rownum as ID__NO,");
	       sb.append(fieldList);
	       sb.append(" FROM ( ");
	       sb.append(original);
	       sb.append(" )) WHERE ID__NO BETWEEN ? AND ? ");
	       return sb.toString();
	   }
	
	/**
	 * Produces three statements in one string. The first drops a temporary table. The second
	 * copies the printed query into it with an identity column ID__NO starting at 1, ordered by
	 * getOrderFields when set. The third selects TOP(?) rows whose ID__NO exceeds the second
	 * placeholder. The table name gets a suffix from CommonUtils.generateUUID(10) on each call.
	 */
	public static String QueryPaginationSQLServerOld(SQLDescription sqldesc,Object params) throws SQLException{
       StringBuilder sb = new StringBuilder();

		int hashcode = SQLProcessor.getHashCode(params).hashCode();
		String sql = sqldesc.getFormattedSQL().get(hashcode);
		if(sql == null) {
	    	   sql = SelectStatement.printSelectStatement(sqldesc.getProcessedStatement(), "", true, params, false, false);
				sqldesc.getFormattedSQL().put(hashcode, sql);
		   }
       String tempName = "#temp" + CommonUtils.generateUUID(10);
       sb.append("drop table if exists ");
       sb.append(tempName);
       sb.append(";");
       sb.append("SELECT ");
       sb.append("aa.*, identity(int,1,1) as ID__NO ");
       sb.append(" INTO ");
       sb.append(tempName);
       sb.append(" FROM ( ");
       sb.append(sql);
       sb.append(" ) aa ");
       if (sqldesc.getOrderFields() != null) {
          sb.append("ORDER BY ");
          sb.append(sqldesc.getOrderFields());
       }
       sb.append(";");
       sb.append("SELECT ");
	   sb.append("*");
	   sb.append(" FROM ( ");
	   sb.append("SELECT TOP(?) * FROM ");
	   sb.append(tempName);
       sb.append(" WHERE ID__NO > ?");
       sb.append(" ) bb");
       return sb.toString();
	}
	
	   /**
	    * Appends OFFSET/FETCH after the printed query; the offset placeholder comes first and the
	    * row count second, matching setPaginationParameterSQLServer.
	    */
	   public static String QueryPaginationSQLServer(SQLDescription sqldesc,Object params) throws SQLException{
		   StringBuilder sb = new StringBuilder();
		   int hashcode = SQLProcessor.getHashCode(params).hashCode();
		   String sql = sqldesc.getFormattedSQL().get(hashcode);
			if(sql == null) {
				sql = SelectStatement.printSelectStatement(sqldesc.getProcessedStatement(), "", true, params, false, false);
				sqldesc.getFormattedSQL().put(hashcode, sql);
			}
		   sb.append(sql);
		   if(sb.charAt(sb.length() - 1) != '\n')
			       sb.append(' ');
		   // Only the outermost ORDER BY list is checked, and null means it has none. The appended
		   // "ORDER BY 1" ends in a newline, so OFFSET follows without an added space.
		   List<SelectField> sfl = sqldesc.getProcessedStatement().getRootOrderByFields();
		   //OFFSET ... FETCH 需要ORDER BY，没有时按第一列排序
		   if(sfl == null)
			    sb.append("ORDER BY 1\n");
		   sb.append("OFFSET ? ROWS FETCH NEXT ? ROWS ONLY");
		   return sb.toString();
		}
    /**
     * Returns the text before the first comma, trimmed by BaseHelpUtils.trimAll, so "ID, NAME"
     * gives "ID"; with no comma the whole list comes back untrimmed.
     */
    public static String getFirstFieldName(String fieldList){
    	int idx = fieldList.indexOf(',');
    	if(idx == -1) return fieldList;
    	else return BaseHelpUtils.trimAll(fieldList.substring(0,idx));
    }

    /**
     * Inserts TOP(?) and a ROW_NUMBER column Result__Num after the first "select" of raw SQL, then
     * wraps the result to keep only fieldList for rows whose Result__Num exceeds the second
     * placeholder.
     */
    public static String QueryPaginationSQLServer(String fieldList, String original,String orderByList) throws SQLException{
       StringBuilder sb = new StringBuilder();

       int index = -1;     
	   // The case-insensitive match is a plain substring, so "select" inside a longer word also
	   // counts; with no match the SQL is returned unchanged and carries no placeholders.
	   Pattern pattern = Pattern.compile("select", Pattern.CASE_INSENSITIVE);  
	   Matcher match = pattern.matcher(original); 
	   if(match.find())
		    index = match.start();
	   if(index == -1) return original;
	   // index + 7 keeps "select" plus the one character after it, usually a space; if "select"
	   // ends the string, substring throws. With orderByList "id", "SELECT a FROM t" becomes
	   // "SELECT  TOP(?) Result__Num = ROW_NUMBER() OVER (ORDER BY id),a FROM t".
	   String beforeString = original.substring(0,index + 7);
	   String afterString = original.substring(index + 7);
	   sb.append(beforeString);
       sb.append(" TOP(?)");
       sb.append(" Result__Num = ROW_NUMBER() OVER (ORDER BY ");
       sb.append(orderByList);
       sb.append("),");
       sb.append(afterString);
       original = sb.toString();
       sb.setLength(0);
       sb.append("SELECT ");
	   sb.append(fieldList);
	   sb.append(" FROM ( ");
       sb.append(original);
       sb.append(" ) A_A_A WHERE Result__Num > ? ");
       return sb.toString();
	}
    
    /**
     * Binds the two page placeholders from JDBC index count, which must be the index right after
     * the query's own parameters. dbtype must be the code used to build the SQL, because the
     * builders order the two values differently. currentPage starts at 1.
     */
    public static void setPaginationParameter(PreparedStatement stmt,int dbtype,int count,int currentPage,int pageLines) throws SQLException {
    	switch (dbtype) {
    	   case 0:
    	   case 6:
    	      setPaginationParameterPostgreSQL(stmt,count,currentPage,pageLines);
    	      break;
    	   case 1:
    		  setPaginationParameterMySQL(stmt,count,currentPage,pageLines);
    	      break;
    	   case 2:
    		  setPaginationParameterOracle(stmt,count,currentPage,pageLines);
    	      break;
    	   case 4:
    		   setPaginationParameterDerby(stmt,count,currentPage,pageLines);
    		   break;
    	   default:
    		   setPaginationParameterSQLServer(stmt,count,currentPage,pageLines);  
    		   break;
    	   }
    }
    
    
    public static void setPaginationParameterDerby(PreparedStatement stmt,int count,int currentPage,int pageLines) throws SQLException {
    	// Binds the offset, then the row count; page 3 of 20 rows binds 40 and 20, while page 0
    	// would give a negative offset.
    	stmt.setInt(count++, pageLines * (currentPage - 1));
    	stmt.setInt(count++, pageLines);
    }
    
    public static void setPaginationParameterPostgreSQL(PreparedStatement stmt,int count,int currentPage,int pageLines) throws SQLException {
    	// The offset skips earlier pages: page 3 of 20 rows gives 40.
    	int offset = pageLines * (currentPage - 1);
    	
    	logger.debug(String.format("No.%2$d LIMIT === %1$d", pageLines,count));
		logger.debug(String.format("No.%2$d OFFSET === %1$d", offset,count + 1));	
		
		// When CommonUtils.THREADLOGS yields a non-null buffer, the bound values and their
		// parameter indexes are appended to it for tracing.
		StringBuilder sb = CommonUtils.THREADLOGS.get();
		if(sb != null) {
			sb.append(String.format("\nNo.%1$d LIMIT === %2$d", count,pageLines));
			sb.append(String.format("\nNo.%1$d OFFSET === %2$d\n\n", count + 1,offset));
		}		
    	// The limit is bound before the offset, matching "LIMIT ? OFFSET ?".
    	stmt.setInt(count++, pageLines);
    	stmt.setInt(count++, offset);
    }
    
    public static void setPaginationParameterMySQL(PreparedStatement stmt,int count,int currentPage,int pageLines) throws SQLException {
    	int offset = pageLines * (currentPage - 1);

		StringBuilder sb = CommonUtils.THREADLOGS.get();
		if(sb != null) {
			sb.append(String.format("\nNo.%1$d OFFSET === %2$d", count,offset));
			sb.append(String.format("\nNo.%1$d LIMIT === %2$d\n\n", count + 1,pageLines));
		}
    	logger.debug(String.format("No.%2$d OFFSET === %1$d", offset,count));
		logger.debug(String.format("No.%2$d LIMIT === %1$d", pageLines,count + 1));
    	// The offset is bound before the row count, matching "LIMIT ? , ?".
    	stmt.setInt(count++, offset);
    	stmt.setInt(count++, pageLines);
    }
    
    public static void setPaginationParameterOracle(PreparedStatement stmt,int count,int currentPage,int pageLines) throws SQLException {
    	// The bounds are 1-based and inclusive for the BETWEEN filter on rownum: page 3 of 20 rows
    	// gives 41 to 60.
    	int startIndex=(currentPage - 1) * pageLines + 1;
		int endIndex=currentPage * pageLines;

		StringBuilder sb = CommonUtils.THREADLOGS.get();
		if(sb != null) {
			sb.append(String.format("\nNo.%1$d START_NO === %2$d", count,startIndex));
			sb.append(String.format("\nNo.%1$d END___NO === %2$d\n\n", count + 1,endIndex));
		}
		
		logger.debug(String.format("No.%2$d START_NO === %1$d", startIndex,count));
		logger.debug(String.format("No.%2$d END___NO === %1$d", endIndex,count + 1));

    	stmt.setInt(count++, startIndex);
    	stmt.setInt(count++, endIndex);
    }
    
    public static void setPaginationParameterSQLServer(PreparedStatement stmt,int count,int currentPage,int pageLines) throws SQLException {
    	// Rows to skip before the page: page 3 of 20 rows gives 40.
    	int startIndex = (currentPage - 1) * pageLines;

		StringBuilder sb = CommonUtils.THREADLOGS.get();
		if(sb != null) {
			sb.append(String.format("\nNo.%1$d TOP === %2$d", count,pageLines));
			sb.append(String.format("\nNo.%1$d row__num === %2$d\n\n", count + 1,startIndex));
		}

		logger.debug(String.format("No.%2$d TOP === %1$d", pageLines,count));
		logger.debug(String.format("No.%2$d row__num === %1$d", startIndex,count + 1));

		// The offset comes first and the row count second, matching "OFFSET ? ROWS FETCH NEXT ?
		// ROWS ONLY" from QueryPaginationSQLServer.
		stmt.setInt(count++, startIndex);
    	stmt.setInt(count++, pageLines);
    }
}
