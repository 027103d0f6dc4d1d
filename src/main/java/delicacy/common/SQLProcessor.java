/*
 * Tokenizes SQL text into typed tokens, nests bracketed ranges, parses queries into statement,
 * field, table and condition objects, rewrites conditions so that predicates whose parameters are
 * missing drop out, and pretty-prints statements. The usual path starts with findAllTokens, which
 * reads tokens through findNextToken and pairs each opener with its closer through anotherNo.
 * processTokens then nests those pairs, and positionSelectStatement, generateOrVariable and
 * parseNormalExpression build the tree. Results are kept in static concurrent maps keyed by SQL
 * text. Per-parse state lives in thread-local counters (VariableNum, QueryCondition.variableNo,
 * ISJAVASTYLEVARIABLE), so each parse resets them first and reads them on the same thread.
 * formatSQL splits a script into statements and sends each to a formatter chosen by its first
 * keyword.
 */
package delicacy.common;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.util.Collections;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

// Constants, caches and helpers for tokenizing, caching and parsing SQL text,
// and for building parameter arrays and maps.
@SuppressWarnings("unchecked")
public class SQLProcessor {

    /**
     * Has an empty body, so launching the class directly does no work.
     */
    public static void main(String[] args)
    {
    }


    /**
     * Token types that split an expression into operands; parseNormalExpression cuts a token list
     * before each of these and keeps the token as the operator of the operand that follows it.
     */
    public final static int[] OPERATETOKENS= new int[]{Token.OPERATOR, Token.RELATION_OPERATOR, Token.LET, Token.IS, Token.RLIKE, Token.ILIKE, Token.LIKE, Token.SPLUS};

    /**
     * First-token types that mark a query; GetFromSQLCache builds a statement tree only when the
     * nested tokens start with one of these after any comments.
     */
    public final static int[] SELECTTOKENS = new int[]{Token.SELECT, Token.WITH, Token.SUBQUERY};

    /**
     * Tokens that introduce an alias; in an expression everything after the first of them becomes
     * the alias tokens and is not parsed as an operand.
     */
    public final static int[] ASTOKENS = new int[]{Token.AS, Token.DOUBLEVAR};

    /**
     * Token types that are compound operands themselves; a run with no operator that holds one of
     * them is parsed token by token instead of being kept raw.
     */
    public final static int[] EXPRESSIONTOKENS = new int[]{Token.FUNCTION, Token.SUBEXPRESSION, Token.CASE, Token.SUBQUERY};

    /**
     * Keywords that begin a statement; formatQueryStatement and positionWithStatement cut token
     * lists at the positions of these keywords.
     */
    public final static int[] SQLSTARTTOKENS = new int[]{Token.INSERT, Token.CREATE, Token.UPDATE, Token.DELETE, Token.ALTER, Token.DROP, Token.SELECT, Token.WITH};

    /**
     * Set-operation keywords at which a query is split into union parts.
     */
    public final static int[] UNIONTOKENS = new int[]{Token.UNION, Token.INTERSECT, Token.EXCEPT};

    /**
     * Quantifiers that may follow a set-operation keyword; a union part that starts with one keeps
     * it as its quantifier token and parses the rest.
     */
    public final static int [] ALLTOKENS = new int[]{Token.ALL,Token.DISTINCT};

    /**
     * Unicode blocks of CJK ideographs plus general, CJK and full-width punctuation; a character
     * can be tested with Character.UnicodeBlock.of(ch) against this set.
     */
    public final static Set<Character.UnicodeBlock> ChineseChars = new HashSet<Character.UnicodeBlock>() {
        {
            add(Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS);
            add(Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS);
            add(Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A);
            add(Character.UnicodeBlock.GENERAL_PUNCTUATION);
            add(Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION);
            add(Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS);
        }
    };
    /**
     * Unicode blocks of Japanese kana plus the shared CJK ideographs; CJK_UNIFIED_IDEOGRAPHS is in
     * both sets, so a match in one set does not rule out the other.
     */
    public final static Set<Character.UnicodeBlock> JapaneseChars = new HashSet<Character.UnicodeBlock>() {
        {
            add(Character.UnicodeBlock.HIRAGANA);
            add(Character.UnicodeBlock.KATAKANA);
            add(Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS);
        }
    };


    
    private final static Logger __logger = LogManager.getLogger(SQLProcessor.class);
    /**
     * Nested tokens of the statement whose conditions generateConditions is building, held per
     * thread for code that runs during that call.
     */
    public static ThreadLocal<List<Token>> CURRENTTOKENS=new ThreadLocal<List<Token>>();
    /**
     * Number of parameter markers that the last findAllTokens call on this thread counted.
     * findAllTokens resets it to 0 and raises it for each marker, and the cache builders read it
     * right after they tokenize.
     */
    public static ThreadLocal<Integer> VariableNum=new ThreadLocal<Integer>();
    /**
     * Set to true while an expression is parsed whenever a marker with no name is met;
     * GetFromSQLCache sets it to false before it builds the tree and stores the final value on the
     * description.
     */
    public static ThreadLocal<Boolean> ISJAVASTYLEVARIABLE=new ThreadLocal<Boolean>() ;
    
    /**
     * Parsed query descriptions keyed by the exact SQL text; nothing in this class removes
     * entries, so each distinct text stays cached.
     */
    public static ConcurrentHashMap<String, SQLDescription> CACHEDSQLS=new ConcurrentHashMap<String, SQLDescription>();
    /**
     * Token-only descriptions for any kind of statement, filled by getDescrptionFromGeneralCache
     * without building a statement tree.
     */
    public static ConcurrentHashMap<String,SQLDescription> GENERALCACHE=new ConcurrentHashMap<String,SQLDescription>();
    /**
     * Maps the hash code of a rewritten SQL string to the text it came from, so getFromSQLLinks
     * can walk back toward the first text.
     */
    public static ConcurrentHashMap<Integer,String> SQLLINKS=new ConcurrentHashMap<Integer,String>();

    /**
     * Per-text cache of the token that findNextToken finds at each start position. Every hit
     * returns the same Token object, so changes made to a token in place are seen by later lookups
     * on the same text.
     */
    public static ConcurrentHashMap<String,Map<Integer,Token>> TOKENINDEXES=new ConcurrentHashMap<String,Map<Integer,Token>>();
    
    
    /**
     * Returns the token description of sql from the general cache and builds it on a miss. No
     * statement tree is built and the variable-name list starts empty. The variable count is read
     * from VariableNum right after findAllTokens, which works because both calls run in that order
     * on one thread.
     */
    public static SQLDescription getDescrptionFromGeneralCache(String sql) throws SQLException
    {
        SQLDescription desc=GENERALCACHE.get(sql);
        if (desc==null)
        {
            // The description keeps both the flat token list and its nested form; a caller that
            // needs a statement tree has to use GetFromSQLCache.
            List<Token> all=findAllTokens(sql);
            // Indexes 0..size-1 cover every token; for an empty text the stop index is -1, and
            // processTokens then returns an empty list.
            List<Token> processed=processTokens(sql, all,0,all.size()-1);
            desc=new SQLDescription();
            desc.setAllTokens(all);
            desc.setVariableNum(VariableNum.get());
            desc.setVariableNames(new ArrayList<VariableName>());
            desc.setProcessedTokens(processed);
            // If two threads miss at once, both parse the same text and the later put replaces the
            // first; both descriptions hold the same parse.
            GENERALCACHE.put(sql,desc);
            return desc;
        }
        else
        {
            return desc;
        }
    }
    
    /**
     * Records that sql was derived from original. A null sql, an unchanged text, or a hash that is
     * already mapped is ignored, so the first link recorded for a hash code is kept.
     */
    public static void addToSQLLinks(String original,String sql)
    {
        if (sql==null)
        {
            return;
        }
        if (sql.equals(original))
        {
            return;
        }
        Integer hashValue=sql.hashCode();
        if (SQLLINKS.containsKey(hashValue))
        {
            return;
        }
        SQLLINKS.put(hashValue, original);
        return;
    }
    /**
     * Follows the link chain from sql back toward its first text and returns the last text
     * reached, or null if sql was never recorded. Example: with links h(B)→A and h(C)→B, a call
     * with C reads B, then A, and stops when h(A) has no link, returning A.
     */
    public static String getFromSQLLinks(String sql)
    {
        if (sql==null)
        {
            return null;
        }
        Integer hashValue=sql.hashCode();
        Integer prevHash=hashValue;
        String original=null;
        boolean isKeyExists=SQLLINKS.containsKey(hashValue);
        if (isKeyExists)
        {
            while (isKeyExists)
            {
                original=SQLLINKS.get(hashValue);
                hashValue=original.hashCode();
                if (prevHash==hashValue)
                {
                    break;
                }
                prevHash=hashValue;
                isKeyExists=SQLLINKS.containsKey(hashValue);
            }
            return original;
        }
        else
        {
            return null;
        }
    }
    /**
     * Builds a cache key that describes the shape of a parameter set: the map keys for a map, a
     * presence string for an array, and an empty string for null. Any argument that is not a map
     * must be an Object[], or the cast throws ClassCastException.
     */
    public static String getHashCode(Object o)
    {
        if (o==null)
        {
            return "";
        }
        else if (o instanceof Map)
        {
            return getHashCode((Map)o);
        }
        else
        {
            return getHashCode((Object[])o);
        }
    }
    /**
     * Lists the map keys in the map's own iteration order with no separator; values do not affect
     * the key.
     */
    public static String getHashCode(Map m)
    {
        StringBuilder sb=new StringBuilder();
        for (Object i:m.keySet())
        {
            sb.append(i);
        }
        return sb.toString();
    }
    /**
     * Gives one character per argument, '1' for a value and '0' for null, after a single Object[]
     * argument is unwrapped. Example: (5, null, "x") gives "101", so calls that differ only in
     * their values share one key.
     */
    public static String getHashCode(Object... args)
    {
        args=prepareVarArgument(args);
        StringBuilder sb=new StringBuilder();
        for (int i=0;i<args.length;i++)
        {
            if (args[i]==null)
            {
                sb.append('0');
            }
            else
            {
                sb.append('1');
            }
        }
        return sb.toString();
    }
    /**
     * Builds the same presence string from ExpressionData slots; a slot holding an ExpressionData
     * object counts as '1' even if its value is null.
     */
    public static String getHashCode(ExpressionData[] eds)
    {
        StringBuilder sb=new StringBuilder();
        for (int i=0;i<eds.length;i++)
        {
            if (eds[i]==null)
            {
                sb.append('0');
            }
            else
            {
                sb.append('1');
            }
        }
        return sb.toString();
    }
    /**
     * Condition text written in place of a removed top-level predicate; isStaticTrue recognises it
     * and other equalities between equal literals.
     */
    public final static String STATIC_TRUE="1=1";
    /**
     * Reports whether condition is exactly a literal, '=', and a literal of the same kind with the
     * same value. Numbers compare by BigDecimal value, so "1.0=1" is true and "1=2" is false.
     * Strings compare exactly, so 'a'='A' is false. "a=a" is false because only NUMBER and STRING
     * tokens qualify.
     */
    public static boolean isStaticTrue(String condition) throws SQLException
    {
        List<Token> tokens=findAllTokens(condition);
        if (tokens==null)
        {
            return false;
        }
        // Any other number of tokens, as in "1=1 and 2=2", is not treated as static true.
        int length=tokens.size();
        if (length!=3)
        {
            return false;
        }
        else
        {
            Token operator=tokens.get(1);
            if (operator.getTokenType()==Token.RELATION_OPERATOR && operator.getSubTokenType()==Token.RELATION_EQ)
            {
                Token leftToken=tokens.get(0);
                Token rightToken=tokens.get(2);
                if (leftToken.getTokenType()==Token.NUMBER && rightToken.getTokenType()==Token.NUMBER ||(leftToken.getTokenType()==Token.STRING && rightToken.getTokenType()==Token.STRING))
                {
                    if (leftToken.getTokenType()==Token.NUMBER && rightToken.getTokenType()==Token.NUMBER)
                    {
                        try
                        {
                            // A NUMBER token can hold text that BigDecimal cannot parse, such as
                            // the hex literal 0x1F; in that case the two texts are compared
                            // ignoring case.
                            return new java.math.BigDecimal(leftToken.getToken()).compareTo(new java.math.BigDecimal(rightToken.getToken()))==0;
                        }
                        catch (NumberFormatException e)
                        {
                            return leftToken.getToken().equalsIgnoreCase(rightToken.getToken());
                        }
                    }
                    else
                    {
                        // String literals must match exactly, including case.
                        return leftToken.getToken().equals(rightToken.getToken());
                    }
                }
                else
                {
                    return false;
                }
            }
            else
            {
                return false;
            }
        }
    }

    /**
     * Returns the cached description of an expression and builds it on a miss. Unlike
     * GetFromSQLCache it builds no statement tree and records no variables. Any failure while
     * nesting tokens is rethrown as an SQLException that carries the original cause.
     */
    public static SQLDescription GetExpressionFromCache(String exp) throws SQLException
    {
        if (CACHEDSQLS.containsKey(exp))
        {
            return CACHEDSQLS.get(exp);
        }
        SQLDescription sqldesc=new SQLDescription();
        sqldesc.setOriginalSQL(exp);
        sqldesc.setAllTokens(findAllTokens(exp));
        if (sqldesc.getAllTokens()==null)
        {
            return null;
        }
        try
        {
            // Nesting errors of any type surface as SQLException with the first error as cause, so
            // callers only need to handle one exception type.
            sqldesc.setProcessedTokens(processTokens(exp, sqldesc.getAllTokens(),0,sqldesc.getAllTokens().size()-1));
        }
        catch (Exception e)
        {
            throw new SQLException(e.getMessage(), e);
        }
        CACHEDSQLS.put(exp, sqldesc);
        return sqldesc;

    }
    /**
     * Lower-cases ASCII letters and drops whitespace: "Select  A" becomes "selecta". The result
     * does not depend on spacing or letter case.
     */
    public static String getPackedString(String source)
    {
        StringBuilder sb=new StringBuilder();
        char ch;
        char lowerChar;
        // A null source gives an empty string.
        int len=source==null?0:source.length();
        for (int i=0;i<len;i++)
        {
            ch=source.charAt(i);
            lowerChar=getLowerChar(ch);
            if (lowerChar!=0)
            {
                sb.append(lowerChar);
            }
        }
        return sb.toString();
    }
    /**
     * Returns the parsed description of sql from CACHEDSQLS and builds it on a miss. Building
     * tokenizes and nests the text. For a query (first non-comment token SELECT, WITH or a
     * subquery) it also builds the statement tree and collects variable names. Only query
     * descriptions are stored, so other statements are parsed again on every call. The
     * thread-local counter and name list are set before the tree is built because
     * parseNormalExpression reads them.
     */
    public static SQLDescription GetFromSQLCache(String sql) throws SQLException
    {


        // The raw text is the key, so statements that differ only in spacing or case get separate
        // entries.
        String packedSQL= sql;


        SQLDescription sqldesc=CACHEDSQLS.get(packedSQL);
        // A cached description is shared by every caller and thread, so later additions to it,
        // such as formatted text, are seen by all of them.
        if (sqldesc!=null)
        {
            return sqldesc;
        }

        sqldesc=new SQLDescription();
        sqldesc.setOriginalSQL(sql);


        sqldesc.setAllTokens(findAllTokens(sql));

        if (sqldesc.getAllTokens()==null)
        {
            throw new SQLException("there is syntax error in the SQL statement.");
        }
        
        // Read right after findAllTokens, which counted the markers of this text on this thread.
        sqldesc.setVariableNum(VariableNum.get());
        sqldesc.setVariableNames(new ArrayList<VariableName>());
        sqldesc.setProcessedTokens(processTokens(sql, sqldesc.getAllTokens(),0,sqldesc.getAllTokens().size()-1));
        if (!startsWith(sqldesc.getProcessedTokens(),SELECTTOKENS))
        {
            return sqldesc;
        }
        else
        {
            // Markers are numbered from 0 in the order the tree builder meets them, and their
            // VariableName entries go into the description's own list.
            QueryCondition.variableNo.set(0);
            QueryCondition.variableNames.set(sqldesc.getVariableNames());
            ISJAVASTYLEVARIABLE.set(false);

            // While building the tree, the builder numbers markers, fills the name list and may
            // switch ISJAVASTYLEVARIABLE to true.
            SqlStatement processedStatement=positionSelectStatement(sql,sqldesc.getProcessedTokens(),null);

            // The tokenizer counts marker tokens, while the parser records one name for each
            // marker it reaches. When the two counts differ, both are logged at debug level and
            // the count is replaced by the number of names, so arrays sized by getVariableNum line
            // up with getVariableNames.
            if (sqldesc.getVariableNum()!=sqldesc.getVariableNames().size())
            {
                __logger.debug(String.format("variable num warning %1$d !==== %2$d",sqldesc.getVariableNum(),sqldesc.getVariableNames().size()));
                sqldesc.setVariableNum(sqldesc.getVariableNames().size());
            }

           
            sqldesc.setJavaStyleVariable(ISJAVASTYLEVARIABLE.get());
            sqldesc.setProcessedStatement(processedStatement);

            // Only queries are cached, and only after their tree is complete.
            CACHEDSQLS.put(packedSQL, sqldesc);

            return sqldesc;
        }


    }

    /**
     * Fills the description's table-name list from its statement tree. sql must be a query, since
     * only query descriptions carry a tree.
     */
    public static void findOutAllTables(String sql) throws SQLException
    {
        SQLDescription desc=GetFromSQLCache(sql);
        desc.getProcessedStatement().generateQueryTableNames(desc.getTableNames());
       
        return;
    }
    /**
     * Attaches column metadata to every variable of sql: caption, data type, table, field and type
     * name. A variable at level 0 whose peer is a field is looked up in the tables of its
     * condition's statement. The lookup tries the written name first, then a real name the
     * statement resolves, then a column definition from the statement. Any other variable gets a
     * type guessed from the expressions around it by TryToAssumeColumnType.
     */
    public static void findOutAllVariables(String sql) throws SQLException
    {
        SQLDescription desc=GetFromSQLCache(sql);
        // Table names are collected only when the list is still empty, so a query that has no
        // tables collects them again on each call.
        if (desc.getTableNames().isEmpty())
        {
            findOutAllTables(sql);
        }
        QueryTableName tc;
        TableColumn column;
      
        for (VariableName vn:desc.getVariableNames())
        {
            tc=null;
            // Only a variable at level 0 whose peer expression is a field goes through the table
            // lookup; every other variable falls to the type guess below.
            if (vn.getPeerNumber().isField() && vn.getExpression().getVariableLevel(0)==0)
            {
                // Tables come from the variable's own statement, so a marker inside a subquery is
                // matched against that subquery's tables.
                List<QueryTableName> tableNames=new ArrayList<QueryTableName>();              
                vn.getConditionExpression().getStatement().generateQueryTableNames(tableNames);
                tc=findTableColumn(vn, tableNames);

                // Splits "alias.field" at the first dot: "o.user_id" gives alias "o" and field
                // "user_id", and "user_id" keeps a null alias. These are set before the lookup,
                // whose result may replace the field name with the column's own name.
                String fullFieldName=vn.getPeerNumber().getFullFieldName();
                int idx=fullFieldName.indexOf('.');
                String alias=null;
                if (idx>0)
                {
                    alias=fullFieldName.substring(0,idx);
                    fullFieldName=fullFieldName.substring(idx+1);
                }
                vn.setFieldAlias(alias);
                vn.setFieldName(fullFieldName);

                if (tc!=null)
                {
                    // The column remark is used as the caption, and the column name when there is
                    // no remark.
                    vn.setCaption(tc.getColumn().getRemark()==null?tc.getColumn().getColumnName():tc.getColumn().getRemark());
                    vn.setDataType(tc.getColumn().getDataType());
                    vn.setTableName(tc.getTableName());
                    vn.setFieldName(tc.getColumn().getColumnName());
                    vn.setTypeName(tc.getColumn().getTypeName());

                }

                else
                {
                    StringBuilder sbb=new StringBuilder();
                    // No table has the written name, so the statement is asked which field the
                    // variable maps to; sbb collects the search path, which is stored on the
                    // variable.
                    String realName= vn.getConditionExpression().getStatement().findRealFieldNameForVariable(vn,sbb);
                    if (realName!=null)
                    {
                        tc=findTableColumn(realName, tableNames);
                        vn.setFieldNameSearchPath(sbb.toString());
                        if (tc!=null)
                        {
                            vn.setCaption(tc.getColumn().getRemark()==null?tc.getColumn().getColumnName():tc.getColumn().getRemark());
                            vn.setDataType(tc.getColumn().getDataType());
                            vn.setTableName(tc.getTableName());
                            vn.setFieldName(tc.getColumn().getColumnName());
                            vn.setTypeName(tc.getColumn().getTypeName());
                        }


                    }
                    else
                    {
                        // As a last resort the statement supplies a column definition for the
                        // variable, which carries no table name.
                        column=vn.getConditionExpression().getStatement().findColumnDefinitionForVariable(vn);
                        if (column!=null)
                        {
                            vn.setCaption(column.getCaption());
                            vn.setDataType(column.getDataType());
                            vn.setFieldName(column.getColumnName());
                        }

                    }
                }


            }
            else
            {
                // Not a direct field comparison: the type is guessed from the expression tree,
                // named after the peer's full field name.
                column=TryToAssumeColumnType(vn.getPeerNumber().getFullFieldName(),vn);
                if (column!=null)
                {
                    vn.setCaption(column.getCaption());
                    vn.setDataType(column.getDataType());
                    vn.setFieldName(column.getColumnName());
                }
            }

        }
        return;
    }

    /**
     * Builds a TableColumn for a variable when no table column was found. At level 0 it takes the
     * peer expression's data type. Deeper down it climbs the parent expressions from the
     * variable's operand until one has a type, and uses type code 12 if none does. The column name
     * is fieldName, or the variable's own name when fieldName is null, and the caption copies it.
     */
    public static TableColumn TryToAssumeColumnType(String fieldName,VariableName vn)
    {
        NormalExpression parentExpr;
       
        NormalExpression peer=vn.getPeerNumber();
        TableColumn tc=new TableColumn();
      
        if (vn.getExpression().getVariableLevel(0)==0)
        {
            tc.setDataType(peer.getDataType());
        }
        else
        {
            OperateNumber operand=vn.getExpression().getVarNum();
            parentExpr=operand.getParent();
            // -99 marks the type as not yet known, so the loop keeps climbing; each parent's data
            // type is tried until one differs from -99 or the root is passed.
            tc.setDataType(-99);
            while (parentExpr!=null && tc.getDataType()==-99)
            {
                tc.setDataType(parentExpr.getDataType());
                if (tc.getDataType()==-99)
                {
                    parentExpr=parentExpr.getParent();
                }
            }
            if (tc.getDataType()==-99)
            {
                // No ancestor had a type, so type code 12 is used.
                tc.setDataType(12);
            }
        }
        // Without a field name the variable name is used, and the caption copies whichever name
        // was chosen.
        tc.setColumnName(fieldName==null?vn.getVariableName():fieldName);

        tc.setCaption(tc.getColumnName());
        return tc;
    }
    /**
     * Finds which table in names holds fieldName, written as "alias.column" or as a bare column.
     * With one match, or with no alias, the first match is returned. With several matches and an
     * alias, the table whose alias equals it wins, and the first match is the fallback.
     */
    public static QueryTableName findTableColumn(String fieldName,List<QueryTableName> names)
    {
        int idx=fieldName.indexOf('.');
        String alias=null;
        if (idx>0)
        {
            alias=fieldName.substring(0,idx);
            fieldName=fieldName.substring(idx+1);
        }
        // Every table that holds the column is gathered before one is chosen.
        List<QueryTableName> res=new ArrayList<QueryTableName>();
        QueryTableName tc;
       
        for (QueryTableName qtn:names)
        {
            tc=qtn.getTableColumn(alias,fieldName);
            if (tc!=null)
            {
                res.add(tc);
            }
        }
        if (res.isEmpty())
        {
            return null;
        }
        else if (res.size()==1 || alias==null)//没有限定符或只有一个表含有该字段
        {
            return res.get(0);
        }
        else
        {
            for (QueryTableName t:res)
            {
                if (t.getAlias()!=null && alias.equals(t.getAlias()))
                {
                    return t;
                }
            }
            return res.get(0);
            //假定字段是唯一的，如果有同名字段，则取第一个字段。
        }



    }


    /**
     * Works like the string version, taking the field from the variable's peer expression. When
     * several tables match and none has the written alias, the statement is asked for the field's
     * real name, and the alias in that name is tried next. If that also fails, the first match is
     * returned.
     */
    public static QueryTableName findTableColumn(VariableName vn,List<QueryTableName> names)
    {
        String fieldName=vn.getPeerNumber().getFullFieldName();
        int idx=fieldName.indexOf('.');
        String alias=null;
        if (idx>0)
        {
            alias=fieldName.substring(0,idx);
            fieldName=fieldName.substring(idx+1);
        }
        List<QueryTableName> res=new ArrayList<QueryTableName>();
        QueryTableName tc;
        
        for (QueryTableName qtn:names)
        {
            tc=qtn.getTableColumn(alias,fieldName);
            if (tc!=null)
            {
                res.add(tc);
            }
        }
        if (res.isEmpty())
        {
            return null;
        }
        else if (res.size()==1 || alias==null)//没有限定符或只有一个表含有该字段
        {
            return res.get(0);
        }
        else
        {
            for (QueryTableName t:res)
            {
                if (t.getAlias()!=null && alias.equals(t.getAlias()))
                {
                    return t;
                }
            }

            String realName=vn.getConditionExpression().getStatement().findRealFieldNameForField(fieldName);
            if (realName==null)
            {
                return res.get(0);
            }
            else
            {
                idx=realName.indexOf('.');
                if (idx==-1)
                {
                    return res.get(0);
                }
                else
                {
                    alias=realName.substring(0,idx);
                    for (QueryTableName t:res)
                    {
                        if (t.getAlias()!=null && alias.equals(t.getAlias()))
                        {
                            return t;
                        }
                    }
                }
            }

            return res.get(0);
            //假定字段是唯一的，如果有同名字段，则取第一个字段。
        }



    }

    /**
     * Turns named parameters into a positional array sized by the variable count of sql. Each map
     * entry is written to every slot whose variable name matches under
     * GenericBase.compareColumnName, so a name used twice fills both slots. Slots with no matching
     * entry stay null. Example: with variable names [x, y, x] and the map {x: 1}, the result is
     * [1, null, 1].
     */
    public static Object[] generateParameterArrayFromMap(String sql,Map<String,Object> mm) throws SQLException
    {
        SQLDescription desc=GetFromSQLCache(sql);
        // Slots follow the order in which markers were numbered.
        Object[] res=new Object[desc.getVariableNum()];

        SqlStatement processedStatement=desc.getProcessedStatement();
        // A description without a tree gets one built here and stored on it; the builder gets a
        // fresh name list, so the description's own list is not touched.
        if (processedStatement==null)
        {
            QueryCondition.variableNo.set(0);
            QueryCondition.variableNames.set(new ArrayList<VariableName>());
            processedStatement=positionSelectStatement(sql,desc.getProcessedTokens(),null);
            desc.setProcessedStatement(processedStatement);
        }
        List<VariableName> names=desc.getVariableNames();
        Object val;

        // Each map entry is checked against every variable, so one value can fill several
        // positions.
        for (String n:mm.keySet())
        {
            val=mm.get(n);
            for (int i=0;i<names.size();i++)
            {
                if (GenericBase.compareColumnName(n, names.get(i).getVariableName()))
                {
                    res[i]=val;
                }
            }
        }
        return res;


    }
    /**
     * Reverses generateParameterArrayFromMap by pairing positional values with variable names.
     * Null values are skipped, and a repeated name keeps the later value. Example: names [x, y, x]
     * with values [1, null, 3] give {x: 3}.
     */
    public static Map<String,Object> generateParameterMapFromArray(String sql,Object[] source) throws SQLException
    {
        Map<String,Object> res=new HashMap<String,Object>();

        SQLDescription desc=GetFromSQLCache(sql);
        SqlStatement processedStatement=desc.getProcessedStatement();
        if (processedStatement==null)
        {
            QueryCondition.variableNo.set(0);
            QueryCondition.variableNames.set(new ArrayList<VariableName>());
            processedStatement=positionSelectStatement(sql,desc.getProcessedTokens(),null);
            desc.setProcessedStatement(processedStatement);
        }
        List<VariableName> names=desc.getVariableNames();
        // The shorter of the two lists bounds the loop, so extra values are ignored and names
        // without a value are left out.
        int len=names.size()>source.length?source.length:names.size();
        for (int i=0;i<len;i++)
        {
            if (source[i]!=null)
            {
                res.put(names.get(i).getVariableName(),source[i]);
            }
        }
        return res;
    }

    /**
     * Drops table qualifiers from a comma list of fields and joins the bare names with commas.
     * Each entry keeps only the text after its first dot, and blank entries are skipped without
     * leaving a stray comma.
     */
    public static String removeAliasFromFields(String fields)
    {
        if (BaseHelpUtils.isNullOrEmpty(fields))
        {
            return fields;
        }
        fields=BaseHelpUtils.trimAll(fields);
        String[] fieldArray=fields.split(",");
        String field;
        StringBuilder sb=new StringBuilder();
        int idx,count=0;
        for (int i=0;i<fieldArray.length;i++)
        {
            field=BaseHelpUtils.trimAll(fieldArray[i]);
            if (BaseHelpUtils.isNullOrEmpty(field))
            {
                continue;
            }
            if (count++>0)
            {
                sb.append(",");
            }
            idx=field.indexOf('.');
            if (idx==-1)
            {
                sb.append(field);
            }
            else
            {
                sb.append(field.substring(idx+1));
            }

        }
        return sb.toString();
    }


    /**
     * Splits a script at semicolons that lie outside brackets, comments and quotes.
     */
    public static List<String> splitSQL(String sql) throws SQLException {
        return splitSQL(sql,';');
    }

   
    /**
     * Walks sql one character at a time. At each position the bracket, comment and quote skippers
     * are tried in turn; a result beyond i means a span was skipped, and the loop resumes after
     * it. A separator outside those spans closes the current statement unless it ends an XML
     * entity. Statements keep their own whitespace but not the separator.
     */
    public static List<String> splitSQL(String sql,char separator) throws SQLException
    {
        List<String> res= new ArrayList<String>();
        char ch,prevChar='\0';
        int lastStartIndex=0,jumpIndex=-1;
        int length=sql.length();
        for (int i=0;i<length;i++)
        {
            ch=sql.charAt(i);
            jumpIndex=BaseHelpUtils.jumpOverBracket(sql,length,
                                    i, ch, prevChar) ;
            if (jumpIndex>i)
            {
                i=jumpIndex;
                prevChar=ch;
            }
            else
            {
                jumpIndex=BaseHelpUtils.jumpOverComment(sql,
                                        length,  i, ch, prevChar);
                if (jumpIndex>i)
                {
                    i=jumpIndex;
                    prevChar=ch;
                }
                else
                {
                    jumpIndex=BaseHelpUtils.jumpOverQuote(sql, length,i, ch, prevChar);
                    if (jumpIndex>i)
                    {
                        i=jumpIndex;
                        prevChar=ch;
                    }
                    else
                    {
                        if (ch==separator)
                        {
                            String ss = substring(sql,lastStartIndex,i);
                            boolean isEscaped=false;
                            // a separator ending an XML entity such as &amp; does not split
                            int idx=BaseHelpUtils.lastIndexOf(sql,'&',i-1,4);
                            if (idx!=-1)
                            {                                
                                 // The text between '&' and the separator must be exactly amp, gt
                                 // or lt; "a&b;c" still splits because "b" is none of them.
                                 String escaped=copyString(sql,idx+1,i-1);
                                 if (escaped.equals("amp") || escaped.equals("gt") || escaped.equals("lt"))
                                 {
                                     isEscaped=true;
                                 }
                            }
                            if (!isEscaped)
                            {
                                res.add(ss);
                                lastStartIndex=i+1;
                            }

                        }
                    }
                }

            }

        }
        // Text after the last separator becomes the final statement; a script that ends with a
        // separator adds nothing more.
        if (lastStartIndex<length-1) {
            res.add(sql.substring(lastStartIndex));
        }
        return res;
    }

  
    /**
     * Checks round-bracket balance outside comments and quotes, counting the full-width （ and ） as
     * brackets. A closing bracket with no opener is printed to standard output, with the bracketed
     * pieces matched so far, and the scan goes on. An opener still unclosed at the end is printed
     * and thrown as an SQLException. Otherwise the result tells whether the counts of openers and
     * closers agree. Square brackets and braces are counted but do not affect the result.
     */
    public static boolean isBracketCorrect(String sql) throws SQLException
    {
        
        int leftBracket=0,leftSquare=0,leftBrace=0;        
        int rightBracket=0,rightSquare=0,rightBrace=0;
        Stack<BracketPosition> brackets=new Stack<BracketPosition>();
        Stack<BracketPosition> allbrackets=new Stack<BracketPosition>();
        List<String> bracketStrings=new ArrayList<String>();
        char ch,prevChar='\0';
        BracketPosition bp=null;
        StringBuilder sb=new StringBuilder();
        int length=sql.length();
        for (int i=0;i<length;i++)
        {
            ch=sql.charAt(i);
            
            // Comments and quotes are skipped whole; the larger of the two indexes picks whichever
            // skipper matched at i.
            int jumpIndex=Math.max(BaseHelpUtils.jumpOverComment(sql, length,i, ch, prevChar), BaseHelpUtils.jumpOverQuote(sql, length,i, ch, prevChar));
            if (jumpIndex>i)
            {
                i=jumpIndex;
                prevChar=ch;
            }
            else
            {
                switch(ch)
                {
                    case '(':
                    case  '（':
                        leftBracket++;
                        bp=new  BracketPosition();
                        bp.setLeftPosition(i);
                        brackets.push(bp);
                        break;
                    case '[':
                        leftSquare++;
                        break;
                    case '{':
                        leftBrace++;
                        break;
                    case ')':
                    case '）':

                        if (brackets.isEmpty())
                        {
                            sb.setLength(0);
                            for (String ss:bracketStrings)
                            {
                                sb.append("\n");
                                sb.append(ss);
                            }
                            sb.append("\n");
                            sb.append("Error position: "+sql.substring(i));
                            System.out.println(sb.toString());
                        }
                        else
                        {
                            bp=brackets.pop();
                            bp.setRightPosition(i);
                            // Each matched pair keeps its source text, so an error message can
                            // list the bracketed pieces read before the failure.
                            bp.setSource(sql.substring(bp.getLeftPosition(),i+1));
                            bracketStrings.add(bp.getSource());
                            allbrackets.push(bp);


                        }
                        rightBracket++;
                        break;
                    case ']':
                        rightSquare++;
                        break;
                    case '}':
                        rightBrace++;
                        break;
                    default:
                        break;

                }
                prevChar=ch;
            }
        }
        if (!brackets.isEmpty())
        {
            sb.setLength(0);
            for (String ss:bracketStrings)
            {
                sb.append("\n");
                sb.append(ss);
            }
            sb.append("\n");
            bp=brackets.pop();
            sb.append("Lose ), Error position: "+sql.substring(bp.getLeftPosition()));            
            sb.append(" left brackets num: ").append(leftBracket);
            sb.append(" right brackets num: ").append(rightBracket);
            System.out.println(sb.toString());
            throw new SQLException(sb.toString());

        }
       
        return rightBracket==leftBracket;
    }


    
    /**
     * Wraps each non-null argument in an ExpressionData at the same position. The array has at
     * least num slots, so a statement with more markers than arguments gets trailing null slots.
     * Example: num 3 with (7, null) gives [ED(7), null, null].
     */
    public static ExpressionData[] generateExpressionDataArray(int num,Object...  args)
    {
        args=prepareVarArgument(args);
        ExpressionData[] res=new ExpressionData[num>args.length?num:args.length];
        for (int i=0;i<args.length;i++)
        {
            if (args[i]!=null)
            {
                res[i]=new ExpressionData();
                res[i].setValue(args[i]);
            }
        }
        return res;
    }
    
    /**
     * Like generateExpressionDataArray, but the array is sized to the arguments and each value is
     * named from fieldNames at the same index; when fieldNames is given it must be at least as
     * long as the arguments.
     */
    public static ExpressionData[] generateExpressionArray(String[] fieldNames, Object...  args)
    {
        args=prepareVarArgument(args);
        ExpressionData[] res=new ExpressionData[args.length];
        for (int i=0;i<args.length;i++)
        {
            if (args[i]!=null)
            {
                res[i]=new ExpressionData();
                res[i].setValue(args[i]);
                if (fieldNames!=null)
                {
                    res[i].setName(fieldNames[i]);
                }
            }
        }
        return res;
    }
    /**
     * Builds a name-to-value map from two parallel arrays and skips null values. When a name
     * repeats, the first non-null value is kept. Example: names [a, b, a] with (1, null, 3) give
     * {a: 1}.
     */
    public static Map<String,ExpressionData> generateMapFromArguments(String[] conditionNames, Object... args) {
        
        args=prepareVarArgument(args);        
        Map<String,ExpressionData> maps=new HashMap<String,ExpressionData>();
        ExpressionData ed;
        String fieldName;
        for (int i=0;i<args.length;i++)
        {
            if (args[i]!=null)
            {
                fieldName=conditionNames[i];
                if (!maps.containsKey(fieldName))
                {
                    ed=new ExpressionData();
                    ed.setName(fieldName);
                    ed.setValue(args[i]);
                    maps.put(fieldName, ed);
                }
            }
        }
        return maps;
    }

	
	/**
	 * Rewrites stringSQL so that predicates whose positional arguments are null disappear, and
	 * returns the new text. The rewrite depends only on which arguments are null, so the result is
	 * cached on the description under that presence key, and later calls with the same null
	 * pattern skip the condition walk. queryConditions must index into the same text.
	 */
	public static String replaceNullParameterSQL(String stringSQL, List<QueryCondition> queryConditions, ExpressionData[] expressions) throws SQLException {
		
		// Argument type 0 makes processPrimitiveCondition decide presence from the positional
		// array.
		QueryArgument qa = new QueryArgument();
		qa.setArgumentType(0);
		qa.setArguments(expressions);
		SQLDescription desc = GetFromSQLCache(stringSQL);
		qa.setArgumentNum(desc.getVariableNum());
		// Field names found while replacing are written here, one slot per marker.
		qa.setFieldNames(new String[desc.getVariableNum()]);
		String pkey = getHashCode(expressions);
		
		// A text already built for this null pattern is returned straight away.
		if (desc.getReplacedSQLs().containsKey(pkey))
			return desc.getReplacedSQLs().get(pkey).getSql();
		
		// Replacement texts are computed into the condition objects first and then stitched into
		// the SQL.
		generateConditionReplacement(queryConditions, qa);
		String nsql = rebuildSQL(stringSQL, queryConditions);
		qa.setSql(nsql);
		desc.getReplacedSQLs().put(pkey, qa);
		
		return nsql;
	}
	
	
	/**
	 * Copies original and replaces each condition's span, from startIndex to stopIndex, with its
	 * replacement text. Conditions must come in ascending order and must not overlap, because
	 * copying resumes one character past each stop index. Example: a condition spanning "a=? and
	 * b=?" and replaced by "b=?" turns "... where a=? and b=?" into "... where b=?".
	 */
	public static String rebuildSQL(String original, List<QueryCondition> queryConditions) throws SQLException {
		StringBuilder sb = new StringBuilder();
		int idx = 0;
		
		for (QueryCondition qc: queryConditions) {
			// a statically true condition after WHERE drops the WHERE clause
			if (qc.getPrevToken() != null) 
			if (qc.getPrevToken().getTokenType() == Token.WHERE) { 
				if (isStaticTrue(qc.getReplacement())) {
					// The copy stops before the WHERE keyword and resumes after the condition, so
					// "select * from t where 1=1" becomes "select * from t ".
					sb.append(original.substring(idx, qc.getPrevToken().getStartIndex()));
					idx = qc.getStopIndex() + 1;
					continue;
				}
			}
			sb.append(original.substring(idx, qc.getStartIndex()));
			sb.append(qc.getReplacement());
			idx = qc.getStopIndex() + 1;
		}
		
		sb.append(original.substring(idx));
		
		return sb.toString();
	}
	
	public static QueryArgument replaceParameterSQLMap(String stringSQL, List<QueryCondition> queryConditions, Map<String, ExpressionData> args) throws SQLException {
		return replaceParameterSQLMap(stringSQL, queryConditions, args, false);
	}
	
	
	/**
	 * Prepares a query for named arguments; argument type 1 means values come from the data map.
	 * The SQL is formatted together with the data, and the positional arguments are then filled
	 * from the map by variable name. removeDup is stored on the argument for
	 * processComplexCondition to read.
	 */
	public static QueryArgument replaceParameterSQLMap(String stringSQL, List<QueryCondition> queryConditions, Map<String, ExpressionData> args, boolean removeDup) throws SQLException {
		QueryArgument qa = new QueryArgument();
		// Argument type 1 makes processPrimitiveCondition look names up in the data map.
		qa.setArgumentType(1);
		qa.setData(args);
		qa.setSql(stringSQL);
		qa.setOriginalSQL(stringSQL);
		qa.setRemoveDuplicateCondition(removeDup);
		
		SQLDescription desc = GetFromSQLCache(stringSQL);
		qa.setArgumentNum(desc.getVariableNum());
		// The positional slots start empty and are filled by name further down.
		qa.setArguments(new ExpressionData[desc.getVariableNum()]);
		qa.setFieldNames(new String[desc.getVariableNum()]);
		
		// formatSQL with a non-null map forces Java style, and the formatted text later replaces
		// the SQL on the argument.
		String newsql = formatSQL(stringSQL, "", true, qa.getData());
		setSQLParameters(qa, stringSQL);
		qa.setSql(newsql);
		
		return qa;
	}
	
	/**
	 * Copies the data map and turns it into a positional array through
	 * generateParameterArrayFromMap. The map values must be ExpressionData, since every slot is
	 * cast to that type; slots with no matching name stay null.
	 */
	public static void setSQLParameters(QueryArgument qa, String sql) throws SQLException {
		Map<String, Object> params = new HashMap<String, Object>();
		for (String kk: qa.getData().keySet()) 
			params.put(kk, qa.getData().get(kk));
		Object[] values = generateParameterArrayFromMap(sql, params);
		
		
		for (int i = 0; i < qa.getArgumentNum(); i++) {
			qa.getArguments()[i] = (ExpressionData)values[i];
		}
	}
	
	/**
	 * Unwraps varargs that arrive as one array: f(new Object[]{1, 2}) and f(1, 2) both give [1,
	 * 2]. A single argument that is an array of another reference type, such as String[], also
	 * counts as Object[] and is unwrapped. A null stays null.
	 */
	public static Object[] prepareVarArgument(Object... args) {
		if (args == null) return args;
		
		if (args.length == 1 && args[0] instanceof Object[])
			return (Object[])args[0];
		
		return args;
	}
	
	/**
	 * Prepares a query for positional arguments (argument type 0). Null arguments decide which
	 * conditions generateConditionReplacement drops. The SQL is formatted with the ExpressionData
	 * array, and the field names found while replacing are copied onto the arguments.
	 */
	public static QueryArgument replaceParameterSQLArgs(String stringSQL, List<QueryCondition> queryConditions, Object... args) throws SQLException {
		args = prepareVarArgument(args);
		QueryArgument qa = new QueryArgument();
		SQLDescription desc = GetFromSQLCache(stringSQL);
		qa.setArgumentNum(desc.getVariableNum());
		qa.setArgumentType(0);
		// The array has at least one slot per marker, so indexing by marker number stays in bounds
		// when fewer arguments are passed.
		qa.setArguments(generateExpressionDataArray(qa.getArgumentNum(), args));
		qa.setSql(stringSQL);
		qa.setOriginalSQL(stringSQL);
		qa.setFieldNames(new String[desc.getVariableNum()]);
		
		generateConditionReplacement(queryConditions, qa);
		// The argument array serves as the value shape for formatting, which makes the formatter
		// print in Java style.
		String newsql = formatSQL(stringSQL, "", true, qa.getArguments());
		qa.setSql(newsql);
		// copy the resolved field names onto the arguments
		for (int i = 0; i < qa.getArgumentNum(); i++) {
			// In positional mode a field name is only recorded for a slot whose argument is
			// non-null, so getArguments()[i] is not null here.
			if (qa.getFieldNames()[i] != null) {
				qa.getArguments()[i].setName(qa.getFieldNames()[i]);
			}
		}

		
		return qa;
	}
	
	/**
	 * Computes a replacement for each condition tree in order; each call also fills the argument's
	 * field-name slots, and in map mode its value slots.
	 */
	public static void generateConditionReplacement(List<QueryCondition> qcs, QueryArgument qa) throws SQLException {
		for (QueryCondition qc: qcs) {
			processQueryCondition(qc, qa);
		}
	}
	
	/**
	 * Tokenizes both strings and compares them token by token: the same count, the same types, and
	 * texts that are equal under GenericBase.compareColumnName. Text that fails to tokenize throws
	 * instead of returning false.
	 */
	public static boolean compareTokens(String ss1, String ss2) throws SQLException {
		
		List<Token> t1 =	findAllTokens(ss1);
		List<Token> t2 = findAllTokens(ss2);
		
		if (t1 == null || t2 == null) return false;
		if (t1.size() != t2.size()) return false;
		
		for (int i = 0; i < t1.size(); i++) {
			Token tt1 = t1.get(i);
			Token tt2 = t2.get(i);
			if (tt1.getTokenType() != tt2.getTokenType()) return false;
			if (!GenericBase.compareColumnName(tt1.getToken(), tt2.getToken())) return false;
		}
		
		return true;
	}
	
	/**
	 * Lower-cases only ASCII A–Z, leaving other characters as they are, so the result does not
	 * depend on the default locale the way String.toLowerCase() does.
	 */
	public static String toLower(String source) {
		if (source == null) return source;
		StringBuilder sb = new StringBuilder();
		int len = source.length();
		for (int i = 0; i < len; i++) {
			char ch = source.charAt(i);
			if (ch >= 'A' && ch <= 'Z') {
				ch = (char)(ch - 'A' + 'a');
				sb.append(ch);
			} else {
				sb.append(ch);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Upper-cases only ASCII a–z, leaving every other character unchanged, so the result does not
	 * depend on the default locale.
	 */
	public static String toUpper(String source) {
		if (source == null) return source;
		StringBuilder sb = new StringBuilder();
		int len = source.length();
		for (int i = 0; i < len; i++) {
			char ch = source.charAt(i);
			if (ch >= 'a' && ch <= 'z') {
				ch = (char)(ch - 'a' + 'A');
				sb.append(ch);
			} else {
				sb.append(ch);
			}
		}
		return sb.toString();
	}
	
	
	/**
	 * Finds the map key that names fieldName, and returns it or null. A qualifier is dropped
	 * before matching unless the name contains '(', so "t.user_id" matches the key "user_id".
	 */
	public static String compareFieldName(Map<String, ExpressionData> m, String fieldName) throws SQLException {
		String original = fieldName;
		int idx = fieldName.indexOf('.');
		int idx1 = fieldName.indexOf('(');
		
		if ((idx1 == -1) && idx >= 0) fieldName = fieldName.substring(idx + 1);
		
		for (String n: m.keySet()) {
			if (GenericBase.compareColumnName(n, fieldName)) return n;
			if (idx1 == -1) continue;
			
			// Only names that contain '(' fall back to comparing tokens, and that comparison uses
			// the whole original text, qualifier included.
			if (compareTokens(n, original)) return n;
		}
		
		return null;
	}
	
	/**
	 * Lower-cases ASCII letters and removes underscores, so "User_Name" gives "username"; a null
	 * source throws NullPointerException.
	 */
	public static String removeUnderLine(String source) {
		StringBuilder sb = new StringBuilder();
		for (int i =0; i < source.length(); i++) {
			char ch = source.charAt(i);
			if ((ch != '_'))
				sb.append(toLowerCase(ch));
		}
		return sb.toString();
	}
	
	/**
	 * Treats names as equal when they match after underscores are removed and ASCII case is
	 * ignored: "USER_ID" equals "userId".
	 */
	public static boolean compareColumnName(String name1, String name2) {
		return removeUnderLine(name1).equals(removeUnderLine(name2)); 
	}
	
	/**
	 * Compares two names ignoring underscores and case without building new strings. Underscores
	 * are skipped on both sides before each character pair, and trailing underscores are skipped
	 * at the end. So "a_b" equals "AB" and "ab_" equals "ab". A null name counts as empty, so null
	 * equals "__".
	 */
	public static boolean compareColumnNames(String name1, String name2) {
		int idx1 = 0, idx2 = 0;
		int len1 = (name1 == null ? 0:name1.length());
		int len2 = (name2 == null ? 0:name2.length());
		char ch1 = ' ', ch2 =' ';
		
		while (idx1 < len1 && idx2 < len2) {
			
			while (idx1 < len1 && (ch1 = name1.charAt(idx1)) == '_') idx1++;
			while (idx2 < len2 && (ch2 = name2.charAt(idx2)) == '_') idx2++;
			
			if (Character.toLowerCase(ch2) != Character.toLowerCase(ch1)) return false;
			
			if (idx1 >= len1 || idx2 >= len2) break;
				
			idx1 ++;
			idx2 ++;
			
		}
		
		while (idx1 < len1 && (ch1 = name1.charAt(idx1)) == '_') idx1++;
		while (idx2 < len2 && (ch2 = name2.charAt(idx2)) == '_') idx2++;
		
		return idx1 == len1 && idx2 == len2;		
	}
	
	/**
	 * ASCII-only lower-casing of a single character.
	 */
	public static char toLowerCase(char ch) {
		if (ch >= 'A' && ch <= 'Z') 
			return (char)(ch - 'A' + 'a');
		return ch;
	}
	
	/**
	 * ASCII-only upper-casing of a single character.
	 */
	public static char toUpperCase(char ch) {
		if (ch >= 'a' && ch <= 'z') 
			return (char)(ch - 'a' + 'A');
		return ch;
	}
	
	/**
	 * Joins the lines of original into one line, trimming each line and separating them with a
	 * single space, so a multi-line statement reads as one line. On any exception original is
	 * returned unchanged.
	 */
	public static String readFromTextSQL(String original) {
		try {
			LineNumberReader lnr = new LineNumberReader(new StringReader(original));
			List<String> lines = new ArrayList<String>();
			String line = null;
			
			while ((line = lnr.readLine()) != null) 
				lines.add(line);
			lnr.close();
			
			StringBuilder sb = new StringBuilder();
			int count = 0;
			
			for (String l: lines) {
				if (count++ > 0) sb.append(' ');
				sb.append(BaseHelpUtils.trimAll(l));
			}
			
			return sb.toString();
		} catch (Exception ee) {
			return original;
		}
	}
	
	
	/**
	 * Computes the replacement text of a leaf condition from the arguments. The argument type says
	 * where values come from: 0 reads the positional array, 1 looks names up in the data map and
	 * copies found values into the positional slots, and 2 checks a set of present names. A
	 * predicate with no value becomes empty and is flagged all-null. Conditions without markers
	 * are copied unchanged.
	 */
	public static void processPrimitiveCondition(QueryCondition qc, QueryArgument qa) throws SQLException {
		// convert between to a corresponding representation 
		if (qc.getHasVariable()) {
			if (qc.getIsBetween()) {
				// A BETWEEN with two markers uses two consecutive slots starting at
				// getVariableNum(). The second field name gets a "1" suffix, so in Java style the
				// map key "price1" supplies the upper bound of price.
				if (qc.getVariableCount() == 2) {
					boolean hasFirst = false, hasSecond = false;
					String firstName = null, secondName = null;
					
					switch (qa.getArgumentType()) {
						case 0:
							// In positional mode a slot is present when its argument is non-null,
							// and the field names recorded here are later copied onto the
							// arguments.
							hasFirst = qa.getArguments()[qc.getVariableNum()] != null ;
							hasSecond = qa.getArguments()[qc.getVariableNum() + 1] != null ;
							
							if (hasFirst) qa.getFieldNames()[qc.getVariableNum()] = qc.getFullFieldName();
							if (hasSecond) qa.getFieldNames()[qc.getVariableNum() + 1] = qc.getFullFieldName() + "1";
							break;
						case 1:
							// Java-style markers have no names, so the map key must match the
							// field being compared; a named marker is looked up by its own name.
							if (qc.isJavaStyle()) {
								firstName = compareFieldName(qa.getData(), qc.getFullFieldName());
								secondName = compareFieldName(qa.getData(), qc.getFullFieldName() + "1");
								hasFirst = firstName != null;
								hasSecond = secondName != null;
								if (hasFirst) {
									qa.getArguments()[qc.getVariableNum()] = qa.getData().get(firstName);
									qa.getFieldNames()[qc.getVariableNum()] = qc.getFullFieldName() ;
								}
								if (hasSecond) {
									qa.getArguments()[qc.getVariableNum() + 1] = qa.getData().get(secondName);
									qa.getFieldNames()[qc.getVariableNum() + 1] = qc.getFullFieldName() + "1";
								}
							} else {
								firstName = compareFieldName(qa.getData(), qc.getVariableName());
								secondName = compareFieldName(qa.getData(), qc.getSecondName());
								hasFirst = firstName != null;
								hasSecond = secondName != null;
								if (hasFirst) {
									qa.getArguments()[qc.getVariableNum()] = qa.getData().get(firstName);
									qa.getFieldNames()[qc.getVariableNum()] = qc.getVariableName() ;
								}
								if (hasSecond) {
									qa.getArguments()[qc.getVariableNum() + 1] = qa.getData().get(secondName);
									qa.getFieldNames()[qc.getVariableNum() + 1] = qc.getSecondName();
								}
							}
							break;
						case 2:
							// Names mode only checks presence; it records neither values nor field
							// names.
							hasFirst = qa.getNames().contains(qc.getVariableName());
							hasSecond = qa.getNames().contains(qc.getSecondName());
							break;
					}
					
					// Both bounds keep the range, and one bound turns it into a one-sided
					// comparison. Example: "price between ? and ?" with only the lower value gives
					// "price >= ?", and with only the upper value "price <= ?"; NOT BETWEEN swaps
					// the two operators.
					if (!hasFirst && !hasSecond) {
						qc.setReplacement("");
						qc.setIsAllChildNull(true);
					} else if (hasFirst && hasSecond) {
						StringBuilder s = new StringBuilder();
						s.append(qc.getFullFieldName());
						s.append(" ");
						s.append(qc.getOperationName());
						s.append(" ? and ?");
						qc.setReplacement(s.toString());
					} else if (hasFirst)  {
						if (qc.getIsNot()) {
							qc.setReplacement(qc.getFullFieldName() + " <= ?");
						} else 
							qc.setReplacement(qc.getFullFieldName() + " >= ?");
					} else if (qc.getIsNot()) {
						qc.setReplacement(qc.getFullFieldName() + " >= ?");
					} else {
						qc.setReplacement(qc.getFullFieldName() + " <= ?");
					}
				} else {
					// A single marker inside a BETWEEN has the form "? between field and field2",
					// testing one value against two fields.
					boolean hasVariable = false;
					String firstName = null;
					switch (qa.getArgumentType()) {
						case 0:
							hasVariable = qa.getArguments()[qc.getVariableNum()] != null ;
							if (hasVariable) qa.getFieldNames()[qc.getVariableNum()] = qc.getFullFieldName() ;
							break;
						case 1:
							if (qc.isJavaStyle()) {
								firstName = compareFieldName(qa.getData(), qc.getFullFieldName());
								hasVariable = firstName != null;
								if (hasVariable) {
									qa.getArguments()[qc.getVariableNum()] = qa.getData().get(firstName);
									qa.getFieldNames()[qc.getVariableNum()] = qc.getFullFieldName();
								}
							} else {
								firstName = compareFieldName(qa.getData(), qc.getVariableName());
								hasVariable = firstName != null;
								if (hasVariable) {
									qa.getArguments()[qc.getVariableNum()] = qa.getData().get(firstName);
									qa.getFieldNames()[qc.getVariableNum()] = qc.getVariableName();
								}
							}
							break;
						case 2:
							hasVariable = qa.getNames().contains(qc.getVariableName());
							break;
					}
					
					if (hasVariable) {
						// A Java-style predicate is kept exactly as written, since its positional
						// markers have no name to rebuild from.
						if (qc.isJavaStyle())
							qc.setReplacement(qc.getFullCondition());
						else {
							StringBuilder s = new StringBuilder();
							s.append("? ");
							s.append(qc.getOperationName());
							s.append(" ");
							s.append(qc.getFullFieldName());
							s.append(" and ");
							s.append(qc.getSecondFieldName());
							qc.setReplacement(s.toString());
						}
					} else { 
						qc.setReplacement("");
						qc.setIsAllChildNull(true);
					}
				}
			} else {
				// A plain comparison with one marker is rebuilt as "field op ?" or "? op field",
				// depending on the side the marker was written on.
				boolean hasVariable = false;
				String firstName = null;
				switch (qa.getArgumentType()) {
					case 0:
						hasVariable = qa.getArguments()[qc.getVariableNum()] != null ;
						if (hasVariable) qa.getFieldNames()[qc.getVariableNum()] = qc.getFullFieldName();
						break;
					case 1:
						if (qc.isJavaStyle()) {
							firstName = compareFieldName(qa.getData(), qc.getFullFieldName());
							hasVariable = firstName != null;
							if (hasVariable) {
								qa.getArguments()[qc.getVariableNum()] = qa.getData().get(firstName);
								qa.getFieldNames()[qc.getVariableNum()] = qc.getFullFieldName();
							}
						} else {
							firstName = compareFieldName(qa.getData(), qc.getVariableName());
							hasVariable = firstName != null;
							if (hasVariable) {
								qa.getArguments()[qc.getVariableNum()] = qa.getData().get(firstName);
								qa.getFieldNames()[qc.getVariableNum()] = qc.getVariableName();
							}
						}
						break;
					case 2:
						hasVariable = qa.getNames().contains(qc.getVariableName());
						break;
				}
				
				if (hasVariable) {
					if (qc.isJavaStyle())
						qc.setReplacement(qc.getFullCondition());
					else {
					StringBuilder sb = new StringBuilder();
					
					// The marker stays on the side where it was written, so "? < price" keeps its
					// order and is not flipped.
					if (qc.getIsVariableFirst()) {
						sb.append("? ");
						sb.append(qc.getOperationName());
						sb.append(' ');
						sb.append(qc.getFullFieldName());
					} else {
						sb.append(qc.getFullFieldName()); 
						sb.append(' ');
						sb.append(qc.getOperationName()); 
						sb.append(" ?");
					}
					
					qc.setReplacement(sb.toString());
					}
				} else { 
					qc.setReplacement(""); 
					qc.setIsAllChildNull(true);
				}
			}
			
			// A dropped predicate at the top of a clause would leave "WHERE" with nothing after
			// it, so it is replaced by the constant true condition.
			if (qc.getIsAllChildNull() && qc.getIsTopLevel()) qc.setReplacement("1=1");
		} else { 
			qc.setReplacement(qc.getFullCondition());
		}
	}
	
	/**
	 * Builds the replacement of a condition that has children by first processing each child. The
	 * surviving children are then joined with the parent's AND or OR, or their replacements are
	 * spliced back into the original text. Splicing is used when every child is top-level, which
	 * keeps the operators and text between children as written. If no child survives a join, the
	 * condition becomes "1=1" at the top level and becomes empty below it.
	 */
	public static void processComplexCondition(QueryCondition qc, QueryArgument qa) throws SQLException {
		boolean found = false;
		int count = 0;
		int startIndex = Integer.MAX_VALUE;
		int prevStartIndex = Integer.MAX_VALUE;
		int stopIndex = 0;
		int originalStartIndex = qc.getStartIndex(), lastStartIndex = qc.getStartIndex();
		boolean foundAndOr = true;
		boolean childTop = false;
		boolean isWhere = false;
		boolean isAllPrimitive = true;
		
		StringBuilder sb = new StringBuilder();
		// Replacements already joined; in map mode with removeDup set, an identical primitive
		// child is dropped and the argument is flagged.
		Set<String> conditionSet = new HashSet<String>();
		
		int childCount = qc.getChildren().size();
		// With one child, the join path is always used.
		if (childCount > 1) {
			// if all children are toplevel, do not use an and or 
			boolean alltop = true;
			for (QueryCondition qcc: qc.getChildren()) 
				if (!qcc.getIsTopLevel()) alltop = false;
			if (alltop) foundAndOr = false;
		}
		
		// Duplicate removal applies only when every child is primitive, so a repeated predicate
		// inside a nested group is never dropped.
		if (qa.getArgumentType() == 1 && qa.isRemoveDuplicateCondition()) {
			for (QueryCondition qcc: qc.getChildren()) 
				if (qcc.getChildren() != null) 
				if (qcc.getChildren().size() > 0) {
					isAllPrimitive = false;
					break;
				}
		} else isAllPrimitive = false;
		
		// While each child is processed, its span and neighbouring tokens are gathered, giving the
		// range to replace when the result has to be spliced.
		for (QueryCondition qcc: qc.getChildren()) {
			
			if (qcc.getIsTopLevel()) 
				childTop = true;
			if (qcc.getPrevToken() != null)
				if (qcc.getPrevToken().getTokenType() == Token.WHERE)
					isWhere = true;
			
			// The earliest preceding token is tracked so that, when the whole clause turns out
			// static true, the cut can start at the WHERE keyword.
			if (qcc.getPrevToken() != null)
				if (qcc.getPrevToken().getStartIndex() < prevStartIndex)
					prevStartIndex = qcc.getPrevToken().getStartIndex(); 
			
			if (qcc.getStartIndex() < startIndex) startIndex = qcc.getStartIndex();
			if (qcc.getStopIndex() > stopIndex) stopIndex = qcc.getStopIndex();
			
			processQueryCondition(qcc, qa);
			if (foundAndOr) {
				if (!qcc.getIsAllChildNull() && isAllPrimitive && conditionSet.contains(qcc.getReplacement())) {
					qa.setHasRemovedCondition(true);
					continue;
				}
				// A dropped child leaves no operator behind, so "a=? and b=?" with only b present
				// joins to "b=?".
				if (qcc.getIsAllChildNull()) continue;
				found = true;
				if (count > 0) 
				if (qc.getIsor())
					sb.append(" or ");
				else sb.append(" and ");
				sb.append(qcc.getReplacement());
				conditionSet.add(qcc.getReplacement());
				count++;
				
			} else {
				// Copies the original text between the previous child and this one; offsets
				// subtract originalStartIndex because getFullCondition starts at this condition's
				// own start.
				if (qcc.getStartIndex() > lastStartIndex)
					sb.append(qc.getFullCondition().substring(lastStartIndex - originalStartIndex, qcc.getStartIndex() - originalStartIndex));
				sb.append(qcc.getReplacement());
				lastStartIndex = qcc.getStopIndex() + 1;
			}
		}
		
		// Text after the last child, such as a closing bracket, is appended as written.
		if (!foundAndOr && (lastStartIndex - originalStartIndex < qc.getFullCondition().length()))
			sb.append(qc.getFullCondition().substring(lastStartIndex - originalStartIndex));
				
		if (foundAndOr) {
			if (!found) {
				// No child survived. A top-level condition becomes "1=1", keeping the text around
				// its children when a child is top-level; a nested one becomes empty so its parent
				// leaves it out.
				if (qc.getIsTopLevel()) {
					if (childTop)
						qc.setReplacement(replaceString(qc.getFullCondition(), "1=1", qc.getStartIndex(), qc.getStopIndex(),
								startIndex, stopIndex));
					else
						qc.setReplacement("1=1");
				} else {
					if (!childTop) {
						qc.setReplacement("");
						qc.setIsAllChildNull(true);
					} else
						qc.setReplacement(replaceString(qc.getFullCondition(), "1=1", qc.getStartIndex(), qc.getStopIndex(),
								startIndex, stopIndex));
				}
			}
			else {
				// A bracketed condition whose joined text is no longer one bracketed unit is
				// wrapped again. Example: "(a=? or b=?)" with both values present joins to "a=? or
				// b=?" and is printed as "(a=? or b=?)".
				if (qc.getHasBracket() && !isBracketed(sb)) { 
					sb.insert(0, '(');
					sb.append(")");
				}
				if (!childTop)
					qc.setReplacement(sb.toString());
				else {
					String replaceString = sb.toString();
					// A joined text that is static true right after WHERE removes everything from
					// the WHERE keyword through the last child, so the whole clause disappears.
					if (isWhere && isStaticTrue(replaceString))
						qc.setReplacement(replaceString(qc.getFullCondition(), "", qc.getStartIndex(), qc.getStopIndex(),
							prevStartIndex, stopIndex));
					else 
					qc.setReplacement(replaceString(qc.getFullCondition(), replaceString, qc.getStartIndex(), qc.getStopIndex(),
						startIndex, stopIndex));
				}
			}
		} else
			qc.setReplacement(sb.toString());
	}
	
	
	/**
	 * Clears the all-null flag from any earlier pass, then dispatches: a condition without
	 * children is a single predicate, and any other is combined from its children.
	 */
	public static void processQueryCondition(QueryCondition qc, QueryArgument qa) throws SQLException {
		qc.setIsAllChildNull(false);
		List<QueryCondition> children = qc.getChildren();
		if (children == null || children.isEmpty()) 
			processPrimitiveCondition(qc, qa);
		else processComplexCondition(qc, qa);
		
	}



	// mark the outer child of a condition as top level when it does not span the whole parent
	public static void processNodeTopLevel(QueryCondition qc) {
		// leaf node
		if (qc.getChildren() == null || qc.getChildren().isEmpty()) {
			return;
		}

		// A single child narrower than its parent is marked top-level, so its replacement is
		// spliced into the parent's text instead of replacing all of it.
		if (qc.getChildren().size() == 1) {
			QueryCondition child = qc.getChildren().get(0);
			if (!child.getIsTopLevel()
					&& (child.getStartIndex() > qc.getStartIndex() || child.getStopIndex() < qc.getStopIndex())) {
				child.setIsTopLevel(true);
			}
			processNodeTopLevel(child);
		} else {
			QueryCondition first = qc.getChildren().get(0);
			QueryCondition last = qc.getChildren().get(qc.getChildren().size() - 1);
			// With several children, only the first is marked, and only when neither end child is
			// top-level yet and the children do not cover the parent's whole span.
			if (!first.getIsTopLevel() && !last.getIsTopLevel()
					&& (first.getStartIndex() > qc.getStartIndex() || last.getStopIndex() < qc.getStopIndex())) {
				first.setIsTopLevel(true);
			}
			qc.getChildren().forEach(q -> processNodeTopLevel(q));
		}
	}

	// replace the part istart..istop of source (source starts at offset start of the whole sql) by dest, then balance brackets
	public static String replaceString(String source, String dest, int start, int stop, int istart, int istop) {
		// The part to replace is the whole source, so dest is returned as is.
		if (start == istart && stop == istop) {
			return dest;
		}
		StringBuilder sb = new StringBuilder();

		// begin and end turn absolute positions into offsets inside source. Example: source "x(a
		// and b)" starting at 0, with istart 2, istop 8 and dest "1=1", gives "x(" + "1=1" + ")".
		int begin = istart - start;
		if (begin > 0) {
			sb.append(source.substring(0, begin));
		}

		sb.append(dest);

		int end = istop - start + 1;
		if (end < source.length()) {
			sb.append(source.substring(end));
		}

		// validate bracket ( )
		String res = sb.toString();
		int leftcount = 0;
		int rightcount = 0;
		for (int i = 0; i < res.length(); i++) {
			char ch = res.charAt(i);
			if (ch == '(') {
				leftcount++;
			}
			if (ch == ')') {
				rightcount++;
			}

		}
		// Brackets are counted character by character, quotes included; missing closers are
		// appended and missing openers are prepended.
		if (leftcount != rightcount) {
			// add differential brackets
			if (leftcount > rightcount) {
				for (int ii = 0; ii < leftcount - rightcount; ii++) {
					sb.append(')');
				}
			} else {
				for (int ii = 0; ii < rightcount - leftcount; ii++) {
					sb.insert(0, '(');
				}
			}
			return sb.toString();
		} else {
			return res;
		}

	}

	// add tokens to result, if they contain variables and isExpression is false, or if they are no join condition and isExpression is true
	public static void addToConditionList(List<List<Token>> result, List<Token> res, String sql, boolean isExpression) {
		if (result == null) {
			return;
		}

		if (res == null || res.isEmpty()) {
			return;
		}

		// For statements only conditions that contain a marker are kept; for expressions every
		// condition is kept except a bare field-to-field comparison such as a.id = b.id.
		if (!isExpression) {
			if (containVariables(res)) {
				result.add(res);
			}
		} else {
			if (!isJoinCondition(res)) {
				result.add(res);
			}
		}
	}

	// find all conditions among sql tokens
	public static void findAllConditions(String sql, List<List<Token>> result, List<Token> currentTokens) {
		findAllConditions(sql, result, currentTokens, false);
	}

	// collect the token runs between start and end of conditions, also inside child tokens
	public static void findAllConditions(String sql, List<List<Token>> result, List<Token> currentTokens, boolean isExpression) {
		List<Token> res = new ArrayList<>();
		boolean inSearch = false;
		for (Token t : currentTokens) {
			// Children are searched first, so conditions inside subqueries and brackets enter
			// result before the enclosing one; generateConditions sorts the list afterwards.
			if (t.getChildren() != null && t.getChildren().size() > 0) {
				findAllConditions(sql, result, t.getChildren(), isExpression);
			}

			// The start keyword itself does not become part of the condition.
			if (isStartCondition(t.getTokenType()) && !inSearch) {
				inSearch = true;
				continue;
			}

			// An end keyword closes the current condition; if that keyword is also a start
			// keyword, such as WHERE, a new condition begins right after it.
			if (inSearch && isEndCondition(t.getTokenType())) {
				addToConditionList(result, res, sql, isExpression);
				res = new ArrayList<>();

				// continue search other conditions
				inSearch = isStartCondition(t.getTokenType());
				continue;
			}

			if (inSearch) {
				res.add(t);
			}

		}
		// last process
		addToConditionList(result, res, sql, isExpression);
	}

	/**
	 * Tells whether tokens start..end are an opener and the closer paired with it, by comparing
	 * the opener's anotherNo with the closer's tokenNo. Example: inside "((a))" the range is the
	 * inner pair, so the answer is true; for "(a)+(b)" the two ends belong to different pairs, so
	 * it is false.
	 */
	public static boolean isBracketedTokens(List<Token> tokens, int start, int end, int leftType, int rightType) {
		if (tokens == null) {
			return false;
		}
		if (tokens.size() < 2) {
			return false;
		}
		if (start < 0 || end < 0 || end <= start) {
			return false;
		}

		Token f = tokens.get(start);
		Token e = tokens.get(end);
		if (f.getTokenType() != leftType) {
			return false;
		}
		if (e.getTokenType() != rightType) {
			return false;
		}
		// Matching types alone are not enough; the two ends must be the same pair.
		if (f.getAnotherNo() != e.getTokenNo()) {
			return false;
		}

		return true;
	}

	// process sub block
	public static void processChildTokens(String sql, List<Token> allTokens, int leftbracket, int rightbracket, int startNo, int endNo, List<Token> res) throws SQLException {

		// Builds one nested token spanning leftbracket..rightbracket, whose children are tokens
		// startNo..endNo grouped by processTokens. The type follows from the opener and the first
		// real child: CASE, IF and an angle opener keep their opener and closer among the
		// children; a first SELECT or WITH makes a SUBQUERY; '[' makes an ARRAY; '{' makes a
		// BRACED_EXPRESSION; anything else makes a SUBEXPRESSION. Round brackets also set
		// hasBracket.
		Token rightToken = allTokens.get(rightbracket);
		Token leftToken = allTokens.get(leftbracket);
		// An opener paired with an earlier token cannot enclose a range, so parsing stops with a
		// message naming the closer the opener needed.
		if (leftbracket > rightbracket) {
			// a CASE token opens a block closed by END
			String errorMessage = String.format("%1$s needs %2$s",
							leftToken.getToken(),
							leftToken.getTokenType() == Token.CASE ? "END" : ")");
			throw new SQLException(errorMessage);
		}
		Token newToken = new Token();
		List<Token> children = processTokens(sql, allTokens, startNo, endNo);

		Token firstToken = null;
		if (children != null && !children.isEmpty()) {
			int idx = 0;
			// Leading comments are skipped to find the child that decides the type, but the last
			// child is used even if it is a comment.
			while (idx < children.size() - 1 && children.get(idx).getTokenType() == Token.COMMENT) {
				idx++;
			}
			firstToken = children.get(idx);
		}
		int ftt = firstToken == null ? -1 : firstToken.getTokenType();
		if (leftToken.getTokenType() == Token.CASE) {
			children.add(0, leftToken);
			children.add(rightToken);
		} else if (leftToken.getTokenType() == Token.RELATION_OPERATOR) {
			children.add(0, leftToken);
			children.add(rightToken);
		} else if (leftToken.getTokenType() == Token.IF) {
			children.add(0, leftToken);
			children.add(rightToken);
		}

		newToken.setStartIndex(leftToken.getStartIndex());
		newToken.setEndIndex(rightToken.getEndIndex());
		newToken.setPrevToken(leftToken.getPrevToken());
		newToken.setNextToken(rightToken.getNextToken());
		if (leftToken.getTokenType() == Token.CASE && children.size() > 1) {
			newToken.setTokenType(Token.CASE);
		} else if (leftToken.getTokenType() == Token.IF && children.size() > 1) {
			newToken.setTokenType(Token.IFELSESTMT);
		} else {
			if (ftt == Token.SELECT || ftt == Token.WITH) {
				newToken.setTokenType(Token.SUBQUERY);
			} else if (leftToken.getTokenType() == Token.RELATION_OPERATOR) {
				newToken.setTokenType(Token.DATA_STRUCT);
			} else {
				newToken.setTokenType(Token.SUBEXPRESSION);
			}
		}

		// Square and brace openers override the type chosen above.
		if (leftToken.getTokenType() == Token.LEFT_BRACKET) {
			newToken.setHasBracket(true);
		}

		if (leftToken.getTokenType() == Token.LEFT_SQUARE) {
			newToken.setTokenType(Token.ARRAY);
		}

		if (leftToken.getTokenType() == Token.LEFT_BRACE) {
			newToken.setTokenType(Token.BRACED_EXPRESSION);
		}

		// The token text is the exact source span, including the outer brackets or CASE…END.
		newToken.setToken(copyString(sql, newToken.getStartIndex(), newToken.getEndIndex()));
		newToken.setChildren(children);
		res.add(newToken);
	}

	// group bracketed ranges of tokens into nested tokens, one level at a time
	public static List<Token> processTokens(String sql, List<Token> allTokens, int startIndex, int stopIndex) throws SQLException {

		// Walks allTokens from startIndex to stopIndex and returns one level of tokens, with each
		// paired opener and everything up to its closer turned into a single nested token.
		// Example: "a in (1, 2)" comes out as a, IN and one SUBEXPRESSION whose children are 1 ,
		// 2.
		List<Token> res = new ArrayList<>();
		Token nextToken = null;
		for (int i = startIndex; i <= stopIndex; i++) {
			Token current = allTokens.get(i);
			switch (current.getTokenType()) {
			case Token.LEFT_BRACKET:
			case Token.CASE:
			case Token.LEFT_SQUARE:
			case Token.LEFT_BRACE:
				int closeIndex = current.getAnotherNo();
				// anotherNo 0 means the tokenizer paired no closer, so the opener stays a plain
				// token.
				if (closeIndex == 0) {
					// no matching close token
					res.add(current);
				} else {
					int startNo = i + 1;
					int endNo = closeIndex - 1;

					int leftType = current.getTokenType();
					// The closer type follows the opener, so the redundant-bracket test compares
					// like with like.
					int rightType = Token.RIGHT_BRACKET;
					if (leftType == Token.LEFT_SQUARE) {
						rightType = Token.RIGHT_SQUARE;
					}
					if (leftType == Token.LEFT_BRACE) {
						rightType = Token.RIGHT_BRACE;
					}

					// skip redundant nested brackets
					while (isBracketedTokens(allTokens, startNo, endNo, leftType, rightType)) {
						startNo++;
						endNo--;
					}
					// Example: "((a+b))" gives one SUBEXPRESSION that spans both bracket pairs and
					// has the children a, +, b.
					processChildTokens(sql, allTokens, i, closeIndex, startNo, endNo, res);

					// The loop continues after the closer, so the grouped tokens are not visited
					// again at this level.
					i = closeIndex;
				}
				break;
			case Token.COMMA:
			case Token.JOIN:
			case Token.IN:
			case Token.FROM:
			case Token.APPLY:
				res.add(current);
				// A bracket right after one of these keywords is grouped at once, while the
				// keyword itself stays a separate token in front of it.
				nextToken = i < stopIndex ? allTokens.get(i + 1) : null;
				if (nextToken != null && nextToken.getTokenType() == Token.LEFT_BRACKET) {
					int lastNo = nextToken.getAnotherNo();
					int startNo = i + 2;
					int endNo = lastNo - 1;
					while (isBracketedTokens(allTokens, startNo, endNo, Token.LEFT_BRACKET, Token.RIGHT_BRACKET)) {
						startNo++;
						endNo--;
					}
					processChildTokens(sql, allTokens, i + 1, lastNo, startNo, endNo, res);
					i = lastNo;
				}
				break;
			case Token.ARRAY_TOKEN:
			case Token.STRUCT:
			case Token.MAP:
				res.add(current);
				nextToken = i < stopIndex ? allTokens.get(i + 1) : null;
				// A RELATION_LE operator right after ARRAY, STRUCT or MAP was paired with a later
				// RELATION_GT by the tokenizer, so the range between them becomes one DATA_STRUCT
				// token.
				if (nextToken != null && nextToken.getTokenType() == Token.RELATION_OPERATOR) {
					int lastNo = nextToken.getAnotherNo();
					int startNo = i + 2;
					int endNo = lastNo - 1;
					processChildTokens(sql, allTokens, i + 1, lastNo, startNo, endNo, res);
					i = lastNo;
				}
				break;
			case Token.IF:
				closeIndex = current.getAnotherNo();
				// An IF with no matching ENDIF is an ordinary token, or an IF(...) function call
				// when a bracket follows it.
				if (closeIndex == 0) {
					// no matching close token
					res.add(current);
					if (i < stopIndex && allTokens.get(i + 1).getTokenType() == Token.LEFT_BRACKET) {
						current.setTokenType(Token.FUNCTION);
					}
				} else {
					int startNo = i + 1;
					int endNo = closeIndex - 1;
					processChildTokens(sql, allTokens, i, closeIndex, startNo, endNo, res);
					i = closeIndex;
				}
				break;
			default:
				res.add(current);
			}
		}

		return res;
	}

	/**
	 * Joins token texts with single spaces, whatever the spacing in the source was.
	 */
	public static String generateStringFromTokens(List<Token> source) {
		StringBuilder sb = new StringBuilder();
		int count = 0;
		for (Token tt : source) {
			if (count++ > 0) {
				sb.append(' ');
			}
			sb.append(tt.getToken());
		}
		return sb.toString();
	}

	/**
	 * Copies source[startIndex..endIndex] inclusive. endIndex is clamped to the last element, and
	 * a start past the end or a null source gives an empty list.
	 */
	public static List<Token> copyTokens(List<Token> source, int startIndex, int endIndex) {
		List<Token> res = new ArrayList<>();
		int len = source != null ? source.size() - 1 : -1;
		for (int i = startIndex; i <= endIndex && i <= len; i++) {
			res.add(source.get(i));
		}
		return res;
	}

	/**
	 * Copies everything from startIndex to the end.
	 */
	public static List<Token> copyTokens(List<Token> source, int startIndex) {
		return copyTokens(source, startIndex, source != null ? source.size() - 1 : 0);
	}

	public static int indexOf(List<Token> tts, int[] tokenTypes) {
		return indexOf(tts, 0, tokenTypes);
	}

	// return index of the first token whose type is one of tokenTypes
	public static int indexOf(List<Token> tts, int startIndex, int[] tokenTypes) {
		for (int i = startIndex; i < tts.size(); i++) {
			Token t = tts.get(i);
			boolean found = false;
			for (int tt : tokenTypes) {
				if (tt == t.getTokenType()) {
					found = true;
					break;
				}
			}
			if (found) {
				return i;
			}
		}
		return -1;
	}

	public static int indexAllOf(List<Token> tts, int[] tokenTypes) {
		return indexAllOf(tts, 0, tokenTypes);
	}

	// return index of the first run of tokens matching tokenTypes in order
	public static int indexAllOf(List<Token> tts, int startIndex, int[] tokenTypes) {
		int tl = tokenTypes.length;
		int length = tts.size();
		// Example: the types {RETURN, QUERY} in [x, RETURN, QUERY, y] give 1.
		for (int i = startIndex; i < length - tl; i++) {
			boolean found = true;
			for (int j = 0; j < tl; j++) {
				if (tts.get(i + j).getTokenType() != tokenTypes[j]) {
					found = false;
					break;
				}
			}
			if (found) {
				return i;
			}
		}
		return -1;
	}

	// tokens start with tokenTypes
	public static boolean startsAllWith(List<Token> tts, int[] tokenTypes) {
		return startsAllWith(tts, 0, tokenTypes);
	}

	// tokens start with tokenTypes
	public static boolean startsAllWith(List<Token> tts, int startIndex, int[] tokenTypes) {
		// Unlike startsWith, leading comments are not skipped here, so the pattern must start
		// exactly at startIndex.
		if (tts == null || tts.isEmpty()) {
			return false;
		}

		int tl = tokenTypes.length;
		int i = startIndex;
		if (tts.size() < i + tl) {
			return false;
		}
		boolean found = true;
		for (int j = 0; j < tl; j++) {
			if (tts.get(i + j).getTokenType() != tokenTypes[j]) {
				found = false;
				break;
			}
		}
		if (found) {
			return true;
		}

		return false;
	}

	public static int indexOf(List<Token> tts, int tokenType) {
		return indexOf(tts, 0, tokenType);
	}

	public static int indexOf(List<Token> tts, int startIndex, int tokenType) {
		for (int i = startIndex; i < tts.size(); i++) {
			Token t = tts.get(i);
			if (t.getTokenType() == tokenType) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Finds the first token that matches both the type and the sub-type, such as one particular
	 * kind of relation operator.
	 */
	public static int indexOf(List<Token> tts, int startIndex, int tokenType, int subType) {
		for (int i = startIndex; i < tts.size(); i++) {
			Token t = tts.get(i);
			if (t.getTokenType() == tokenType && t.getSubTokenType() == subType) {
				return i;
			}
		}
		return -1;
	}

	// count tokens of type Token.ASK
	public static int countVariableNum(List<Token> tts) {
		// Only ASK tokens at this level are counted; markers inside nested tokens are not.
		int count = 0;
		int idx = indexOf(tts, Token.ASK);
		while (idx != -1) {
			count++;
			idx = indexOf(tts, idx + 1, Token.ASK);
		}
		return count;
	}

	public static int lastIndexOf(List<Token> tts, int tokenType) {
		return lastIndexOf(tts, tts.size() - 1, tokenType);
	}

	/**
	 * Searches backwards from startIndex inclusive, which must be below the list size.
	 */
	public static int lastIndexOf(List<Token> tts, int startIndex, int tokenType) {
		for (int i = startIndex; i >= 0; i--) {
			Token t = tts.get(i);
			if (t.getTokenType() == tokenType) {
				return i;
			}
		}
		return -1;
	}

	public static int lastIndexOf(List<Token> tts, int[] tokenTypes) {
		return lastIndexOf(tts, tts.size() - 1, tokenTypes);
	}

	public static int lastIndexOf(List<Token> tts, int startIndex, int[] tokenTypes) {
		for (int i = startIndex; i >= 0; i--) {
			Token t = tts.get(i);
			int ii = t.getTokenType();
			boolean found = false;
			for (int tt : tokenTypes) {
				if (ii == tt) {
					found = true;
					break;
				}
			}
			if (found) {
				return i;
			}
		}
		return -1;
	}

	// generate QueryCondition list of an expression
	public static List<QueryCondition> findAllExpression(String expression) throws SQLException {
		// Unlike generateConditions, the whole expression becomes one top-level condition, whose
		// children come from splitting at OR and AND. The list is stored on the description, so
		// later calls return the same list object.
		List<QueryCondition> qcs = new ArrayList<>();
		SQLDescription sqldesc = GetFromSQLCache(expression);
		if (sqldesc == null) {
			return qcs;
		}
		// A non-empty list already stored on the description is reused, so conditions are built
		// once per text.
		if (sqldesc.getConditions() != null && !sqldesc.getConditions().isEmpty()) {
			return sqldesc.getConditions();
		}

		List<Token> processed = sqldesc.getProcessedTokens();

		// generate 1 condition for the whole expression
		QueryCondition qc = new QueryCondition();
		qc.setOriginalSQL(expression);
		qc.setIsTopLevel(true);
		// The expression must have at least one token; the first and last tokens give the
		// neighbours of the condition.
		qc.setPrevToken(processed.get(0).getPrevToken());
		qc.setNextToken(processed.get(processed.size() - 1).getNextToken());
		generateOrVariable(qc, expression, processed, true);
		boolean found = false;
		QueryCondition cd = null;
		for (QueryCondition cc1 : qcs) {
			cd = findContainedCondition(cc1, qc);
			if (cd != null) {
				found = true;
				qc.setParent(cd);
				cd.getChildren().add(qc);
				break;
			}
		}
		if (!found) {
			qcs.add(qc);
		}
		sqldesc.setConditions(qcs);

		return qcs;
	}

	// generate QueryCondition list. For expressions, try "findAllExpression"
	public static List<QueryCondition> generateConditions(String sql) throws SQLException {
		return generateConditions(sql, false);
	}

	// generate QueryCondition list, nesting conditions contained in others
	public static List<QueryCondition> generateConditions(String sql, boolean isExpression) throws SQLException {
		// Resets the per-thread condition counter that generateUniqueId reads, so numbering starts
		// at 0 for each text.
		QueryCondition.conditionNum.set(0);
		List<QueryCondition> qcs = new ArrayList<>();
		SQLDescription sqldesc = GetFromSQLCache(sql);
		if (sqldesc == null) {
			return qcs;
		}
		// Only a non-empty stored list is reused; an empty result is stored but rebuilt on the
		// next call.
		if (sqldesc.getConditions() != null && !sqldesc.getConditions().isEmpty()) {
			return sqldesc.getConditions();
		}

		List<Token> tokens = sqldesc.getProcessedTokens();
		CURRENTTOKENS.set(tokens);
		List<List<Token>> result = new ArrayList<>();

		// find all conditions first
		findAllConditions(sql, result, tokens, isExpression);

		// After sorting, each condition contained in an earlier one is attached under the deepest
		// earlier condition that spans it, so the order of result decides the nesting.
		Collections.sort(result, new TokenListCompare());

		for (List<Token> ll : result) {
			QueryCondition qc = new QueryCondition();
			qc.setOriginalSQL(sql);
			qc.setIsTopLevel(true);
			// Each run keeps the tokens around it, so the WHERE or ON before it can be found and
			// removed later.
			qc.setPrevToken(ll.get(0).getPrevToken());
			qc.setNextToken(ll.get(ll.size() - 1).getNextToken());
			// The run is split at OR and AND into child conditions under qc.
			generateOrVariable(qc, sql, ll, isExpression);
			boolean found = false;
			QueryCondition cd = null;
			for (QueryCondition cc1 : qcs) {
				cd = findContainedCondition(cc1, qc);
				if (cd != null) {
					found = true;
					qc.setParent(cd);
					cd.getChildren().add(qc);
					break;
				}
			}
			if (!found) {
				qcs.add(qc);
			}
		}

		// Numbering is done once, after all conditions are nested.
		QueryCondition.calculateNum(qcs);
		sqldesc.setConditions(qcs);
		return qcs;
	}

	// split tokens at tokens of tokenType, dropping them
	public static List<List<Token>> splitByTokenType(List<Token> source, int tokenType) {
		return splitByTokenType(source, 0, tokenType, false);
	}

	// split tokens at tokens of tokenType
	public static List<List<Token>> splitByTokenType(List<Token> source, int tokenType, boolean includeKey) {
		return splitByTokenType(source, 0, tokenType, includeKey);
	}

	// split tokens at tokens of tokenType, from startIndex on
	public static List<List<Token>> splitByTokenType(List<Token> source, int startIndex, int tokenType, boolean includeKey) {
		// Separators are dropped unless includeKey is set, in which case each separator starts the
		// next part; empty parts are skipped. Example: [a , , b] split at COMMA gives [[a],[b]],
		// and with includeKey it gives [[a],[,],[, b]].
		List<List<Token>> res = new ArrayList<>();
		List<Token> tts = new ArrayList<>();

		for (int i = startIndex; i < source.size(); i++) {
			Token tt = source.get(i);
			if (tt.getTokenType() == tokenType) {
				if (tts.size() > 0) {
					res.add(tts);
				}
				tts = new ArrayList<>();
				if (includeKey) {
					tts.add(tt);
				}
			} else {
				tts.add(tt);
			}
		}
		if (tts.size() > 0) {
			res.add(tts);
		}
		return res;
	}

	public static List<List<Token>> splitByTokenType(List<Token> source, int[] tokenTypes) {
		return splitByTokenType(source, tokenTypes, false);
	}

	// split tokens at tokens of any type in tokenTypes
	public static List<List<Token>> splitByTokenType(List<Token> source, int[] tokenTypes, boolean includeKey) {
		List<List<Token>> res = new ArrayList<>();
		List<Token> tts = new ArrayList<>();
		for (Token tt : source) {
			if (isTokenTypeExists(tt.getTokenType(), tokenTypes)) {
				if (tts.size() > 0) {
					res.add(tts);
				}
				tts = new ArrayList<>();

				if (includeKey) {
					tts.add(tt);
				}
			} else {
				tts.add(tt);
			}
		}
		if (tts.size() > 0) {
			res.add(tts);
		}
		return res;
	}

	// is one of types equals currentType
	public static boolean isTokenTypeExists(int currentType, int[] types) {
		if (types == null || types.length == 0) {
			return false;
		}
		for (int i : types) {
			if (currentType == i) {
				return true;
			}
		}
		return false;
	}

	// split tokens at tokens of tokenType; when splitting at AND, the first one after a BETWEEN stays in the part
	public static List<List<Token>> splitByTokenCondition(List<Token> source, int tokenType) {
		// Unlike splitByTokenType, an empty part is kept when two separators meet or the list
		// starts with one. Example with AND: "x between 1 and 2 and y=3" gives [x between 1 and 2]
		// and [y = 3].
		List<List<Token>> res = new ArrayList<>();
		List<Token> tts = new ArrayList<>();
		boolean between = false;
		boolean isAnd = (tokenType == Token.AND);
		for (Token tt : source) {
			if (isAnd && tt.getTokenType() == Token.BETWEEN) {
				between = true;
			}
			if (tt.getTokenType() == tokenType) {
				if (between) {
					tts.add(tt);
					between = false;
				} else {
					res.add(tts);
					tts = new ArrayList<>();
				}
			} else {
				tts.add(tt);
			}
		}
		if (tts.size() > 0) {
			res.add(tts);
		}
		return res;
	}

	/**
	 * Wraps a field list into one FIELDS token whose children are FIELD tokens, one per comma
	 * part, each covering its own source text; an empty list gives null.
	 */
	public static Token positionSelectFields(String sql, List<Token> temp) {
		if (temp.isEmpty()) {
			return null;
		}
		List<List<Token>> fieldTokens = splitByTokenType(temp, Token.COMMA);
		List<Token> fields = new ArrayList<>();
		for (List<Token> ff : fieldTokens) {
			Token ft = new Token();
			ft.setTokenType(Token.FIELD);
			// Each field keeps its exact source span, so its text is available as written.
			int lastIndex = ff.size() - 1;
			ft.setStartIndex(ff.get(0).getStartIndex());
			ft.setEndIndex(ff.get(lastIndex).getEndIndex());
			ft.setToken(sql.substring(ft.getStartIndex(), ft.getEndIndex() + 1));
			ft.setChildren(ff);
			fields.add(ft);
		}
		Token fld = new Token();
		fld.setTokenType(Token.FIELDS);
		int lastIndex = fields.size() - 1;
		fld.setStartIndex(fields.get(0).getStartIndex());
		fld.setEndIndex(fields.get(lastIndex).getEndIndex());
		fld.setToken(sql.substring(fld.getStartIndex(), fld.getEndIndex() + 1));
		fld.setChildren(fields);
		return fld;
	}

	/**
	 * Appends addSpace to source; a null source stays null.
	 */
	public static String getSpaces(String source, String addSpace) {
		if (source == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		sb.append(source);
		sb.append(addSpace);
		return sb.toString();
	}

	/**
	 * Like getSpaces, except that a null source gives a single space.
	 */
	public static String getSpaceOrEmpty(String source, String addSpace) {
		if (source == null) {
			return " ";
		}
		StringBuilder sb = new StringBuilder();
		sb.append(source);
		sb.append(addSpace);
		return sb.toString();
	}

	/**
	 * Concatenates token texts with no separator, so the tokens "a", ".", "b" give "a.b".
	 */
	public static String contactTokens(List<Token> tks) {
		StringBuilder sb = new StringBuilder();
		for (Token t : tks) {
			sb.append(t.getToken());
		}
		return sb.toString();
	}

	// merge a leading "x . y" (FIELD_NAME, DOT, ...) into one FIELD_NAME token, after an optional leading DISTINCT
	public static List<Token> preprocessFieldTokens(List<Token> source) {
		List<Token> res = new ArrayList<>();
		// source must hold at least one token. Only a leading dotted name is merged, and only from
		// exactly three tokens: "DISTINCT t . col rest" gives DISTINCT, "t.col" and rest.
		Token firstToken = source.get(0);
		int len = source.size();
		if (firstToken.getTokenType() == Token.DISTINCT) {
			res.add(firstToken);
			if (len >= 4) {
				Token t1 = source.get(1);
				Token t2 = source.get(2);
				Token t3 = source.get(3);
				if (t1.getTokenType() == Token.FIELD_NAME && t2.getTokenType() == Token.DOT) {
					Token tt = new Token();
					tt.setTokenType(Token.FIELD_NAME);
					tt.setToken(t1.getToken() + t2.getToken() + t3.getToken());
					tt.setStartIndex(t1.getStartIndex());
					tt.setEndIndex(t3.getEndIndex());
					res.add(tt);
					res.addAll(copyTokens(source, 4));
				} else {
					res.addAll(copyTokens(source, 1));
				}
			} else {
				res.addAll(copyTokens(source, 1));
			}
		} else {
			if (len >= 3) {
				Token t1 = source.get(0);
				Token t2 = source.get(1);
				Token t3 = source.get(2);
				if (t1.getTokenType() == Token.FIELD_NAME && t2.getTokenType() == Token.DOT) {
					Token tt = new Token();
					tt.setTokenType(Token.FIELD_NAME);
					tt.setToken(t1.getToken() + t2.getToken() + t3.getToken());
					tt.setStartIndex(t1.getStartIndex());
					tt.setEndIndex(t3.getEndIndex());
					res.add(tt);
					res.addAll(copyTokens(source, 3));
				} else {
					res.addAll(copyTokens(source, 0));
				}
			} else {
				res.addAll(copyTokens(source, 0));
			}
		}
		return res;
	}



  /**
   * Decides whether the last operand of an item ends in a bare label, as in "price total" or
   * "sum(x) total". The last operand is the text after the last operator. A field, literal,
   * subquery, bracket or CASE operand must be two tokens long; a function operand must be three
   * (name, argument bracket, label). A trailing ASC, DESC or ';' is not a label, so "col DESC" in
   * ORDER BY keeps its direction.
   */
  public static boolean hasAsLabel(List<Token> tks) {
    List<List<Token>> ops = splitByTokenTypes(tks, OPERATETOKENS, false);
    // tks must hold at least one token, since an empty list splits into no parts.
    List<Token> tt = ops.get(ops.size() - 1);
    int ty = tt.get(0).getTokenType();
    int len = tt.size();
    int lastType = tks.get(tks.size() - 1).getTokenType();
    // a trailing token is a label unless it is one of these token types
    switch (ty) {
      case Token.FIELD_NAME:
      case Token.STRING:
      case Token.NUMBER:
      case Token.SUBQUERY:
      case Token.SUBEXPRESSION:
      case Token.CASE:
      case Token.TRUE:
      case Token.FALSE:
      case Token.NULL:
        if (len == 2) {
          if (lastType != Token.ASC
              && lastType != Token.DESC
              && lastType != Token.SIMICOLON) {
            return true;
          } else {
            return false;
          }
        }
        break;
      case Token.FUNCTION:
        if (len == 3) {
          if (lastType != Token.ASC
              && lastType != Token.DESC
              && lastType != Token.SIMICOLON) {
            return true;
          } else {
            return false;
          }
        }
        break;
    }
    return false;
  }

  /**
   * Parses a comma list of select items, ORDER BY or GROUP BY keys, or column definitions into
   * SelectField objects. From each item it strips surrounding comments, a TOP (n) or DISTINCT
   * prefix, and an alias written with or without AS. The rest is then classified by its first
   * token and by whether an operator follows, and expressions, functions, CASE, IF and subqueries
   * are parsed into their own structures.
   */
  public static List<SelectField> parseSelectFields(String sql,
                                                    List<Token> temp,
                                                    SqlStatement parent) throws SQLException {

    List<List<Token>> fieldTokens = splitByTokenType(temp, Token.COMMA);
    List<SelectField> res = new ArrayList<SelectField>();
    SelectField prevField = null;
    int idx = 0;
    for (List<Token> ff : fieldTokens) {
      SelectField sf = new SelectField();
      // A comment that starts an item belongs after the previous item, as in "a, -- note\n b";
      // only the first item keeps such a comment as its own prefix comment.
      if (startsWith(ff, Token.COMMENT)) {
        if (prevField != null) {
          prevField.setComment(ff.get(0));
        } else {
          sf.setPrevComment(ff.get(0));
        }
        // The comment is removed before the item is parsed.
        ff = copyTokens(ff, 1);
      }
      // A trailing comment stays with its own item.
      if (endsWith(ff, Token.COMMENT)) {
        sf.setComment(ff.get(ff.size() - 1));
        ff = copyTokens(ff, 0, ff.size() - 2);
      }
      // A part that held only comments is skipped and not returned.
      if (ff.size() == 0) {
        continue;
      }
      prevField = sf;
      // The item's source text is kept as written.
      sf.setOriginalField(copyString(sql,
                                     ff.get(0).getStartIndex(),
                                     ff.get(ff.size() - 1).getEndIndex()
                                     ));
      List<Token> ftks = preprocessFieldTokens(ff);
      Token firstToken = ftks.get(0);
      //top (n) col: TOP (n) is kept as the distinct tokens
      if (firstToken.getTokenType() == Token.TOP) {
        // TOP and its bracketed count are the first two tokens, so the field itself starts at
        // index 2.
        firstToken = ftks.get(2);
        sf.setHasDistinct(true);
        sf.setDistinctTokens(copyTokens(ftks, 0, 1));
        ftks = copyTokens(ftks, 2);
      }
      //select distinct col1, col2 from ...
      if (firstToken.getTokenType() == Token.DISTINCT) {
        firstToken = ftks.get(1);
        sf.setHasDistinct(true);
        sf.setDistinctTokens(copyTokens(ftks, 0, 0));
        ftks = copyTokens(ftks, 1);
      }
      int len = ftks.size();
      // AS only counts from index 1 on and with at least three tokens, so "a AS b" qualifies;
      // everything after AS becomes the label, which is printed with AS.
      if (len >= 3 && (idx = indexOf(ftks, Token.AS)) > 0) {
        sf.setHasAsToken(true);
        sf.setHasAs(true);
        sf.setAsToken(copyTokens(ftks, idx + 1));
        sf.setLabelName(SelectStatement.concatTokenNames(sf.getAsToken()));
        ftks = copyTokens(ftks, 0, idx - 1);
      } else if (len > 1 && hasAsLabel(ftks)) {
        List<Token> lastToken = copyTokens(ftks, len - 1);
        sf.setHasAs(true);
        sf.setNeedToPrintAs(false);
        sf.setAsToken(lastToken);
        sf.setLabelName(SelectStatement.concatTokenNames(sf.getAsToken()));
        ftks = copyTokens(ftks, 0, len - 2);
      }
      firstToken = ftks.get(0);
      sf.setTokens(ftks);
      // idx tells whether the item holds an operator. With none, a leading CASE, IF, function,
      // field or subquery is the whole item; otherwise the item is parsed as an expression.
      idx = indexOf(ftks, OPERATETOKENS);
      switch (firstToken.getTokenType()) {
        case Token.CASE:
          if (idx == -1) {
            sf.setFieldType(SelectField.FIELD_CASE);
            sf.setCaseStatement(parseCaseStatement(sql, firstToken, parent));
            if (ftks.size() > 1) {
              sf.setOtherTokens(copyTokens(ftks, 1));
            }
          } else {
            sf.setFieldType(SelectField.FIELD_SUBEXPRESSION);
            sf.setExpression(parseNormalExpression(sql,
                                                   null, ftks, parent, 0));
          }
          break;
        case Token.IFELSESTMT:
          if (idx == -1) {
            sf.setFieldType(SelectField.FIELD_IF);
            sf.setIfstmt(parseIfStatement(sql, firstToken, parent));
            if (ftks.size() > 1) {
              sf.setOtherTokens(copyTokens(ftks, 1));
            }
          } else {
            sf.setFieldType(SelectField.FIELD_SUBEXPRESSION);
            sf.setExpression(parseNormalExpression(sql,
                                                   null, ftks, parent, 0));
          }
          break;
        case Token.FUNCTION:
          if (idx == -1) {
            sf.setFieldType(SelectField.FIELD_FUNCTION);
            sf.setFunctionExpression(parseFunction(sql, ftks, parent, 0));
          } else {
            sf.setFieldType(SelectField.FIELD_SUBEXPRESSION);
            sf.setExpression(parseNormalExpression(sql,
                                                   null, ftks, parent, 0));

          }
          break;
        case Token.FIELD_NAME:
          // A single field name is a plain column; a field followed by other tokens but no
          // operator is kept as raw tokens.
          if (ftks.size() == 1) {
            sf.setFieldType(SelectField.FIELD_NORMAL);
          } else if (idx == -1) {
            sf.setFieldType(SelectField.FIELD_OTHER);
          } else {
            sf.setFieldType(SelectField.FIELD_EXPRESSION);
            sf.setExpression(parseNormalExpression(sql,
                                                   null, ftks, parent, 0));
          }
          break;
        case Token.SUBQUERY:
          if (idx == -1) {
            sf.setFieldType(SelectField.FIELD_SUBQUERY);
            List<Token> ll = new ArrayList<Token>();
            ll.add(firstToken);
            // The subquery is parsed as a child statement of parent.
            sf.setStatement(positionSelectStatement(sql, ll, parent));
            if (ftks.size() > 1) {
              sf.setOtherTokens(copyTokens(ftks, 1));
            }
          } else {
            sf.setFieldType(SelectField.FIELD_SUBEXPRESSION);
            sf.setExpression(parseNormalExpression(sql,
                                                   null, ftks, parent, 0));
          }
          break;
        case Token.SUBEXPRESSION:
          if (idx == -1) {
            sf.setFieldType(SelectField.FIELD_SUBEXPRESSION);
            // A lone bracket is parsed through its single token, so the bracket is recorded on the
            // expression.
            sf.setExpression(parseNormalExpression(sql,
                                                   null, ftks.get(0), parent, 0));
            if (ftks.size() > 1) {
              sf.setOtherTokens(copyTokens(ftks, 1));
            }
          } else {
            sf.setFieldType(SelectField.FIELD_SUBEXPRESSION);
            sf.setExpression(parseNormalExpression(sql,
                                                   null, ftks, parent, 0));
          }
          break;
        default:
          // An item that starts with "*" stays raw even when operator tokens follow it.
          if (idx == -1
              || ftks.get(0).getToken().equals("*")) {
            sf.setFieldType(SelectField.FIELD_OTHER);
          } else {
            sf.setFieldType(SelectField.FIELD_EXPRESSION);
            sf.setExpression(parseNormalExpression(sql,
                                                   null, ftks, parent, 0));
          }
          break;
      }
      res.add(sf);

    }

    return res;
  }

  /**
   * True when every type in tts appears at least once among tks, in any order; an empty tts gives
   * true.
   */
  public static boolean containsAll(List<Token> tks, int tts[]) {
    boolean btts[] = new boolean[tts.length];
    for (int i = 0; i < tts.length; i++) {
      btts[i] = false;
    }
    for (int i = 0; i < tks.size(); i++) {
      int tkt = tks.get(i).getTokenType();
      for (int j = 0; j < tts.length; j++) {
        if (tkt == tts[j]) {
          btts[j] = true;
        }
      }
    }
    for (int i = 0; i < tts.length; i++) {
      if (!btts[i]) {
        return false;
      }
    }
    return true;
  }

  /**
   * Builds a CaseStatement from a CASE token whose children run from CASE to END. Tokens between
   * CASE and the first WHEN form the subject of a simple CASE. Each WHEN part then yields a
   * condition and a THEN result, and the part that holds ELSE also yields the ELSE value.
   */
  public static CaseStatement parseCaseStatement(String sql,
                                                 Token token,
                                                 SqlStatement parent) throws
      SQLException {
    List<Token> tokens = token.getChildren();
    if (tokens == null || tokens.isEmpty()) {
      throw new SQLException(
          "There are errors with CASE statement, may be lost END.");
    }
    Token firstToken = tokens.get(0);
    Token lastToken = tokens.get(tokens.size() - 1);
    CaseStatement res = new CaseStatement();
    res.setCaseToken(firstToken);
    res.setEndToken(lastToken);
    res.setTokens(tokens);
    res.setStatement(parent);
    int whenTokenIdx = indexOf(tokens, Token.WHEN);
    // whenTokenIdx > 1 means something sits between CASE and WHEN, as in "CASE status WHEN 1 THEN
    // …".
    if (whenTokenIdx > 1) {
      res.setFieldName(parseNormalExpression(sql,
                                             null,
                                             copyTokens(tokens,
                                                        1, whenTokenIdx - 1),
                                             parent, 0));
    }
    // The copy stops before the final END token.
    List<Token> whenstmts = copyTokens(tokens, whenTokenIdx , tokens.size() - 2);
    List<List<Token>> whenTokens = splitByTokenType(whenstmts,
        Token.WHEN, true);
    List<WhenStatement> wss = new ArrayList<WhenStatement>();
    for (List<Token> tt : whenTokens) {
      WhenStatement sstmt = new WhenStatement();
      sstmt.setTokens(tt);
      sstmt.setStatement(parent);
      whenTokenIdx = indexOf(tt, Token.WHEN);
      int thenTokenIdx = indexOf(tt, Token.THEN);
      int elseTokenIdx = indexOf(tt, Token.ELSE);
      sstmt.setThenToken(tt.get(thenTokenIdx));
      // ELSE is searched within each part, so it is found only in the part that contains it.
      List<Token> conditions = copyTokens(tt, whenTokenIdx + 1, thenTokenIdx - 1);
      QueryCondition cd = new QueryCondition();
      cd.setStatement(parent);
      cd.setOriginalSQL(sql);
      cd.setIsTopLevel(true);
      // Each WHEN condition is split at OR and AND like a WHERE clause.
      generateOrVariable(cd, sql, conditions);
      sstmt.setWhencondition(cd);
      sstmt.setWhenToken(tt.get(whenTokenIdx));
      NormalExpression ne = new NormalExpression();
      if (elseTokenIdx == -1) {
        // Without ELSE, the THEN result runs to the end of the part.
        List<Token> thenTokens = copyTokens(tt, thenTokenIdx + 1);
        ne = parseNormalExpression(sql, null, thenTokens, parent, 0);
        sstmt.setThenResult(ne);
      } else {
        sstmt.setElseToken(tt.get(elseTokenIdx));
        List<Token> thenTokens = copyTokens(tt, thenTokenIdx + 1,
                                            elseTokenIdx - 1);
        ne = parseNormalExpression(sql, null, thenTokens, parent, 0);
        sstmt.setThenResult(ne);
        thenTokens = copyTokens(tt, elseTokenIdx + 1);
        ne =
            parseNormalExpression(sql,
                                  null, thenTokens, parent, 0);
        sstmt.setElseValue(ne);
      }
      wss.add(sstmt);
    }

    res.setWhens(wss);
    return res;
  }

  /**
   * Builds an IfStatement from an IF block whose children run from IF to its closer. The tokens
   * before THEN are the condition, the tokens after THEN up to ELSE or the closer are the THEN
   * expression, and the tokens after ELSE are the ELSE expression.
   */
  public static IfStatement parseIfStatement(String sql,
                                             Token token,
                                             SqlStatement parent) throws
      SQLException {
    List<Token> tokens = token.getChildren();
    if (tokens == null || tokens.isEmpty()) {
      throw new SQLException(
          "There are errors with CASE statement, may be lost END.");
    }
    IfStatement res = new IfStatement();
    res.setStatement(parent);
    int thenTokenIdx = indexOf(tokens, Token.THEN);
    int elseTokenIdx = indexOf(tokens, Token.ELSE);
    // IF sits at index 0, so the condition starts at index 1.
    List<Token> conditionTokens = copyTokens(tokens, 1, thenTokenIdx - 1);
    List<Token> thenTokens =
        elseTokenIdx == -1 ?
        copyTokens(tokens, thenTokenIdx + 1, tokens.size() - 2) :
        copyTokens(tokens, thenTokenIdx + 1, elseTokenIdx - 1);
    QueryCondition cd = new QueryCondition();
    cd.setStatement(parent);
    cd.setOriginalSQL(sql);
    cd.setIsTopLevel(true);
    generateOrVariable(cd, sql, conditionTokens);
    res.setIfcondition(cd);
    res.setThenExpression(parseNormalExpression(sql,
                                                null, thenTokens, parent, 0));
    if (elseTokenIdx != -1) {
      List<Token> elseTokens = copyTokens(tokens,
                                          elseTokenIdx + 1, tokens.size() - 2);
      res.setElseExpression(parseNormalExpression(sql,
                                                  null, elseTokens,
                                                  parent, 0));
    }

    return res;
  }

  /**
   * True for any type listed in OPERATETOKENS.
   */
  public static boolean isOperateToken(Token t) {
    int tt = t.getTokenType();
    for (int ii : OPERATETOKENS) {
      if (tt == ii) {
        return true;
      }
    }
    return false;
  }

  /**
   * Links current under parentExpression as its last operand; a null parent leaves current
   * detached, which is how top-level expressions are returned.
   */
  public static void addToParent(NormalExpression parentExpression,
                                 NormalExpression current) {
    if (parentExpression == null) {
      return;
    } else {
      parentExpression.getOperateNumbers().add(current);
      current.setParent(parentExpression);
    }

  }

  /**
   * Parses tokens into a NormalExpression tree. The list is first cut before every operator token,
   * and each operator stays at the head of the part it precedes, so "a + f(x) * ?" becomes [a], [+
   * f (x)], [* ?]. A single part is one operand, handled by its shape. Several parts become
   * operands of one expression, each carrying its operator. Every marker takes the next number
   * from QueryCondition.variableNo and a slot in QueryCondition.variableNames, so callers must set
   * both first.
   */
  public static NormalExpression parseNormalExpression(String sql,
                                                       NormalExpression
                                                       parentExpression,
                                                       List<Token> tokens,
                                                       SqlStatement stmt,
                                                       int level) throws
      SQLException {

    List<List<Token>> ops = splitByTokenTypes(tokens, OPERATETOKENS, true);
    NormalExpression res = new NormalExpression();
    if (ops.size() == 1) {
      List<Token> oos = ops.get(0);
      Token firstToken = oos.get(0);
      if (oos.size() == 1) {
        // A one-token part goes to the single-token parser.
        return parseNormalExpression(sql, parentExpression, oos.get(0),
                                     stmt, ++level);
      } else if (firstToken.getTokenType() == Token.FUNCTION) {
        // An AS or "::" inside a function part moves the rest into the alias, so "count(x) AS n"
        // keeps n apart from the call.
        int idx = indexOf(oos, ASTOKENS);
        if (idx >= 0) {
          res.setAsToken(oos.get(idx));
          res.setAliasToken(copyTokens(oos, idx + 1));
          oos = copyTokens(oos, 0, idx - 1);
        }
        OperateNumber op = new OperateNumber();
        op.setStatement(stmt);
        op.setOperateType(OperateNumber.OPERATE_FUNCTION);
        ++level;
        op.setFunction(parseFunction(sql, oos, stmt, level));
        res.setPrimitiveOperate(op);
        addToParent(parentExpression, res);
        return res;
      } else if (firstToken.getTokenType() == Token.ASK) {
        OperateNumber op = new OperateNumber();
        op.setStatement(stmt);
        op.setOperateType(OperateNumber.OPERATE_VARIABLE);
        op.setTokens(oos);
        // Markers are numbered in the order the parser reaches them. A slot that already exists
        // for the number, as when a tree is rebuilt with the same list, is replaced rather than
        // appended.
        int current = QueryCondition.variableNo.get();
        //variable
        op.setVariableNum(current);
        QueryCondition.variableNo.set(current + 1);
        VariableName vn = new VariableName();
        List<VariableName> vns = QueryCondition.variableNames.get();
        if (vns.size() <= op.getVariableNum()) {
          vns.add(vn);
        } else {
          vns.set(op.getVariableNum(), vn);
        }
        // A marker followed by a name, as in ":id", records id as the variable name; a lone marker
        // is positional and switches the statement to Java style.
        if (oos.size() > 1) {
          op.setVariableName(oos.get(1).getToken());
          vn.setVariableName(op.getVariableName());
        } else {
          //JAVA style variable @?
          op.setVariableName("?");
          op.setJavaVariable(true);
          ISJAVASTYLEVARIABLE.set(true);
        }
        res.setPrimitiveOperate(op);
        addToParent(parentExpression, res);
        return res;
      } else {
        // An alias splits the run: the part before it is parsed as a child of res, and the alias
        // is kept on res.
        int idx = indexOf(oos, ASTOKENS);
        if (idx >= 0) {
          parseNormalExpression(sql, res,
                                copyTokens(oos, 0, idx - 1), stmt, ++level);
          res.setAsToken(oos.get(idx));
          res.setAliasToken(copyTokens(oos, idx + 1));
          addToParent(parentExpression, res);

        } else {
          // No operator but a compound token present: each token becomes its own operand, and a
          // function name is taken together with its argument bracket, which the i++ then skips.
          int fidx = indexOf(oos, EXPRESSIONTOKENS);
          if (fidx >= 0) {
            for (int i = 0; i < oos.size(); i++) {
              Token oot = oos.get(i);
              switch (oot.getTokenType()) {
                case Token.FUNCTION: {
                  List<Token> ftokens = copyTokens(oos, i, i + 1);
                  parseNormalExpression(sql, res, ftokens, stmt, level++);
                  i++;
                  break;
                }
                default:
                  parseNormalExpression(sql, res, oot, stmt, level++);
                  break;
              }

            }
          } else {
            // With nothing compound, the whole run is kept as one raw operand.
            OperateNumber op = new OperateNumber();
            op.setOperateType(OperateNumber.OPERATE_OTHER);
            op.setTokens(oos);
            op.setStatement(stmt);
            res.setPrimitiveOperate(op);
          }
          addToParent(parentExpression, res);
        }

      }

      return res;
    }

    // Several parts: each becomes an operand of res in order, and a part opened by an operator
    // records that operator on its operand, so "a + b * c" is kept left to right.
    for (List<Token> tt : ops) {
      // A one-token part is parsed through the token parser, which attaches it to res.
      if (tt.size() == 1) {
        parseNormalExpression(sql, res, tt.get(0), stmt, ++level);
      } else {
        Token first = tt.get(0);
        if (isOperateToken(first)) {
          // An operator with a single operand token records the operator on that operand.
          if (tt.size() == 2) {
            NormalExpression ne = parseNormalExpression(sql, res, tt.get(1),
                stmt,
                ++level);
            ne.setOperator(first);
          } else if (tt.get(1).getTokenType() == Token.FUNCTION) {
            // An operator followed by a function call with more tokens, as in "+ sum(x) AS s",
            // splits off the alias before the call is parsed.
            List<Token> tt0 = copyTokens(tt, 1);
            NormalExpression ne = new NormalExpression();
            int idx = indexOf(tt0, ASTOKENS);
            if (idx >= 0) {
              ne.setAsToken(tt0.get(idx));
              ne.setAliasToken(copyTokens(tt0, idx + 1));
              tt0 = copyTokens(tt0, 0, idx - 1);
            }
            OperateNumber op = new OperateNumber();
            op.setOperateType(OperateNumber.OPERATE_FUNCTION);
            ++level;
            op.setFunction(parseFunction(sql, tt0, stmt, level));
            ne.setPrimitiveOperate(op);
            op.setStatement(stmt);
            ne.setOperator(first);
            res.getOperateNumbers().add(ne);
            ne.setParent(res);
          } else if (tt.get(1).getTokenType() == Token.ASK) {
            // An operator followed by a marker, as in "= ?" or "= :id", creates a numbered
            // variable operand.
            NormalExpression ne = new NormalExpression();
            OperateNumber op = new OperateNumber();
            op.setStatement(stmt);
            op.setOperateType(OperateNumber.OPERATE_VARIABLE);
            List<Token> optokens = copyTokens(tt, 1);
            op.setTokens(optokens);
            int current = QueryCondition.variableNo.get();
            //variable
            op.setVariableNum(current);
            QueryCondition.variableNo.set(current + 1);
            VariableName vn = new VariableName();
            List<VariableName> vns = QueryCondition.variableNames.get();
            if (vns.size() <= op.getVariableNum()) {
              vns.add(vn);
            } else {
              vns.set(op.getVariableNum(), vn);
            }
            if (optokens.size() > 1) {
              op.setVariableName(optokens.get(1).getToken());
              vn.setVariableName(op.getVariableName());
            } else {
              //JAVA style variable @?
              op.setVariableName("?");
              op.setJavaVariable(true);
              ISJAVASTYLEVARIABLE.set(true);
            }
            ne.setOperator(first);
            ne.setPrimitiveOperate(op);
            res.getOperateNumbers().add(ne);
          } else {
            // Any other operand after an operator keeps its alias, if it has one, and is otherwise
            // kept as raw tokens.
            NormalExpression ne = new NormalExpression();
            int idx = indexOf(tt, ASTOKENS);
            if (idx >= 0) {
              parseNormalExpression(sql, ne,
                                    copyTokens(tt, 1, idx - 1), stmt, ++level);
              ne.setAsToken(tt.get(idx));
              ne.setAliasToken(copyTokens(tt, idx + 1));
              ne.setOperator(first);
            } else {
              OperateNumber op = new OperateNumber();
              op.setOperateType(OperateNumber.OPERATE_OTHER);
              op.setTokens(copyTokens(tt, 1));
              ne.setPrimitiveOperate(op);
              op.setStatement(stmt);
              ne.setOperator(first);
            }

            res.getOperateNumbers().add(ne);
            ne.setParent(res);
          }
        } else {
          // A part with no leading operator is the first operand. A function followed by more
          // tokens is parsed again as a whole run; a bare call with its bracket becomes a function
          // operand.
          if (first.getTokenType() == Token.FUNCTION) {
            if (tt.size() > 2) {
              level++;
              parseNormalExpression(sql, res, tt, stmt,
                                    level);
            } else {
              List<Token> tt0 = copyTokens(tt, 0);
              NormalExpression ne = new NormalExpression();
              int idx = indexOf(tt0, ASTOKENS);
              if (idx >= 0) {
                ne.setAsToken(tt0.get(idx));
                ne.setAliasToken(copyTokens(tt0, idx + 1));
                tt0 = copyTokens(tt0, 0, idx - 1);
              }
              OperateNumber op = new OperateNumber();
              op.setOperateType(OperateNumber.OPERATE_FUNCTION);
              ++level;
              op.setFunction(parseFunction(sql, tt0, stmt, level));
              ne.setPrimitiveOperate(op);
              op.setStatement(stmt);
              res.getOperateNumbers().add(ne);
              ne.setParent(res);
            }
          } else if (first.getTokenType() == Token.ASK) {
            // A marker that starts the expression, as in "? = a", is numbered the same way.
            NormalExpression ne = new NormalExpression();
            OperateNumber op = new OperateNumber();
            op.setStatement(stmt);
            op.setOperateType(OperateNumber.OPERATE_VARIABLE);
            List<Token> optokens = tt;
            op.setTokens(optokens);
            int current = QueryCondition.variableNo.get();
            //variable
            op.setVariableNum(current);
            QueryCondition.variableNo.set(current + 1);
            VariableName vn = new VariableName();
            List<VariableName> vns = QueryCondition.variableNames.get();
            if (vns.size() <= op.getVariableNum()) {
              vns.add(vn);
            } else {
              vns.set(op.getVariableNum(), vn);
            }
            if (optokens.size() > 1) {
              op.setVariableName(optokens.get(1).getToken());
              vn.setVariableName(op.getVariableName());
            } else {
              //JAVA style variable @?
              op.setVariableName("?");
              op.setJavaVariable(true);
              ISJAVASTYLEVARIABLE.set(true);
            }
            ne.setPrimitiveOperate(op);
            res.getOperateNumbers().add(ne);
            ne.setParent(res);
          } else {
            NormalExpression ne = new NormalExpression();
            int idx = indexOf(tt, ASTOKENS);
            if (idx >= 0) {
              parseNormalExpression(sql, ne,
                                    copyTokens(tt, 0, idx - 1), stmt, ++level);
              ne.setAsToken(tt.get(idx));
              ne.setAliasToken(copyTokens(tt, idx + 1));
            } else {
              int fidx = indexOf(tt, EXPRESSIONTOKENS);
              if (fidx >= 0) {
                for (int i = 0; i < tt.size(); i++) {
                  Token oot = tt.get(i);
                  switch (oot.getTokenType()) {
                    case Token.FUNCTION: {
                      List<Token> ftokens = copyTokens(tt, i, i + 1);
                      parseNormalExpression(sql, ne, ftokens, stmt, level++);
                      i++;
                      break;
                    }
                    default:
                      parseNormalExpression(sql, ne, oot, stmt, level++);
                      break;
                  }

                }
              } else {
                OperateNumber op = new OperateNumber();
                op.setOperateType(OperateNumber.OPERATE_OTHER);
                op.setTokens(tt);
                op.setStatement(stmt);
                ne.setPrimitiveOperate(op);
              }

            }

            res.getOperateNumbers().add(ne);
            ne.setParent(res);
          }

        }

      }
    }
    // The finished expression is linked under the caller's expression when one was given.
    addToParent(parentExpression, res);
    return res;
  }



    /**
     * Builds a FunctionExpression from a function name token followed by its argument token. For
     * if, count_if and iif the first argument is parsed as a condition and the others as
     * expressions. A subquery argument becomes one select operand. Otherwise the arguments are
     * split at commas, and tokens after the argument bracket are kept as other tokens.
     */
    public static FunctionExpression parseFunction(String sql, List<Token> tokens, SqlStatement stmt, int level)
            throws SQLException {
        FunctionExpression res = new FunctionExpression();
        res.setFunctionLevel(level);
        // tokens[0] is the name and tokens[1] is the argument token.
        res.setFunctionName(tokens.get(0).getToken());

        String functionName = res.getFunctionName();
        // The name is matched ignoring case, so IF(…) and If(…) take the same path.
        if (functionName.equalsIgnoreCase("if") || functionName.equalsIgnoreCase("count_if") || functionName.equalsIgnoreCase("iif")) {
            // the first parameter is a condition, the others are plain expressions
            List<Token> paramTokens = tokens.get(1).getChildren();
            List<List<Token>> params = splitByTokenType(paramTokens, Token.COMMA);

            QueryCondition cd = new QueryCondition();
            cd.setStatement(stmt);
            cd.setOriginalSQL(sql);
            cd.setIsTopLevel(true);
            // The condition argument is split at OR and AND like a WHERE clause.
            generateOrVariable(cd, sql, params.get(0));

            OperateNumber op = new OperateNumber();
            op.setOperateType(OperateNumber.OPERATE_CONDITION);
            op.setCondition(cd);
            NormalExpression ne = new NormalExpression();
            ne.setPrimitiveOperate(op);

            res.getParameters().add(ne);
            // Each later argument is parsed at a level number one higher than the one before.
            for (int ii = 1; ii < params.size(); ii++) {
                List<Token> tt = params.get(ii);
                level++;
                ne = parseNormalExpression(sql, null, tt, stmt, level);
                res.getParameters().add(ne);
            }
        } else if (tokens.get(1).getTokenType() == Token.SUBQUERY) {
            // A subquery argument, as in f(select …), is parsed as one select operand.
            NormalExpression ne = parseNormalExpression(sql, null, tokens.get(1), stmt, ++level);
            res.getParameters().add(ne);
        } else {
            List<Token> paramTokens = tokens.get(1).getChildren();

            int idx = indexOf(paramTokens, Token.ARRAY_TOKEN);
            Token nt = null;
            // Commas inside such type arguments are not argument separators, so the list is not
            // split at them.
            if (idx >= 0 && idx < paramTokens.size() - 1 && (nt = paramTokens.get(idx + 1)).getTokenType() == Token.RELATION_OPERATOR
                    && nt.getSubTokenType() == Token.RELATION_LE) {
                // everything from the key token on is kept as a single raw token
                List<Token> newParams = copyTokens(paramTokens, 0, idx - 1);

                nt = new Token();
                nt.setToken(copyString(sql, paramTokens.get(idx).getStartIndex(),
                        paramTokens.get(paramTokens.size() - 1).getEndIndex()));
                nt.setTokenType(Token.ARRAY);

                nt.setStartIndex(paramTokens.get(idx).getStartIndex());
                nt.setEndIndex(paramTokens.get(paramTokens.size() - 1).getEndIndex());

                newParams.add(nt);

                NormalExpression ne = null;
                level++;
                ne = parseNormalExpression(sql, null, newParams, stmt, level);
                res.getParameters().add(ne);
            } else {
                List<List<Token>> params = splitByTokenType(paramTokens, Token.COMMA);

                NormalExpression ne = null;
                for (List<Token> tt : params) {
                    level++;
                    ne = parseNormalExpression(sql, null, tt, stmt, level);
                    res.getParameters().add(ne);
                }
            }
        }

        // Tokens after the argument bracket are kept as written.
        if (tokens.size() > 2) {
            res.setOtherTokens(copyTokens(tokens, 2));
        }

        return res;
    }

    /**
     * Parses a single token into an expression node by type: a field name split into alias and
     * field at the first dot, a literal, a positional marker, a subquery, a bracket parsed through
     * its children, a CASE or IF block, or any other token kept raw. A FUNCTION token alone gives
     * a node with no operand, since a call also needs its argument token. The node is attached to
     * parentExpression when one is given.
     */
    public static NormalExpression parseNormalExpression(String sql, NormalExpression parentExpression, Token token, SqlStatement stmt, int level)
            throws SQLException {
        NormalExpression res = new NormalExpression();

        List<Token> tokens = new ArrayList<>();
        tokens.add(token);
        res.setTokens(tokens);

        OperateNumber op = null;

        switch (token.getTokenType()) {
            case Token.FIELD_NAME: {
                op = new OperateNumber();
                op.setTokens(tokens);
                op.setStatement(stmt);

                // Example: "o.amount" gives alias "o" and field "amount"; "db.o.amount" gives
                // alias "db" and field "o.amount", since the first dot splits.
                int idx = token.getToken().indexOf('.');
                if (idx == -1) {
                    op.setFieldName(token.getToken());
                } else {
                    op.setFieldName(copyString(token.getToken(), idx + 1));
                    op.setAlias(copyString(token.getToken(), 0, idx - 1));
                }
                op.setOperateType(OperateNumber.OPERATE_FIELD);

                res.setPrimitiveOperate(op);
                break;
            }
            case Token.STRING:
            case Token.NUMBER:
            case Token.TRUE:
            case Token.FALSE:
            case Token.NULL: {
                op = new OperateNumber();
                op.setTokens(tokens);
                op.setStatement(stmt);
                op.setOperateType(OperateNumber.OPERATE_CONST);

                res.setPrimitiveOperate(op);
                break;
            }
            case Token.ASK: {
                op = new OperateNumber();
                op.setTokens(tokens);
                op.setStatement(stmt);

                // Takes the next marker number from the thread-local counter.
                int current = QueryCondition.variableNo.get();
                op.setVariableNum(current);
                QueryCondition.variableNo.set(current + 1);

                op.setVariableName("?");
                op.setJavaVariable(true);
                ISJAVASTYLEVARIABLE.set(true);

                op.setOperateType(OperateNumber.OPERATE_VARIABLE);

                res.setPrimitiveOperate(op);
                break;
            }
            case Token.SUBQUERY: {
                // The token came from a bracket, so the expression is marked as bracketed.
                res.setHasBracket(true);
                op = new OperateNumber();
                op.setTokens(tokens);
                op.setStatement(stmt);

                op.setOperateType(OperateNumber.OPERATE_SELECT);

                // The subquery's children are parsed as a statement nested under stmt.
                op.setSelectStatements(positionSelectStatement(sql, token.getChildren(), stmt));
                res.setPrimitiveOperate(op);
                break;
            }
            case Token.SUBEXPRESSION: {
                res.setHasBracket(true);
                parseNormalExpression(sql, res, token.getChildren(), stmt, ++level);
                break;
            }
            case Token.CASE: {
                CaseStatement caseStmt = parseCaseStatement(sql, token, stmt);

                op = new OperateNumber();
                op.setTokens(tokens);
                op.setStatement(stmt);
                op.setOperateType(OperateNumber.OPERATE_CASE);
                op.setCaseStatement(caseStmt);

                res.setPrimitiveOperate(op);
                break;
            }
            case Token.IFELSESTMT: {
                IfStatement ifStmt = parseIfStatement(sql, token, stmt);

                op = new OperateNumber();
                op.setTokens(tokens);
                op.setStatement(stmt);
                op.setOperateType(OperateNumber.OPERATE_IF);
                op.setIfStatement(ifStmt);

                res.setPrimitiveOperate(op);
                break;
            }
            case Token.FUNCTION: {
                break;
            }
            default: {
                op = new OperateNumber();
                op.setTokens(tokens);
                op.setStatement(stmt);
                op.setOperateType(OperateNumber.OPERATE_OTHER);

                res.setPrimitiveOperate(op);
                break;
            }
        }

        if (parentExpression != null) {
            parentExpression.getOperateNumbers().add(res);
            res.setParent(parentExpression);
        }

        return res;
    }

    /**
     * Finds the query inside a table source. A SUBQUERY is returned as is; brackets holding one
     * child are unwrapped; a bracket that holds a union or starts with a subquery is returned.
     * Anything else gives null.
     */
    public static Token findSubselect(Token tt) {
        if (tt.getTokenType() == Token.SUBQUERY) {
            return tt;
        }

        // unwrap brackets that hold a single child
        while (tt.getTokenType() == Token.SUBEXPRESSION && tt.getChildren() != null && tt.getChildren().size() == 1) {
            tt = tt.getChildren().get(0);
        }

        // A set keyword after the first child means a bracket of combined queries, such as
        // "((select a) union (select b))".
        int idx = indexOf(tt.getChildren(), Token.UNION);
        if (idx > 0) {
            return tt;
        }

        if (tt.getChildren() != null && tt.getChildren().size() > 0
                && tt.getChildren().get(0).getTokenType() == Token.SUBQUERY) {
            return tt;
        }

        return null;
    }

    /**
     * Words that can come before JOIN; after the split at JOIN they end the preceding table part,
     * as LEFT does in "a LEFT JOIN b".
     */
    public static boolean isPreJoinName(int t) {
        return t == Token.LEFT || t == Token.INNER || t == Token.RIGHT || t == Token.CROSS
                || t == Token.OUTER || t == Token.FULL || t == Token.SELF;
    }

    /**
     * Words that can come before OUTER, forming a two-word join type such as LEFT OUTER.
     */
    public static boolean isPrepreJoinName(int t) {
        return t == Token.LEFT || t == Token.RIGHT || t == Token.FULL;
    }

    /**
     * Parses a bracketed table source. A bracket holding joins and not starting with SELECT or
     * WITH is a nested table list (type 2); anything else is a subquery (type 1).
     */
    public static void parseSubStatement(String sql, SelectTable st, Token tableToken, SqlStatement parent)
            throws SQLException {
        List<Token> tokens = tableToken.getChildren();

        int jidx = indexOf(tokens, new int[]{Token.JOIN, Token.APPLY});
        if (jidx != -1 && !startsWith(tokens, new int[]{Token.SELECT, Token.WITH})) {
            st.setTableType(2);
            st.setChildTables(positionSelectTables(sql, tableToken.getChildren(), parent));
        } else {
            st.setTableType(1);
            st.setSubselect(positionSelectStatement(sql, tableToken.getChildren(), parent));
        }
    }

    /**
     * Splits a FROM list into SelectTable entries. With a JOIN or APPLY after the first token, the
     * list is cut before each join keyword, and each part yields a table with its join word,
     * alias, ON condition and the join type words that precede it. With commas, each part is a
     * plain table; otherwise the whole list is one table. Table types are 0 for a named table, 1
     * for a subquery and 2 for a nested table list.
     */
    public static List<SelectTable> positionSelectTables(String sql, List<Token> temp, SqlStatement parent)
            throws SQLException {
        int joinidx = indexOf(temp, new int[]{Token.JOIN, Token.APPLY});
        int commaidx = indexOf(temp, Token.COMMA);

        List<SelectTable> tabless = new ArrayList<>();
        if (joinidx > 0) { // select * from T1, T2 join T3 on T1.id=T3.id, T4 left join T5 on
            // T1.id=T5.id
            List<List<Token>> tableTokens = splitByTokenType(temp,
                    new int[]{Token.JOIN, Token.APPLY}, true);

            SelectTable st = null;
            Token t = null;
            Token lastJoinType = null;
            List<Token> tableNameTokens = null;
            List<Token> nameTokens = null;
            Token firstToken = null;
            Token lastToken = null;
            Token lastLastToken = null;
            Token preToken = null;
            int commentIdx;
            int asidx;
            int onidx;
            int lastIndex;
            for (List<Token> tts : tableTokens) {
                st = new SelectTable();
                st.setStatement(parent);
                tabless.add(st);
                // Every table in a join list gets join type 1; comma lists use 0.
                st.setJoinType(1);

                if (lastJoinType != null) {
                    st.setPreJoin(lastJoinType);
                }

                firstToken = tts.get(0);
                // Every part after the first begins with its join keyword, which is stored and
                // then removed.
                if (firstToken.getTokenType() == Token.JOIN || firstToken.getTokenType() == Token.APPLY) {
                    st.setJoinToken(firstToken);
                    tts = copyTokens(tts, 1);
                }

                // trailing join type words belong to the next table
                lastIndex = tts.size() - 1;
                lastToken = tts.get(lastIndex);
                lastLastToken = lastIndex > 0 ? tts.get(lastIndex - 1) : null;
                // Example: the parts [orders o LEFT] and [JOIN items i ON …] give orders with
                // alias o, and items with LEFT as its preceding join word; "LEFT OUTER" is merged
                // into one token typed as its last word.
                if (isPreJoinName(lastToken == null ? -1 : lastToken.getTokenType())) {
                    if (isPrepreJoinName(lastLastToken == null ? -1 : lastLastToken.getTokenType())) {
                        // two-token join type
                        preToken = new Token();
                        preToken.setStartIndex(lastLastToken.getStartIndex());
                        preToken.setEndIndex(lastToken.getEndIndex());
                        preToken.setToken(copyString(sql, preToken.getStartIndex(), preToken.getEndIndex()));
                        preToken.setTokenType(lastToken.getTokenType());
                        lastJoinType = preToken;
                        tableNameTokens = copyTokens(tts, 0, lastIndex - 2);
                    } else {
                        lastJoinType = lastToken;
                        tableNameTokens = copyTokens(tts, 0, lastIndex - 1);
                    }
                } else {
                    tableNameTokens = tts;
                    lastJoinType = null;
                }

                // onidx > 0 requires at least one token before ON; the ON condition is everything
                // after it.
                onidx = indexOf(tableNameTokens, Token.ON);
                if (onidx > 0) {
                    nameTokens = copyTokens(tableNameTokens, 0, onidx - 1);
                } else {
                    nameTokens = tableNameTokens;
                }

                // A comment after the table name becomes its name comment and is cut off together
                // with everything after it.
                commentIdx = indexOf(nameTokens, Token.COMMENT);
                if (commentIdx > 0) {
                    st.setNameComment(nameTokens.get(commentIdx));
                    nameTokens = copyTokens(nameTokens, 0, commentIdx - 1);
                }

                findOutTableAlias(st, nameTokens);

                // The alias is removed from the name so only the table expression remains:
                // everything before AS, or all but the last token for a bare alias.
                if (st.isHasAs()) {
                    asidx = indexOf(nameTokens, Token.AS);
                    nameTokens = copyTokens(nameTokens, 0, asidx - 1);
                } else {
                    if (st.getAliasToken() != null && !st.getAliasToken().isEmpty()) {
                        nameTokens = copyTokens(nameTokens, 0, nameTokens.size() - 2);
                    }
                }

                // A bracketed query becomes a subselect, and any tokens after it are kept as other
                // table tokens.
                t = findSubselect(nameTokens.get(0));
                if (t != null) {
                    parseSubStatement(sql, st, t, parent);
                    if (nameTokens.size() > 1) {
                        st.setOtherTableTokens(copyTokens(nameTokens, 1));
                    }
                } else {
                    // A bracket holding no query is read as a nested table list.
                    if (nameTokens.get(0).getTokenType() == Token.SUBEXPRESSION) {
                        st.setTableType(2);
                        st.setChildTables(positionSelectTables(sql, nameTokens.get(0).getChildren(), parent));
                    } else {
                        st.setTableType(0);
                        findOutTableName(sql, st, nameTokens, parent);
                    }
                }
                // The table keeps every token of its part, ON condition included.
                st.setTokens(tts);

                if (onidx > 0) {
                    List<Token> conditions = copyTokens(tableNameTokens, onidx + 1);
                    // An ON with nothing after it gives no condition.
                    if (conditions.isEmpty()) {
                        st.setOnconditions(null);
                        continue;
                    }
                    // A join word left at the end of the ON condition is removed before the
                    // condition is parsed.
                    preToken = conditions.get(conditions.size() - 1);
                    if (isPreJoinName(preToken == null ? -1 : preToken.getTokenType())) {
                        conditions = copyTokens(conditions, 0, conditions.size() - 2);
                    }

                    QueryCondition cd = new QueryCondition();
                    cd.setStatement(parent);
                    cd.setOriginalSQL(sql);
                    cd.setIsTopLevel(true);
                    generateOrVariable(cd, sql, conditions);

                    st.setOnconditions(cd);
                }
            }
        } else if (commaidx > 0) { // select * from table1, table2
            List<List<Token>> tableTokens = splitByTokenType(temp, Token.COMMA);

            SelectTable st = null;
            Token t = null;
            List<Token> tts = null;
            int commentIdx;
            int asidx;
            for (List<Token> tts1 : tableTokens) {
                tts = tts1;
                st = new SelectTable();
                tabless.add(st);
                st.setJoinType(0);

                commentIdx = indexOf(tts, Token.COMMENT);
                if (commentIdx > 0) {
                    st.setNameComment(tts.get(commentIdx));
                    tts = copyTokens(tts, 0, commentIdx - 1);
                }

                findOutTableAlias(st, tts);

                if (st.isHasAs()) {
                    asidx = indexOf(tts, Token.AS);
                    tts = copyTokens(tts, 0, asidx - 1);
                } else {
                    if (st.getAliasToken() != null && !st.getAliasToken().isEmpty()) {
                        tts = copyTokens(tts, 0, tts.size() - 2);
                    }
                }

                t = findSubselect(tts.get(0));
                if (t != null) {
                    parseSubStatement(sql, st, t, parent);
                    if (tts.size() > 1) {
                        st.setOtherTableTokens(copyTokens(tts, 1));
                    }
                } else {
                    if (tts.get(0).getTokenType() == Token.SUBEXPRESSION) {
                        st.setTableType(2);
                        st.setChildTables(positionSelectTables(sql, tts.get(0).getChildren(), parent));
                    } else {
                        st.setTableType(0);
                        findOutTableName(sql, st, tts, parent);
                    }
                }
                st.setTokens(tts);
            }
        } else {
            SelectTable st = new SelectTable();
            tabless.add(st);
            List<Token> nameTokens = null;
            int commentIdx;
            int asidx;

            // An empty FROM list gives a single table with an empty name.
            if (temp.isEmpty()) {
                st.setTableName("");
                return tabless;
            }

            commentIdx = indexOf(temp, Token.COMMENT);
            if (commentIdx > 0) {
                st.setNameComment(temp.get(commentIdx));
                temp = copyTokens(temp, 0, commentIdx - 1);
            }

            nameTokens = temp;
            findOutTableAlias(st, nameTokens);

            if (st.isHasAs()) {
                asidx = indexOf(nameTokens, Token.AS);
                nameTokens = copyTokens(nameTokens, 0, asidx - 1);
            } else {
                if (st.getAliasToken() != null && !st.getAliasToken().isEmpty()) {
                    nameTokens = copyTokens(nameTokens, 0, nameTokens.size() - 2);
                }
            }

            Token t = findSubselect(nameTokens.get(0));
            if (t != null) {
                parseSubStatement(sql, st, t, parent);
                if (nameTokens.size() > 1) {
                    st.setOtherTableTokens(copyTokens(nameTokens, 1));
                }
            } else {
                if (nameTokens.get(0).getTokenType() == Token.SUBEXPRESSION) {
                    st.setTableType(2);
                    st.setChildTables(positionSelectTables(sql, nameTokens.get(0).getChildren(), parent));
                } else {
                    st.setTableType(0);
                    findOutTableName(sql, st, nameTokens, parent);
                }
            }
        }

        return tabless;
    }

    /**
     * Sets the name tokens and name text of st. When the second token holds a query, the first
     * token is taken as the name and the query as its subselect; otherwise all the tokens form the
     * name.
     */
    public static void findOutTableName(String sql, SelectTable st, List<Token> tokens, SqlStatement parent)
            throws SQLException {
        int len = tokens.size();
        int lastIndex = len - 1;
        if (st.isHasAs()) {
            int asidx = indexOf(tokens, Token.AS);
            if (asidx > 0) {
                tokens = copyTokens(tokens, 0, asidx - 1);
            }

            if (tokens.size() > 1) {
                Token t = findSubselect(tokens.get(1));
                if (t != null) {
                    st.setSubselect(positionSelectStatement(sql, t.getChildren(), parent));
                    st.setTableNameToken(copyTokens(tokens, 0, 1));
                    st.setTableName(tokens.get(0).getToken());
                } else {
                    st.setTableNameToken(tokens);
                    st.setTableName(SelectStatement.concatTokenNames(st.getTableNameToken()));
                }
            } else {
                st.setTableNameToken(tokens);
                st.setTableName(SelectStatement.concatTokenNames(st.getTableNameToken()));
            }
        } else {
            if (tokens.size() > 1) {
                Token t = findSubselect(tokens.get(1));
                if (t != null) {
                    st.setSubselect(positionSelectStatement(sql, t.getChildren(), parent));
                    st.setTableNameToken(copyTokens(tokens, 0, 1));
                    st.setTableName(tokens.get(0).getToken());
                } else {
                    st.setTableNameToken(copyTokens(tokens, 0, lastIndex));
                    st.setTableName(SelectStatement.concatTokenNames(st.getTableNameToken()));
                }
            } else {
                st.setTableNameToken(copyTokens(tokens, 0, 0));
                st.setTableName(SelectStatement.concatTokenNames(st.getTableNameToken()));
            }
        }
    }

    /**
     * A field name, or any token without children, may serve as an alias; a bracket or other
     * nested token may not.
     */
    public static boolean isAliasName(Token t) {
        if (t == null) {
            return false;
        }
        if (t.getTokenType() == Token.FIELD_NAME) {
            return true;
        }
        if (t.getChildren() != null && !t.getChildren().isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * Finds the alias of a table part: everything after AS, or else the last token when there are
     * at least two tokens and that token may be an alias. Example: "orders o" gives alias o
     * without AS, and "orders AS o" gives o with hasAs set.
     */
    public static void findOutTableAlias(SelectTable st, List<Token> tokens) {
        int asidx = indexOf(tokens, Token.AS);
        if (asidx >= 0) {
            st.setAliasToken(copyTokens(tokens, asidx + 1));
            st.setAlias(SelectStatement.concatTokenNames(st.getAliasToken()));
            st.setHasAs(true);
        } else if (tokens.size() > 1 && isAliasName(tokens.get(tokens.size() - 1))) {
            st.setAliasToken(copyTokens(tokens, tokens.size() - 1));
            st.setAlias(SelectStatement.concatTokenNames(st.getAliasToken()));
        }
    }

    /**
     * Parses a WITH statement: the table definitions before the first statement keyword, then the
     * statements after them. Definitions are split at commas; each gets its name, optional
     * RECURSIVE, column list, AS, and a body that is a query, a VALUES list or raw tokens. The
     * statements that follow are cut at each statement keyword, queries among them are parsed, and
     * the rest are kept as tokens. Returns null unless the tokens start with WITH and number at
     * least four.
     */
    public static SqlStatement positionWithStatement(String sql, List<Token> tokens, SqlStatement parent)
            throws SQLException {
        if (tokens.size() < 4) {
            return null;
        }
        if (!startsWith(tokens, Token.WITH)) {
            return null;
        }

        SqlStatement sqlstmt = new SqlStatement();
        // The WITH statement is added as a child of parent before its parts are parsed.
        if (parent != null) {
            sqlstmt.setParent(parent);
            parent.getChildren().add(sqlstmt);
        }
        List<Token> commentTokens = null;
        List<Token> withTokens = null;

        // skip leading comments
        int iidx = 0;
        while (iidx < tokens.size() - 1 && tokens.get(iidx).getTokenType() == Token.COMMENT) {
            iidx++;
        }
        commentTokens = new ArrayList<Token>();
        if (iidx > 0) {
            commentTokens = copyTokens(tokens, 0, iidx - 1);
            tokens = copyTokens(tokens, iidx);
        }

        // Positions of statement keywords from index 1 on; the first of them marks where the
        // definitions end.
        List<Integer> keyTokenPosition = findAllTypedIndexes(tokens, 1, SQLSTARTTOKENS);

        // With no keyword found, the main query may be a bracketed subquery at the end. It is
        // accepted when the token before it, past any comments, is not AS, since after AS it would
        // be a definition's body.
        if (keyTokenPosition.isEmpty()) {
            int subidx = lastIndexOf(tokens, Token.SUBQUERY);
            if (subidx > 0) {
                int assidx = subidx - 1;
                while (assidx >= 0 && tokens.get(assidx).getTokenType() == Token.COMMENT) {
                    assidx--;
                }
                if (assidx >= 0 && tokens.get(assidx).getTokenType() != Token.AS) {
                    keyTokenPosition.add(subidx);
                }
            }
        }

        WithStatement withStatement = new WithStatement();
        // selectType 1 marks a WITH statement.
        sqlstmt.setSelectType(1);

        sqlstmt.setWithStmt(withStatement);
        withStatement.setWithToken(tokens.get(0));
        withStatement.setOriginalSQL(sql);
        sqlstmt.setComments(commentTokens);

        List<WithDefinition> defined = new ArrayList<>();

        List<Token> ots;
        List<List<Token>> otherStmts = new ArrayList<>();
        int length = keyTokenPosition.size();
        for (int ii = 0; ii < length; ii++) {
            if (ii < length - 1) {
                ots = copyTokens(tokens, keyTokenPosition.get(ii), keyTokenPosition.get(ii + 1) - 1);
                // A set keyword inside a part means the rest of the tokens is one combined query,
                // so it is taken whole and the cut stops there.
                if (indexOf(ots, UNIONTOKENS) > 0) {
                    ots = copyTokens(tokens, keyTokenPosition.get(ii));
                    otherStmts.add(ots);
                    break;
                }
                otherStmts.add(ots);
            } else {
                otherStmts.add(copyTokens(tokens, keyTokenPosition.get(ii)));
            }
        }
        withStatement.setOtherStatements(otherStmts);

        withTokens = keyTokenPosition.isEmpty() ? copyTokens(tokens, 1)
                : copyTokens(tokens, 1, keyTokenPosition.get(0) - 1);

        List<List<Token>> withdefined = splitByTokenType(withTokens, Token.COMMA);
        List<Token> selectTokens = null;

        WithDefinition wd = null;
        int idx;
        int asIndex;
        Token fieldToken = null;
        List<Token> valuesTokens;
        List<List<Token>> valuesTTS;
        List<Token> child = null;
        int subidx;

        List<Token> tts = null;
        for (List<Token> tts0 : withdefined) {
            tts = tts0;
            wd = new WithDefinition();

            idx = 0;
            // Comments before a definition name are kept as its prefix tokens.
            while (tts.get(idx).getTokenType() == Token.COMMENT) {
                wd.getPrefixTokens().add(tts.get(idx));
                idx++;
            }
            // WITH RECURSIVE name … keeps RECURSIVE apart from the name.
            if (tts.get(idx).getTokenType() == Token.RECURSIVE) {
                wd.setRecursive(tts.get(idx));
                wd.setName(tts.get(idx + 1));
            } else {
                wd.setName(tts.get(idx));
            }
            asIndex = indexOf(tts, Token.AS);

            // The body is the first bracket after AS.
            subidx = indexOf(tts, asIndex + 1, new int[]{Token.SUBQUERY, Token.SUBEXPRESSION});
            if (subidx != -1) {
                child = tts.get(subidx).getChildren();
                if (child != null && !child.isEmpty()) {
                    if (startsWith(child, new int[]{Token.SELECT, Token.WITH})) {
                        wd.setSelects(positionSelectStatement(sql, child, sqlstmt));
                    } else if (startsWith(child, Token.VALUES)) {
                        // A VALUES body gives one field list per row.
                        wd.setValuesToken(child.get(0));

                        valuesTokens = copyTokens(child, 1);
                        valuesTTS = splitByTokenType(valuesTokens, Token.COMMA);
                        for (List<Token> tts1 : valuesTTS) {
                            wd.getValues().add(parseSelectFields(sql, tts1.get(0).getChildren(), sqlstmt));
                        }
                    } else {
                        wd.setOtherStatement(child);
                    }
                }
            }

            // Tokens between AS and the body are kept as alias tokens; with no body, everything
            // after AS is kept.
            if (subidx != -1 && asIndex != -1 && subidx - asIndex > 1) {
                wd.setAliasTokens(copyTokens(tts, asIndex + 1, subidx - 1));
            } else if (subidx == -1 && asIndex != -1 && asIndex < tts.size() - 1) {
                wd.setAliasTokens(copyTokens(tts, asIndex + 1));
            }

            if (asIndex != -1) {
                // The token before AS is the column list when it is bracketed, as in "t(a, b) AS
                // (…)".
                fieldToken = tts.get(asIndex - 1);
                if (fieldToken.getTokenType() == Token.SUBEXPRESSION) {
                    wd.setFields(parseSelectFields(sql, fieldToken.getChildren(), sqlstmt));
                }
                wd.setAsToken(tts.get(asIndex));
            }

            // Tokens after the body are kept as written.
            if (subidx != -1 && subidx < tts.size() - 1) {
                wd.setOtherTokens(copyTokens(tts, subidx + 1));
            }

            defined.add(wd);
        }
        withStatement.setDefinitions(defined);

        for (List<Token> tts0 : withStatement.getOtherStatements()) {
            // Parts that start with neither SELECT nor a subquery, such as an INSERT, are stored
            // as tokens.
            if (tts0.get(0).getTokenType() != Token.SELECT && tts0.get(0).getTokenType() != Token.SUBQUERY) {
                withStatement.getStatements().add(tts0);
            } else {
                withStatement.getStatements().add(positionSelectStatement(sql, tts0, sqlstmt));
            }
        }
        return sqlstmt;
    }



	/**
	 * 将token合并成新的group token，用于连接union, order, group, 等token
	 */
	public static Token regenerateTokens(Token c, String sql) {
		// Merges a keyword and the token after it, such as GROUP and BY, into one SUBEXPRESSION
		// token spanning both; with no next token it wraps the keyword alone.
		Token res = new Token();
		res.setStartIndex(c.getStartIndex());

		if (c.getNextToken() != null) {
			res.setEndIndex(c.getNextToken().getEndIndex());
		} else {
			res.setEndIndex(c.getEndIndex());
		}
		res.setToken(copyString(sql, res.getStartIndex(), res.getEndIndex()));
		res.setTokenType(Token.SUBEXPRESSION);

		res.setChildren(new ArrayList<>());
		res.getChildren().add(c);
		if (c.getNextToken() != null) {
			res.getChildren().add(c.getNextToken());
		}
		return res;
	}

	/**
	 * Checks only the last token; trailing comments are not skipped.
	 */
	public static boolean endsWith(List<Token> tks, int tt) {
		if (tks == null || tks.isEmpty()) {
			return false;
		}
		Token t = tks.get(tks.size() - 1);
		return t.getTokenType() == tt;
	}

	public static boolean startsWith(List<Token> tks, int tt) {
		return startsWith(tks, 0, tt);
	}

	/**
	 * Tests the first token at or after startIndex that is not a comment; asking for COMMENT
	 * itself matches a comment sitting right at startIndex. If only comments remain, the last one
	 * is tested, so a list of comments never starts with SELECT.
	 */
	public static boolean startsWith(List<Token> tks, int startIndex, int tt) {
		if (tks == null || tks.isEmpty()) {
			return false;
		}
		if (startIndex > (tks.size() - 1)) {
			return false;
		}
		if (tt == Token.COMMENT) {
			if (tks.get(startIndex).getTokenType() == Token.COMMENT) {
				return true;
			}
		}
		while ((startIndex < tks.size() - 1) && tks.get(startIndex).getTokenType() == Token.COMMENT) {
			startIndex++;
		}
		Token firstToken = tks.get(startIndex);

		int firstTokenType = firstToken.getTokenType();
		if (firstTokenType == tt) {
			return true;
		}
		return false;
	}

	public static boolean startsWith(List<Token> tks, int[] tts) {
		return startsWith(tks, 0, tts);
	}

	/**
	 * Same rule for a set of types, except that a list holding only comments returns false.
	 */
	public static boolean startsWith(List<Token> tks, int startIndex, int[] tts) {
		if (tks == null || tks.isEmpty()) {
			return false;
		}
		if (startIndex > (tks.size() - 1)) {
			return false;
		}
		Token firstToken = tks.get(startIndex);
		while (firstToken.getTokenType() == Token.COMMENT) {
			startIndex++;
			if (startIndex >= tks.size()) {
				return false;
			}
			firstToken = tks.get(startIndex);
		}

		int firstTokenType = firstToken.getTokenType();
		for (int ii : tts) {
			if (firstTokenType == ii) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True for a single bracket or subquery token, the shape positionSelectStatement unwraps.
	 */
	public static boolean isExpressionOrSubquery(List<Token> tokens) {
		if (tokens.size() != 1) {
			return false;
		}
		if (startsWith(tokens, new int[] { Token.SUBEXPRESSION, Token.SUBQUERY })) {
			return true;
		}
		return false;

	}
	/**
	 * Decides whether the last ORDER BY belongs to the whole union: there must be one, and it must
	 * come after the last set keyword.
	 */
	public static boolean isUnionOrder(int lastOrderIdx, int lastUnionIdx, List<Token> tks) {
		if (lastOrderIdx == -1) {
			return false;
		}
		if (lastOrderIdx < lastUnionIdx) {
			return false;
		}
		Token t = tks.get(lastUnionIdx + 1);
		int tt = t.getTokenType();
		if (tt == Token.ALL || tt == Token.DISTINCT) {
			t = tks.get(lastUnionIdx + 2);
		}
		if (t.getTokenType() == Token.SELECT) {
			return true;
		}
		if (t.getTokenType() == Token.SUBQUERY) {
			return true;
		}
		if (t.getTokenType() == Token.WITH) {
			return true;
		}

		return true;
	}
	/**
	 * 验证union是否正确
	 */
	public static int isValidUnion(String sql, List<Token> tokens, List<Integer> unionidxes) {
		// Counts the set keywords that really join queries. An EXCEPT not followed by WITH, SELECT
		// or a subquery does not count, and a lone EXCEPT never counts; -1 means none remain.
		if (unionidxes == null || unionidxes.isEmpty()) {
			return -1;
		}
		if (unionidxes.size() == 1 && tokens.get(unionidxes.get(0)).getTokenType() == Token.EXCEPT) {
			return -1;
		}

		List<Integer> res = new ArrayList<Integer>();
		for (Integer ii : unionidxes) {
			int unionType = tokens.get(ii).getTokenType();
			int nextType = tokens.get(ii + 1).getTokenType();
			if (unionType == Token.EXCEPT && nextType != Token.WITH && nextType != Token.SELECT && nextType != Token.SUBQUERY) {
				continue;
			}
			res.add(ii);
		}
		if (res.isEmpty()) {
			return -1;
		} else
			return res.size();

	}
	/**
	 * 过滤掉不是union标记的union
	 */
	public static List<Integer> getValidUnion(String sql, List<Token> tokens, List<Integer> unionidxes) {
		// Returns the positions that isValidUnion counts, or null when there are none.
		if (unionidxes == null || unionidxes.isEmpty()) {
			return null;
		}
		if (unionidxes.size() == 1 && tokens.get(unionidxes.get(0)).getTokenType() == Token.EXCEPT) {
			return null;
		}

		List<Integer> res = new ArrayList<Integer>();
		for (Integer ii : unionidxes) {
			int unionType = tokens.get(ii).getTokenType();
			int nextType = tokens.get(ii + 1).getTokenType();

			if (unionType == Token.EXCEPT && nextType != Token.WITH && nextType != Token.SELECT && nextType != Token.SUBQUERY) {
				continue;
			}
			res.add(ii);
		}
		if (res.isEmpty()) {
			return null;
		} else
			return res;

	}

	/**
	 * 语形语义分析
	 * 
	 * @param sql
	 * @param tokens
	 *            ，这里的tokens包含with, select, from, where, group by, having, order by,
	 *            limit, prepre join with token, pre join with token, post join with
	 *            token等
	 * @param parent
	 *            ,如果没有父语句，传null
	 * @throws SQLException
	 */
	public static SqlStatement positionSelectStatement(String sql, List<Token> tokens, SqlStatement parent) throws SQLException {
		// Builds the tree of a query in one of three shapes. A query with set keywords becomes
		// selectType 0, holding one statement per union part and an ORDER BY for the whole union.
		// A list with two or more SELECT tokens becomes selectType 3, with one statement per
		// SELECT. Any other query becomes selectType 2, a single SelectStatement filled by a scan
		// that changes section at each clause keyword. WITH queries are passed to
		// positionWithStatement.
		List<SqlStatement> ssres = new ArrayList<SqlStatement>();
		boolean isStartField = false;
		boolean isStartTables = false;
		boolean isStartWhere = false;
		boolean isStartGroup = false;
		boolean isStartHaving = false;
		boolean isStartOrder = false;
		boolean isStartLimit = false;
		boolean isStartDistribute = false;

		boolean isBracked = false;
		boolean isStartProfix = false;

		List<Token> temp = null;
		// Redundant brackets and a lone subquery are unwrapped first, and the statement remembers
		// that it was bracketed.
		while (isExpressionOrSubquery(tokens)) {
			tokens = tokens.get(0).getChildren();
			isBracked = true;
		}
		// 先判断with，括号已经去除了
		if (startsWith(tokens, Token.WITH)) {
			return positionWithStatement(sql, tokens, parent);
		}
		List<Integer> unionidxes = findAllTypedIndexes(tokens, UNIONTOKENS);
		// Only SELECT tokens at this level are counted; those inside subqueries sit in nested
		// tokens and are not seen.
		List<Integer> selectidxes = findAllTypedIndexes(tokens, Token.SELECT);
		int vidxes = -1;
		// 先查找union
		if ((vidxes = isValidUnion(sql, tokens, unionidxes)) > 0) {
			// Only some set keywords are real, so the list is narrowed before the split.
			if (vidxes != unionidxes.size()) {

				unionidxes = getValidUnion(sql, tokens, unionidxes);
			}
			// find union
			SqlStatement sqlstmt = new SqlStatement();
			int startIndex = 0;
			// Leading comments become the statement's comments.
			while (tokens.get(startIndex).getTokenType() == Token.COMMENT) {
				startIndex++;
			}
			if (startIndex > 0) {
				sqlstmt.setComments(copyTokens(tokens, 0, startIndex - 1));
			}
			// parent may have no children list yet, so one is created before the statement is
			// added.
			if (parent != null) {
				sqlstmt.setParent(parent);
				if (parent.getChildren() == null) {
					parent.setChildren(new ArrayList<>());
				}
				parent.getChildren().add(sqlstmt);
			}
			// 查看order by
			int lastOrderIdx = lastIndexOf(tokens, Token.ORDER);
			int lastUnionIdx = lastIndexOf(tokens, UNIONTOKENS);
			
			// An ORDER BY after the last union part is parsed from the token after BY and removed
			// before the split, so it is not read as the last part's own ordering.
			if ( isUnionOrder(lastOrderIdx, lastUnionIdx, tokens)) {
				List<Token> orderTokens = copyTokens(tokens, lastOrderIdx);
				sqlstmt.setOrderToken(orderTokens.get(0));
				List<SelectField> fields = parseSelectFields(sql, copyTokens(orderTokens, 2), sqlstmt);
				sqlstmt.setOrderByFields(fields);
				// 如果有order，先去掉order
				tokens = copyTokens(tokens, 0, lastOrderIdx - 1);
			}

			List<List<Token>> selectTokens = new ArrayList<List<Token>>();
			// Part 0 runs from the start to the first set keyword, and part k from after keyword
			// k-1 to before keyword k.
			selectTokens.add(copyTokens(tokens, 0, unionidxes.get(0) - 1));

			for (int ii = 0; ii < vidxes; ii++) {
				if (ii == vidxes - 1) {
					selectTokens.add(copyTokens(tokens, unionidxes.get(ii) + 1));
				} else {
					selectTokens.add(copyTokens(tokens, unionidxes.get(ii) + 1, unionidxes.get(ii + 1) - 1));
				}
			}

			List<Token> selectTks;
			int count = 0;
			int idxes = 0;
			int idx1 = -1;
			sqlstmt.setSelectType(0);
			sqlstmt.setSelects(ssres);
			for (List<Token> unionPart : selectTokens) {
				// A part that opens with ALL or DISTINCT keeps that word as its quantifier and
				// parses what follows.
				if (startsWith(unionPart, ALLTOKENS)) {
					selectTks = copyTokens(unionPart, 1);
					SqlStatement partStmt = null;
					// A bracketed query followed by more tokens, as in "(select …) t", is parsed
					// alone, and the rest becomes its alias.
					if (startsWith(selectTks, new int[] { Token.SUBQUERY, Token.SUBEXPRESSION }) && selectTks.size() > 1) {
						partStmt = positionSelectStatement(sql, copyTokens(selectTks, 0, 0), sqlstmt);
						idx1 = indexOf(selectTks, Token.AS);
						if (idx1 == -1) {
							partStmt.setAliasTokens(copyTokens(selectTks, 1));
						} else {
							partStmt.setAsToken(selectTks.get(idx1));
							partStmt.setAliasTokens(copyTokens(selectTks, idx1 + 1));
						}
					} else {
						partStmt = positionSelectStatement(sql, selectTks, sqlstmt);
					}
					if (partStmt.getStatement() != null) {
						// Union parts are top-level exactly when the union itself has no parent.
						partStmt.getStatement().setTopLevel(parent == null);
					}
					partStmt.setPrintOrderBy(false);
					partStmt.setUnionall(unionPart.get(0));
					partStmt.setUnion(tokens.get(unionidxes.get(idxes++)));
					ssres.add(partStmt);
				} else {
					selectTks = unionPart;
					SqlStatement partStmt = null;
					if (startsWith(selectTks, new int[] { Token.SUBQUERY, Token.SUBEXPRESSION }) && selectTks.size() > 1) {
						partStmt = positionSelectStatement(sql, copyTokens(selectTks, 0, 0), sqlstmt);
						idx1 = indexOf(selectTks, Token.AS);
						if (idx1 == -1) {
							partStmt.setAliasTokens(copyTokens(selectTks, 1));
						} else {
							partStmt.setAsToken(selectTks.get(idx1));
							partStmt.setAliasTokens(copyTokens(selectTks, idx1 + 1));
						}
					} else {
						partStmt = positionSelectStatement(sql, selectTks, sqlstmt);
					}
					if (partStmt.getStatement() != null) {
						partStmt.getStatement().setTopLevel(parent == null);
					}
					partStmt.setPrintOrderBy(false);
					// The first part has no keyword before it; each later part takes the next
					// keyword in order.
					if (count > 0) {
						partStmt.setUnion(tokens.get(unionidxes.get(idxes++)));
					}
					ssres.add(partStmt);
				}
				count++;
			}
			return sqlstmt;

		} else if (selectidxes.size() > 1) { // 两个或更多select
			// Two or more SELECT tokens at this level without a set keyword are parsed as separate
			// statements under one container.
			SqlStatement sqlstmt = new SqlStatement();
			int startIndex = 0;
			while (tokens.get(startIndex).getTokenType() == Token.COMMENT) {
				startIndex++;
			}
			if (startIndex > 0) {
				sqlstmt.setComments(copyTokens(tokens, 0, startIndex - 1));
			}
			if (parent != null) {
				sqlstmt.setParent(parent);
				if (parent.getChildren() == null) {
					parent.setChildren(new ArrayList<>());
				}
				parent.getChildren().add(sqlstmt);
			}

			sqlstmt.setSelectType(3);
			List<List<Token>> selectTokens = new ArrayList<List<Token>>();

			for (int ii = 0, jj = selectidxes.size(); ii < jj; ii++) {
				// The first part starts at index 0, so leading tokens stay with it; each later
				// part starts at its SELECT.
				int startIndex1 = (ii == 0) ? 0 : selectidxes.get(ii);
				if (ii == jj - 1) {
					selectTokens.add(copyTokens(tokens, startIndex1));
				} else {
					selectTokens.add(copyTokens(tokens, startIndex1, selectidxes.get(ii + 1) - 1));
				}
			}
			SqlStatement ss;
			for (List<Token> tts : selectTokens) {
				ss = positionSelectStatement(sql, tts, sqlstmt);
				ssres.add(ss);
			}
			sqlstmt.setSelects(ssres);
			return sqlstmt;
		} else {
			SqlStatement sqlstmt = new SqlStatement();
			int startIndex = 0;
			while (tokens.get(startIndex).getTokenType() == Token.COMMENT) {
				startIndex++;
			}
			if (startIndex > 0) {
				sqlstmt.setComments(copyTokens(tokens, 0, startIndex - 1));
			}
			if (parent != null) {
				sqlstmt.setParent(parent);
				if (parent.getChildren() == null) {
					parent.setChildren(new ArrayList<>());
				}
				parent.getChildren().add(sqlstmt);
			}
			sqlstmt.setSelectType(2);
			sqlstmt.setHasBracket(isBracked);
			// Single query: tokens collect in temp until a keyword ends the current section, then
			// that section is parsed and temp starts over; tokens before SELECT are profix tokens.
			temp = new ArrayList<Token>();
			SelectStatement selectStmt = new SelectStatement();
			// Only a statement without a parent is top-level.
			selectStmt.setTopLevel(parent == null);
			sqlstmt.setStatement(selectStmt);
			selectStmt.setParent(sqlstmt);
			selectStmt.setOriginalSQL(sql);
			selectStmt.setTokens(tokens);
			// The statement's text runs from its first through its last token in the source.
			int endIndex = tokens.get(tokens.size() - 1).getEndIndex();
			selectStmt.setSql(copyString(sql, tokens.get(0).getStartIndex(), endIndex));
			selectStmt.setParent(parent);

			selectStmt.setHasBracket(isBracked);
			int ii = 0;
			int currentTokenType;
			int nextTokenType;
			isStartProfix = true;
			int length = tokens.size();
			for (Token tt : tokens) {
				currentTokenType = tt.getTokenType();
				// The next token's type is needed because GROUP and ORDER only end a section when
				// BY follows them.
				if ((++ii) <= length - 1) {
					nextTokenType = tokens.get(ii).getTokenType();
				} else {
					nextTokenType = -1;
				}

				// Any tokens gathered before SELECT become the profix tokens.
				if (currentTokenType == Token.SELECT) {
					selectStmt.setSelect(tt);
					if (isStartProfix) {
						if (temp.size() > 0) {
							selectStmt.setProfixTokens(temp);
							temp = new ArrayList<Token>();
						}
						
					}
					isStartProfix =false;
					isStartField = true;
					continue;
				}
				// The field list ends at FROM, or at WHERE when there is no FROM.
				if (isStartField && (currentTokenType == Token.FROM || currentTokenType == Token.WHERE)) {
					if (currentTokenType == Token.FROM) {
						selectStmt.setFrom(tt);
						isStartTables = true;
					} else {
						isStartWhere = true;
						selectStmt.setWhere(tt);
					}
					isStartField = false;
					// parse select fields
					selectStmt.setSelectFields(parseSelectFields(sql, temp, sqlstmt));
					temp = new ArrayList<Token>();
					continue;
				}
				// FROM ends at the first stop keyword, and that same keyword opens the next
				// section.
				if (isStartTables && isStopTableToken(currentTokenType, nextTokenType)) {
					isStartTables = false;
					// parse tables
					selectStmt.setTables((positionSelectTables(sql, temp, sqlstmt)));
					temp = new ArrayList<Token>();
					if (tt.getTokenType() == Token.WHERE) {
						isStartWhere = true;
						selectStmt.setWhere(tt);
						continue;
					} else if (tt.getTokenType() == Token.HAVING) {
						isStartHaving = true;
						selectStmt.setHaving(tt);
						continue;
					} else if (tt.getTokenType() == Token.GROUP) {
						isStartGroup = true;
						// GROUP and the BY after it are merged into one token.
						selectStmt.setGroupToken(regenerateTokens(tt, sql));
						continue;
					} else if (tt.getTokenType() == Token.ORDER) {
						isStartOrder = true;
						selectStmt.setOrderToken(regenerateTokens(tt, sql));
						continue;
					} else if (tt.getTokenType() == Token.LIMIT) {
						isStartLimit = true;
						selectStmt.setLimitToken(tt);
						continue;
					} else if (tt.getTokenType() == Token.DISTRIBUTE) {
						isStartDistribute = true;
						selectStmt.setDistributeToken(tt);
						continue;
					}
				}
				// Once a stop keyword appears the WHERE condition is complete and is split into
				// predicates.
				if (isStartWhere && isStopWhereToken(currentTokenType, nextTokenType)) {

					QueryCondition cd = new QueryCondition();
					cd.setStatement(sqlstmt);
					cd.setOriginalSQL(sql);
					cd.setIsTopLevel(true);
					generateOrVariable(cd, sql, temp);
					selectStmt.setWhereconditions(cd);
					isStartWhere = false;
					temp = new ArrayList<Token>();
					if (tt.getTokenType() == Token.GROUP) {
						isStartGroup = true;
						selectStmt.setGroupToken(regenerateTokens(tt, sql));
						continue;
					} else if (tt.getTokenType() == Token.HAVING) {
						isStartHaving = true;
						selectStmt.setHaving(tt);
						continue;
					} else if (tt.getTokenType() == Token.ORDER) {
						isStartOrder = true;
						selectStmt.setOrderToken(regenerateTokens(tt, sql));
						continue;
					} else if (tt.getTokenType() == Token.LIMIT) {
						isStartLimit = true;
						selectStmt.setLimitToken(tt);
						continue;
					} else if (tt.getTokenType() == Token.DISTRIBUTE) {
						isStartDistribute = true;
						selectStmt.setDistributeToken(tt);
						continue;
					}
				}
				// GROUP BY may be followed by WHERE, HAVING, ORDER BY, LIMIT or DISTRIBUTE.
				if (isStartGroup && isStopGroupToken(currentTokenType, nextTokenType)) {
					// temp starts with BY, so the keys start at index 1.
					List<Token> groupTokens = copyTokens(temp, 1);
					selectStmt.setGroupby(parseSelectFields(sql, groupTokens, sqlstmt));
					isStartGroup = false;
					temp = new ArrayList<Token>();
					if (tt.getTokenType() == Token.WHERE) {
						isStartWhere = true;
						selectStmt.setWhere(tt);
						continue;
					} else if (tt.getTokenType() == Token.HAVING) {
						isStartHaving = true;
						selectStmt.setHaving(tt);
						continue;
					} else if (tt.getTokenType() == Token.ORDER) {
						isStartOrder = true;
						selectStmt.setOrderToken(regenerateTokens(tt, sql));
						continue;
					} else if (tt.getTokenType() == Token.LIMIT) {
						isStartLimit = true;
						selectStmt.setLimitToken(tt);
						continue;
					} else if (tt.getTokenType() == Token.DISTRIBUTE) {
						isStartDistribute = true;
						selectStmt.setDistributeToken(tt);
						continue;
					}
				}
				if (isStartHaving && isStopHavingToken(currentTokenType, nextTokenType)) {

					QueryCondition cd = new QueryCondition();
					cd.setOriginalSQL(sql);
					cd.setStatement(sqlstmt);
					cd.setIsTopLevel(true);
					generateOrVariable(cd, sql, temp);
					selectStmt.setHavingconditions(cd);
					isStartHaving = false;
					temp = new ArrayList<Token>();
					if (tt.getTokenType() == Token.WHERE) {
						isStartWhere = true;
						selectStmt.setWhere(tt);
						continue;
					} else if (tt.getTokenType() == Token.ORDER) {
						isStartOrder = true;
						selectStmt.setOrderToken(regenerateTokens(tt, sql));
						continue;
					} else if (tt.getTokenType() == Token.LIMIT) {
						isStartLimit = true;
						selectStmt.setLimitToken(tt);
						continue;
					} else if (tt.getTokenType() == Token.DISTRIBUTE) {
						isStartDistribute = true;
						selectStmt.setDistributeToken(tt);
						continue;
					}
				}
				// ORDER BY ends at LIMIT or DISTRIBUTE; both open the limit section, so a
				// DISTRIBUTE after ORDER BY is collected with the limit tokens.
				if (isStartOrder && isStopOrderToken(tt.getTokenType())) {
					isStartOrder = false;
					// parse order by
					List<Token> groupTokens = copyTokens(temp, 1);
					selectStmt.setOrderby(parseSelectFields(sql, groupTokens, sqlstmt));
					isStartLimit = true;
					selectStmt.setLimitToken(tt);
					temp = new ArrayList<Token>();
					continue;
				}
				// Any other token belongs to whichever section is open.
				if (isStartField || isStartGroup || isStartWhere || isStartOrder || isStartHaving || isStartTables || isStartLimit || isStartDistribute || isStartProfix) {
					temp.add(tt);
				}
			}
			// The section still open at the end is parsed the same way; a trailing LIMIT becomes
			// one LIMIT token spanning its values.
			if (!temp.isEmpty()) {
				if (isStartField) {
					// parse select fields
					selectStmt.setSelectFields(parseSelectFields(sql, temp, sqlstmt));
				} else if (isStartWhere) {
					QueryCondition cd = new QueryCondition();
					cd.setStatement(sqlstmt);
					cd.setOriginalSQL(sql);
					cd.setIsTopLevel(true);
					generateOrVariable(cd, sql, temp);
					selectStmt.setWhereconditions(cd);
				} else if (isStartGroup) {
					List<Token> groupTokens = copyTokens(temp, 1);
					selectStmt.setGroupby(parseSelectFields(sql, groupTokens, sqlstmt));
					// parse group
				} else if (isStartOrder) {
					List<Token> groupTokens = copyTokens(temp, 1);
					selectStmt.setOrderby(parseSelectFields(sql, groupTokens, sqlstmt));
					// parse order
				}
				else if (isStartTables) {
					// parse tables
					selectStmt.setTables((positionSelectTables(sql, temp, sqlstmt)));
				} else if (isStartHaving) {
					QueryCondition cd = new QueryCondition();
					cd.setOriginalSQL(sql);
					cd.setStatement(sqlstmt);
					cd.setIsTopLevel(true);
					generateOrVariable(cd, sql, temp);
					selectStmt.setHavingconditions(cd);
				} else if (isStartLimit) {
					Token lt = new Token();
					lt.setTokenType(Token.LIMIT);
					int lastIndex = temp.size() - 1;
					lt.setStartIndex(temp.get(0).getStartIndex());
					lt.setEndIndex(temp.get(lastIndex).getEndIndex());
					lt.setToken(copyString(sql, lt.getStartIndex(), lt.getEndIndex()));
					lt.setChildren(temp);
					selectStmt.setLimit(lt);
				} else if (isStartDistribute) {
					List<Token> groupTokens = copyTokens(temp, 1);
					selectStmt.setDistributeby(parseSelectFields(sql, groupTokens, sqlstmt));
				}
			}
			return sqlstmt;
		}
	}

	/**
	 * WHERE ends at DISTRIBUTE, HAVING, GROUP BY, ORDER BY, LIMIT or a join word.
	 */
	public static boolean isStopWhereToken(int tt, int nt) {
		return tt == Token.DISTRIBUTE || tt == Token.HAVING || (tt == Token.GROUP && nt == Token.BY)
				|| (tt == Token.ORDER && nt == Token.BY) || tt == Token.LIMIT || isPreJoinName(tt) || isPrepreJoinName(tt);
	}

	/**
	 * HAVING ends at DISTRIBUTE, WHERE, ORDER BY or LIMIT.
	 */
	public static boolean isStopHavingToken(int tt, int nt) {
		return tt == Token.DISTRIBUTE || tt == Token.WHERE || (tt == Token.ORDER && nt == Token.BY) || tt == Token.LIMIT;
	}

	/**
	 * GROUP BY ends at DISTRIBUTE, WHERE, HAVING, ORDER BY or LIMIT.
	 */
	public static boolean isStopGroupToken(int tt, int nt) {
		return tt == Token.DISTRIBUTE || tt == Token.WHERE || (tt == Token.HAVING) || (tt == Token.ORDER && nt == Token.BY)
				|| tt == Token.LIMIT;
	}

	/**
	 * ORDER BY ends only at DISTRIBUTE or LIMIT.
	 */
	public static boolean isStopOrderToken(int tt) {
		return tt == Token.DISTRIBUTE || tt == Token.LIMIT;
	}

	/**
	 * The table list ends at DISTRIBUTE, HAVING, WHERE, GROUP BY, ORDER BY or LIMIT.
	 */
	public static boolean isStopTableToken(int tt, int nt) {
		return tt == Token.DISTRIBUTE || (tt == Token.HAVING) || tt == Token.WHERE || (tt == Token.GROUP && nt == Token.BY)
				|| (tt == Token.ORDER && nt == Token.BY) || tt == Token.LIMIT;
	}

	/**
	 * 查找包含的query condition
	 */
	public static QueryCondition findContainedCondition(QueryCondition parent, QueryCondition current) {
		// Searches parent's subtree for the deepest condition whose span covers current, checking
		// later children first. Example: with children spanning 10–20 and 30–50, a condition at
		// 35–40 lands under the second child or under a deeper child of it.
		if (parent.getChildren() != null && !parent.getChildren().isEmpty()) {
			QueryCondition cd;
			QueryCondition found;
			for (int ii = parent.getChildren().size() - 1; ii >= 0; ii--) {
				cd = parent.getChildren().get(ii);
				found = findContainedCondition(cd, current);
				if (found != null) {
					return found;
				} else if (cd.getStartIndex().intValue() <= current.getStartIndex().intValue() && cd.getStopIndex().intValue() >= current.getStopIndex().intValue()) {
					return cd;
				}
			}
			return null;
		} else {
			if (parent.getStartIndex().intValue() <= current.getStartIndex().intValue() && parent.getStopIndex().intValue() >= current.getStopIndex().intValue()) {
				return parent;
			} else {
				return null;
			}
		}

	}

	/**
	 * Copies the builder's characters and tests them with the char-array version.
	 */
	public static boolean isBracketed(StringBuilder sb) {

		int length = sb.length();
		char[] charArray = new char[length];
		sb.getChars(0, length, charArray, 0);
		return isBracketed(charArray);
	}

	public static boolean isBracketed(String original) {
		return isBracketed(original.toCharArray());
	}


	/**
	 * True only when the text is one bracketed unit, meaning it starts with '(' and that bracket
	 * closes at the last character. "(a) and (b)" is false because the first bracket closes early,
	 * while "((a) and (b))" is true. Quotes are not taken into account.
	 */
	public static boolean isBracketed(char[] charArray) {
		int length = charArray.length;
		int lastIndex = length - 1;
		if (length < 2)
			return false;

		int idx = 0;
		Stack<Integer> qs = new Stack<>();
		if (charArray[0] == '(') {
			qs.push(idx);
			idx++;
			while (idx < length) {
				char ch = charArray[idx];
				if (ch == '(') {
					qs.push(idx);
				} else if (ch == ')') {
					if (idx == lastIndex) {
						if (qs.size() == 1)
							return true;
					}
					if (qs.size() == 1 && idx != lastIndex) {
						return false;
					}

					if (qs.size() > 0) {
						qs.pop();
					}
				}
				idx++;
			}
		}

		return false;
	}

	/**
	 * Index of the first WHERE, ON, HAVING or WHEN at or after start, or -1.
	 */
	public static int findConditionPosition(List<Token> tokens, int start) {
		for (int i = start; i < tokens.size(); i++) {
			int tokenType = tokens.get(i).getTokenType();
			if (isStartCondition(tokenType))
				return i;
		}
		return -1;
	}

	/**
	 * Joins token texts with single spaces, like generateStringFromTokens.
	 */
	public static String generateAllSQL(List<Token> tokens) {
		StringBuilder sb = new StringBuilder();
		int count = 0;
		for (Token t : tokens) {
			if (count++ > 0)
				sb.append(" ");
			sb.append(t.getToken());
		}

		return sb.toString();
	}

	/**
	 * Conditions holding SELECT, UNION, JOIN or APPLY at this level are not split into predicates.
	 */
	public static boolean isComplexCondition(List<Token> tokens) {
		boolean isComplex = false;
		for (Token t : tokens) {
			if (t.getTokenType() == Token.SELECT || t.getTokenType() == Token.UNION || t.getTokenType() == Token.JOIN
					|| t.getTokenType() == Token.APPLY) {
				isComplex = true;
				break;
			}
		}
		return isComplex;
	}

	public static List<QueryCondition> generateOrVariable(QueryCondition parent, final String sql, List<Token> tokens) {
		return generateOrVariable(parent, sql, tokens, false);
	}

	/**
	 * Splits a condition at top-level OR into children of parent, then splits each child at AND,
	 * and descends into brackets that hold boolean logic or markers. Without an OR the work goes
	 * to generateAndVariable. A top-level parent is resized to span from its first child to its
	 * last, so surrounding keywords fall outside it. Complex token lists yield no children and
	 * leave parent unchanged.
	 */
	public static List<QueryCondition> generateOrVariable(QueryCondition parent, final String sql, List<Token> tokens,
			boolean isExpression) {
		List<QueryCondition> ves = new ArrayList<>();
		// An empty list clears parent's children and gives no conditions.
		if (tokens == null || tokens.isEmpty()) {
			if (parent != null)
				parent.setChildren(ves);

			return ves;
		}

		if (SQLProcessor.isComplexCondition(tokens))
			return ves;

		List<Token> tts = new ArrayList<>();
		boolean found = false;
		for (Token t : tokens) {
			if (t.getTokenType() == Token.OR) {
				found = true;
				if (parent != null)
					parent.setIsor(true);

				// Each OR closes the current run and becomes the next token of the condition
				// before it.
				addToConditionList(sql, ves, tts, t);
				tts = new ArrayList<>();
			} else {
				tts.add(t);
			}
		}

		if (!found) {
			return generateAndVariable(parent, sql, tokens, isExpression);
		} else {
			addToConditionList(sql, ves, tts, null);

			// Each OR branch is split further at AND.
			for (QueryCondition v : ves)
				generateAndVariable(v, sql, v.getTokens(), isExpression);

			for (QueryCondition v : ves) {
				// A child that did not split further but holds a bracketed sub-condition is
				// searched inside its brackets, so "(a=? or b=?)" becomes a child with children of
				// its own.
				if ((v.getChildren() == null || v.getChildren().isEmpty()) && needToDeepProcess(v.getTokens())) {
					for (Token kk : v.getTokens()) {
						if (kk.getChildren() != null && !kk.getChildren().isEmpty()) {
							generateOrVariable(v, sql, kk.getChildren(), isExpression);
						}
					}
				}
			}

			if (parent != null) {
				if (parent.getIsTopLevel() && !ves.isEmpty()) {
					QueryCondition firstCondition = ves.get(0);
					QueryCondition lastCondition = ves.get(ves.size() - 1);
					int startIndex = firstCondition.getStartIndex();
					int stopIndex = lastCondition.getStopIndex();
					parent.setStartIndex(startIndex);
					parent.setStopIndex(stopIndex);
					parent.setFullCondition(copyString(sql, startIndex, stopIndex));
				}
				parent.setChildren(ves);
				// The children take the statement of their parent.
				for (QueryCondition qc : ves) {
					qc.setStatement(parent.getStatement());
				}
				parent.setChildCount(ves.size());
			}

			return ves;
		}
	}

	/**
	 * Gives qc the next number from the per-thread counter, starting from 0 when the counter was
	 * never set.
	 */
	public static void generateUniqueId(QueryCondition qc) {
		int currentConditionNo = QueryCondition.conditionNum.get() == null ? 0 : QueryCondition.conditionNum.get();
		qc.setConditionNo(currentConditionNo);
		QueryCondition.conditionNum.set(currentConditionNo + 1);
	}

	/**
	 * Makes a condition from a run of tokens, spanning from the first token's start to the last
	 * token's end. hasBracket is kept only when the whole text is one bracketed unit, so "(a) and
	 * (b)" does not count as bracketed.
	 */
	public static void addToConditionList(String sql, List<QueryCondition> ves, List<Token> tts, Token nextToken) {
		if (tts == null || tts.isEmpty())
			return;
		if (ves == null)
			return;

		int lastIndex = tts.size() - 1;
		QueryCondition ve = new QueryCondition();
		ve.setOriginalSQL(sql);
		ve.setNextToken(nextToken);
		// prevToken keeps the token before the run, such as WHERE or OR, so the clause can be cut
		// from there later.
		ve.setPrevToken(tts.get(0).getPrevToken());
		int startIndex = tts.get(0).getStartIndex();
		int stopIndex = tts.get(lastIndex).getEndIndex();
		ve.setHasBracket(tts.get(0).isHasBracket());
		ve.setStartIndex(startIndex);
		ve.setStopIndex(stopIndex);
		ve.setFullCondition(copyString(sql, startIndex, stopIndex));
		if (ve.getHasBracket())
			ve.setHasBracket(isBracketed(ve.getFullCondition()));
		ve.setTokens(tts);
		ves.add(ve);
	}

	/**
	 * True while a run has BETWEEN but no AND yet, which marks the next AND as the one inside
	 * BETWEEN … AND ….
	 */
	public static boolean isBetweenExpression(List<Token> tokens) {
		boolean hasBetween = false;
		boolean hasAnd = false;
		for (Token t : tokens) {
			if (t.getTokenType() == Token.BETWEEN) {
				hasBetween = true;
			}
			if (t.getTokenType() == Token.AND) {
				hasAnd = true;
			}
		}
		return hasBetween && !hasAnd;
	}

	public static List<QueryCondition> generateAndVariable(QueryCondition parent, final String sql,
			List<Token> tokens) {
		return generateAndVariable(parent, sql, tokens, false);
	}

	/**
	 * Splits a condition at top-level AND, keeping the AND of a BETWEEN inside its predicate. A
	 * run without AND that covers exactly the parent's span gives no children, since the parent
	 * already is that predicate; otherwise it becomes the only child. Children are then searched
	 * inside brackets, and a top-level parent is resized to its children's span as in
	 * generateOrVariable.
	 */
	public static List<QueryCondition> generateAndVariable(QueryCondition parent, final String sql, List<Token> tokens,
			boolean isExpression) {
		List<QueryCondition> ves = new ArrayList<>();
		if (tokens == null || tokens.isEmpty()) {
			if (parent != null)
				parent.setChildren(ves);
			return ves;
		}

		if (SQLProcessor.isComplexCondition(tokens)) {
			return ves;
		}

		List<Token> tts = new ArrayList<>();
		boolean found = false;
		for (Token t : tokens) {
			if (t.getTokenType() == Token.AND) {
				if (isBetweenExpression(tts)) {
					tts.add(t);
					continue;
				}
				found = true;
				addToConditionList(sql, ves, tts, t);
				tts = new ArrayList<>();
			} else {
				tts.add(t);
			}
		}

		if (!found) {
			int lastIndex = tokens.size() - 1;
			QueryCondition ve = new QueryCondition();
			ve.setOriginalSQL(sql);
			Token firstToken = tokens.get(0);
			Token lastToken = tokens.get(lastIndex);
			ve.setPrevToken(firstToken.getPrevToken());
			ve.setNextToken(lastToken.getNextToken());
			int startIndex = firstToken.getStartIndex();
			int stopIndex = lastToken.getEndIndex();
			if (parent != null && startIndex == parent.getStartIndex().intValue()
					&& stopIndex == parent.getStopIndex().intValue()) {
				parent.setChildren(new ArrayList<>());
				return new ArrayList<>();
			}

			ve.setStartIndex(startIndex);
			ve.setStopIndex(stopIndex);
			ve.setHasBracket(firstToken.isHasBracket());
			ve.setFullCondition(copyString(sql, startIndex, stopIndex));
			if (ve.getHasBracket())
				ve.setHasBracket(isBracketed(ve.getFullCondition()));
			ve.setTokens(tokens);
			ves.add(ve);
		} else {
			addToConditionList(sql, ves, tts, null);
		}

		for (QueryCondition v : ves) {
			if ((v.getChildren() == null || v.getChildren().isEmpty()) && needToDeepProcess(v.getTokens())) {
				for (Token kk : v.getTokens()) {
					if (kk.getChildren() != null && !kk.getChildren().isEmpty()) {
						generateOrVariable(v, sql, kk.getChildren(), isExpression);
					}
				}
			}
		}

		if (parent != null) {
			if (parent.getIsTopLevel() && !ves.isEmpty()) {
				QueryCondition firstCondition = ves.get(0);
				QueryCondition lastCondition = ves.get(ves.size() - 1);
				int startIndex = firstCondition.getStartIndex();
				int stopIndex = lastCondition.getStopIndex();
				parent.setStartIndex(startIndex);
				parent.setStopIndex(stopIndex);
				parent.setFullCondition(copyString(sql, startIndex, stopIndex));
			}

			parent.setChildren(ves);
			for (QueryCondition qc : ves) {
				qc.setStatement(parent.getStatement());
			}
			parent.setChildCount(ves.size());
		}

		return ves;
	}

	/**
	 * True for exactly field, relation operator, field, as in "a.id = b.id".
	 */
	public static boolean isJoinCondition(List<Token> ll) {
		if (ll.size() != 3)
			return false;

		if (ll.get(1).getTokenType() != Token.RELATION_OPERATOR)
			return false;

		if (ll.get(0).getTokenType() != Token.FIELD_NAME)
			return false;

		if (ll.get(2).getTokenType() != Token.FIELD_NAME)
			return false;

		return true;
	}

	/**
	 * True when a marker appears at any depth among the tokens.
	 */
	public static boolean containVariables(List<Token> ll) {
		int idx = indexOf(ll, Token.ASK);
		if (idx >= 0)
			return true;
		for (Token l : ll) {
			if (l.getChildren() != null && !l.getChildren().isEmpty()) {
				if (containVariables(l.getChildren()))
					return true;
			}
		}

		return false;
	}

	public static int findVariablePosition(String ss) {
		return findVariablePosition(ss, 0);
	}

	/**
	 * Position of the first positional marker at or after startIndex that lies outside single
	 * quotes. A doubled "??" is skipped as a literal question mark. Example: in "x='a?' and y=?"
	 * the answer is the last index.
	 */
	public static int findVariablePosition(String ss, int startIndex) {
		boolean inQuote = false;
		int length = ss == null ? 0 : ss.length();
		if (length == 0)
			return -1;
		// inQuote flips on every single quote, so a doubled quote inside a literal flips it twice
		// and leaves the state unchanged.
		for (int i = startIndex; i < length; i++) {
			char ch = ss.charAt(i);
			if (ch == '\'')
				inQuote = !inQuote;
			if (!inQuote) {
				if (ch == '?') {
					if (i < length - 1) {
						char next = ss.charAt(i + 1);
						// "??" is an escaped question mark, not a variable
						if (next == ch)
							i++;
						else {
							return i;
						}
					} else
						return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Decides whether a condition's brackets need a split of their own. It is true for a lone
	 * bracket, or, when no subquery is present, for a nested non-CASE token holding AND or OR, or
	 * holding a comparison together with a marker. A bracket with a comparison but no marker stays
	 * unsplit.
	 */
	public static boolean needToDeepProcess(List<Token> tokens) {
		if (tokens.isEmpty())
			return false;
		if (tokens.size() == 1 && tokens.get(0).getTokenType() == Token.SUBEXPRESSION)
			return true;
		// Subqueries are never searched, since their conditions belong to their own statement.
		if (tokens.stream().noneMatch(kk -> kk.getTokenType() == Token.SUBQUERY)) {
			for (Token kk : tokens) {
				if (kk.getChildren() != null && !kk.getChildren().isEmpty() && kk.getTokenType() != Token.CASE) {
					List<Token> tks = kk.getChildren();
					int andIdx = indexOf(tks, new int[] { Token.AND, Token.OR });
					if (andIdx >= 0)
						return true;
					andIdx = indexOf(tks, new int[] { Token.RELATION_OPERATOR, Token.BETWEEN, Token.RLIKE, Token.LIKE, Token.ILIKE });
					if (andIdx == -1)
						continue;
					int varidx = indexOf(tks, Token.ASK);
					if (varidx == -1)
						continue;
					else
						return true;
				}
			}
		}
		return false;
	}

	public static boolean isVariableFirst(List<Token> tokens) {
		if (tokens == null || tokens.isEmpty())
			return false;
		else {
			int tokenType = tokens.get(0).getTokenType();
			switch (tokenType) {
			case Token.RELATION_OPERATOR:
			case Token.NOT:
			case Token.LIKE:
			case Token.BETWEEN:
			case Token.IN:
			case Token.ILIKE:
			case Token.RLIKE:
				return true;
			default:
				return false;
			}
		}
	}

	/**
	 * Compares exact lower-case text, matching the lower-case names that findPrevToken produces.
	 */
	public static boolean isStartCondition(String token) {
		return token.equals("where") || token.equals("on") || token.equals("having");
	}

	/**
	 * WHEN also starts a condition, so CASE branches are searched too.
	 */
	public static boolean isStartCondition(int token) {
		return token == Token.WHERE || token == Token.ON || token == Token.HAVING || token == Token.WHEN;
	}

	/**
	 * Keywords that end a condition run, including join words, set keywords and the parts of a
	 * CASE.
	 */
	public static boolean isEndCondition(int token) {
		return token == Token.WHERE || token == Token.ORDER || token == Token.GROUP || token == Token.HAVING || token == Token.INNER || token == Token.LEFT || token == Token.RIGHT
				|| token == Token.JOIN || token == Token.APPLY || token == Token.OUTER || token == Token.UNION || token == Token.LIMIT || token == Token.CASE
				|| token == Token.ELSE || token == Token.END || token == Token.THEN || token == Token.CROSS || token == Token.SELF;
	}

	/**
	 * Text version of the end keywords, compared in exact lower case.
	 */
	public static boolean isEndCondition(String token) {
		return token.equals("where") || token.equals("order") || token.equals("group") || token.equals("having")
				|| token.equals("inner") || token.equals("left") || token.equals("right") || token.equals("outer")
				|| token.equals("join");
	}

	/**
	 * Reads tokens backwards from pos until a condition keyword, an unmatched '(' or the start of
	 * the text, and returns them nearest first. A ')' collects the bracketed tokens before it as
	 * its children, and its start moves back to the matching '('.
	 */
	public static List<Token> findPrevTokens(final String sql, int pos) {
		List<Token> res = new ArrayList<>();
		int startIndex = pos;

		Token token = null;
		Token preToken = null;
		while (true) {
			token = findPrevToken(sql, startIndex);
			if (token == null)
				return res;
			// The scan stops before WHERE, ON, HAVING or WHEN, which are not included.
			if (isStartCondition(token.getTokenType()))
				return res;
			if (token.getTokenType() == Token.LEFT_BRACKET)
				break;
			if (token.getTokenType() == Token.RIGHT_BRACKET) {
				// The scan recurses from just before the ')' and returns when it meets the '('
				// that pairs with it.
				token.setChildren(findPrevTokens(sql, token.getStartIndex() - 1));
				token.setHasBracket(true);
				List<Token> child = token.getChildren();
				Token lastChild = child.get(child.size() - 1);
				Token lastChildPrev = lastChild.getPrevToken();
				if (lastChildPrev != null && lastChildPrev.getTokenType() == Token.LEFT_BRACKET)
					token.setStartIndex(lastChildPrev.getStartIndex());
				else
					token.setStartIndex(lastChild.getStartIndex());
			}
			res.add(token);
			preToken = token;
			startIndex = token.getStartIndex() - 1;
		}
		// The '(' that stopped the loop becomes the previous token of the last token read.
		if (preToken != null)
			preToken.setPrevToken(token);
		return res;
	}

	/**
	 * Collects tokens from pos through endIndex and stops at a ')' or, outside brackets, at an end
	 * keyword. A '(' is turned into one COMPLEX token spanning to its paired closer, with the
	 * inner tokens as children, and the scan continues after the closer.
	 */
	public static List<Token> findNextTokens(final String sql, List<Token> tokens, int pos, int endIndex,
			boolean inBracket) {
		List<Token> res = new ArrayList<>();
		Token token = null;
		int i = 0;
		if (pos >= tokens.size())
			return res;
		for (i = pos; i <= endIndex; i++) {
			token = tokens.get(i);

			if (!inBracket && isEndCondition(token.getTokenType())) {
				break;
			} else if (token.getTokenType() == Token.RIGHT_BRACKET) {
				break;
			} else if (token.getTokenType() == Token.LEFT_BRACKET) {
				// collapse the bracketed range into one token holding its inner tokens
				int nextPosition = token.getAnotherNo();
				Token nextBracketToken = tokens.get(nextPosition);
				String content = copyString(sql, token.getStartIndex(), nextBracketToken.getEndIndex());
				token.setEndIndex(nextBracketToken.getEndIndex());
				token.setToken(content);
				token.setTokenType(Token.COMPLEX);
				List<Token> brackedTokens = findNextTokens(sql, tokens, i + 1, nextPosition - 1, true);
				token.setChildren(brackedTokens);
				token.setHasBracket(true);
				i = nextPosition;
			}
			res.add(token);
		}

		return res;
	}

	/**
	 * Reads tokens forward from a character position until an end keyword, an unmatched ')' or the
	 * end of the text; a '(' collects the tokens inside it as its children.
	 */
	public static List<Token> findNextTokens(final String sql, int pos) {
		List<Token> res = new ArrayList<>();
		int startIndex = pos;

		Token preToken = null;
		Token token = null;
		while (true) {
			token = findNextToken(sql, startIndex);

			if (token == null)
				return res;
			if (isEndCondition(token.getToken()))
				return res;
			if (token.getTokenType() == Token.RIGHT_BRACKET)
				break;
			if (token.getTokenType() == Token.LEFT_BRACKET) {
				token.setChildren(findNextTokens(sql, token.getEndIndex() + 1));
				token.setHasBracket(true);
				List<Token> child = token.getChildren();
				Token lastChild = child.get(child.size() - 1);
				Token lastChildNext = lastChild.getNextToken();
				if (lastChildNext != null && lastChildNext.getTokenType() == Token.RIGHT_BRACKET)
					token.setEndIndex(lastChildNext.getEndIndex());
				else
					token.setEndIndex(lastChild.getEndIndex());
			}

			res.add(token);
			preToken = token;
			startIndex = token.getEndIndex() + 1;
		}

		if (preToken != null)
			preToken.setNextToken(token);

		return res;
	}

	/**
	 * Reads at most num tokens forward from pos for a single predicate, stopping at the texts
	 * order, or, group and having. An AND is kept only when it comes at most two tokens after
	 * BETWEEN, so "x between 1 and 2" is read whole.
	 */
	public static List<Token> findNextNumToken(final String sql, int pos, int num) {
		List<Token> res = new ArrayList<>();
		int startIndex = pos;
		Token preToken = null;
		int bracketNum = 0;
		Token token = null;
		for (int count = 0; count < num; count++) {
			token = findNextToken(sql, startIndex);
			if (token == null)
				break;
			if (token.getToken().equals("order") || token.getToken().equals("or")) {
				break;
			} else if (token.getToken().equals("group") || token.getToken().equals("having")) {
				break;
			}

			if (count > 0) {
				if (token.getToken().equals("and")) {
					int idx = isBetweenCondition(res, "between");
					if (count - idx > 2) {
						break;
					}
				}
			}

			// After a one-character token, a ')' that closes no bracket opened within this read
			// ends the read.
			if (preToken != null && preToken.isCharToken()) {
				if (token.getTokenType() == Token.RIGHT_BRACKET) {
					if (bracketNum == 0) {
						break;
					}
				}
			}

			res.add(token);
			preToken = token;
			if (token.getTokenType() == Token.LEFT_BRACKET)
				bracketNum++;
			if (token.getTokenType() == Token.RIGHT_BRACKET)
				bracketNum--;
			startIndex = token.getEndIndex() + 1;
		}

		if (preToken != null && token != null) {
			preToken.setNextToken(token);
		}

		return res;
	}

	/**
	 * Reads at most num tokens backwards for a single predicate, stopping at where, on, or,
	 * having, or at an and after the first token, and at a '(' that closes no bracket opened
	 * within this read.
	 */
	public static List<Token> findPrevNumToken(final String sql, int pos, int num) {
		List<Token> res = new ArrayList<>();
		int startIndex = pos;
		Token preToken = null;
		int bracketNum = 0;
		Token token = null;
		for (int count = 0; count < num; count++) {
			token = findPrevToken(sql, startIndex);
			if (token == null)
				break;
			if (token.getToken().equals("where") || token.getToken().equals("on") || token.getToken().equals("or")
					|| token.getToken().equals("having") || (count > 0 && token.getToken().equals("and"))) {
				break;
			}
			if (preToken != null && preToken.isCharToken()) {
				if (token.getTokenType() == Token.LEFT_BRACKET) {
					if (bracketNum == 0) {
						break;
					}
				}
			}
			res.add(token);
			preToken = token;
			if (token.getTokenType() == Token.RIGHT_BRACKET)
				bracketNum++;
			if (token.getTokenType() == Token.LEFT_BRACKET)
				bracketNum--;
			startIndex = token.getStartIndex() - 1;
		}

		if (preToken != null && token != null) {
			preToken.setPrevToken(token);
		}

		return res;
	}

	/**
	 * Position of the first token whose text equals operation exactly, or -1.
	 */
	public static int isBetweenCondition(List<Token> tokens, String operation) {
		int count = 0;
		for (Token tp : tokens) {
			if (tp.getToken().equals(operation))
				return count;
			count++;
		}
		return -1;
	}

	/**
	 * Tokenizes the whole text with no limit on the number of tokens.
	 */
	public static List<Token> findAllTokens(final String sql) throws SQLException {
		return findAllTokens(sql, 0);
	}

	/**
	 * Quote character of a STRING token by its quote type, as set by findNextToken: 1 gives a
	 * double quote, 2 a backquote, anything else a single quote; any other token gives an empty
	 * string.
	 */
	public static String getStringTokenString(Token t) {
		if (t == null)
			return "";
		if (t.getTokenType() == Token.STRING) {
			switch (t.getQuoteType()) {
			case 1:
				return "\"";
			case 2:
				return "`";
			default:
				return "'";
			}
		}
		return "";
	}

	/**
	 * Extends token, an opening square bracket or brace, to its matching closer by reading tokens
	 * and tracking nesting, then retypes it as one quoted field; text shaped like "{# … #}"
	 * becomes a comment instead. Without a closer the token is left as it was and null is
	 * returned.
	 */
	public static Token findQuotedField(final String sql, Token token, int length, int leftTokenType,
			int rightTokenType) throws SQLException {
		Stack<Token> squares = new Stack<>();
		squares.push(token);

		Token nextToken = findNextToken(sql, token.getEndIndex() + 1, length);
		while (nextToken != null) {
			if (nextToken.getTokenType() == leftTokenType) {
				squares.push(nextToken);
			}
			if (nextToken.getTokenType() == rightTokenType) {
				squares.pop();
				if (squares.isEmpty())
					break;
			}

			nextToken = findNextToken(sql, nextToken.getEndIndex() + 1, length);
		}

		if (nextToken != null) {
			token.setToken(copyString(sql, token.getStartIndex(), nextToken.getEndIndex()));
			token.setEndIndex(nextToken.getEndIndex());
			if (token.getToken().startsWith("{#") && token.getToken().endsWith("#}")) {
				token.setTokenType(Token.COMMENT);
			} else
				token.setTokenType(Token.SQUARED_FIELD);
			token.setQuotedField(true);
			token.setConcated(true);
			return token;
		} else
			return null;
	}



	
	/**
	 * First token of the text, or null for blank text.
	 */
	public static Token findFirstToken(String sql) {
		int length = sql.length();
		return findNextToken(sql, 0, length);
	}
	
	/**
	 * Last token of the text, read backwards from the end.
	 */
	public static Token findLastToken(String sql) {
		int length = sql.length();
		return findPrevToken(sql, length-1);
	}
	
	/**
	 * Start and next character pairs that continue a special marker: "@>" and "#>", the "::"
	 * token, and "$" followed by digits, as in "$1".
	 */
	public static boolean isVariableSpecified(char startChar, char ch) {
		return ((startChar=='@'||startChar=='#') && ch=='>') || (startChar==':' && ch==':') || (startChar=='$' && isPureDigit(ch));
	}

	public static Token findNextToken(String sql, int pos) {
		int length = sql.length();
		return findNextToken(sql, pos, length);
	}
	
	
	/**
	 * Appends source[startIndex..endIndex] inclusive to target; both bounds must be in range.
	 */
	public static void copyTokensTo(List<Token> source, int startIndex, int endIndex, List<Token> target) {
		for(int i=startIndex;i<=endIndex;i++) {
			target.add(source.get(i));
		}
	}
	
	/**
	 * Rewrites a freshly read token in place when it starts a construct that spans several tokens,
	 * extending its end index and changing its type. Handled forms include tag-like RELATION_LE
	 * runs up to ">", bracketed and braced names, "#{…}" and "#name#" names, '#' line comments, a
	 * spaced "- >" JSON operator, block and line comments, paired '' names, TAGS names, XML
	 * entities, names ending in a dot, and "$" names.
	 */
	public static void processSomeSpecialToken(String sql, Token token, int length) throws SQLException {
		if(token == null)
			return;
		 
		
		int endIndex = -1;
		int num = 0;
		Token nextToken = null;
		
		// The single-character flag is refreshed on every call, even for tokens that were already
		// merged.
		if(token.getTokenLength()==1)
			token.setSingleChar(true);
		else
			token.setSingleChar(false);
		
		// A token merged earlier, possibly through the shared findNextToken cache, is not extended
		// again.
		if(token.isConcated())
			return;		
		
		switch(token.getTokenType()) {
		case Token.RELATION_OPERATOR:
			if(token.getSubTokenType()!=Token.RELATION_LE)
				break;
			nextToken=findNextToken(sql, token.getEndIndex()+1, length);
			if(nextToken!=null && (nextToken.getToken().equals("/") || nextToken.getToken().equalsIgnoreCase("if"))) {
				// swallow everything up to the closing '>'
				while(nextToken!=null && (nextToken.getTokenType()!=Token.RELATION_OPERATOR || !nextToken.getToken().equals(">"))) {
					nextToken=findNextToken(sql, nextToken.getEndIndex()+1, length);
				}
				
				if(nextToken!=null) {
					token.setToken(copyString(sql, token.getStartIndex(), nextToken.getEndIndex()));
					token.setEndIndex(nextToken.getEndIndex());
					token.setTokenType(Token.COMMENT);
					token.setEndByDot(false);
					token.setConcated(true);
				}
			}
			break;
		case Token.LEFT_SQUARE:
			findQuotedField(sql, token, length, Token.LEFT_SQUARE, Token.RIGHT_SQUARE);
			break;
		case Token.LEFT_BRACE:
			findQuotedField(sql, token, length, Token.LEFT_BRACE, Token.RIGHT_BRACE);
			break;
		case Token.NUMBER_SIGN:
			nextToken=findNextToken(sql, token.getEndIndex()+1, length);
			if(nextToken==null)
				break;
			
			// Example: "#{userId}" becomes one FIELD_NAME token.
			if(nextToken.getTokenType()==Token.LEFT_BRACE) {
				nextToken=findQuotedField(sql, nextToken, length, Token.LEFT_BRACE, Token.RIGHT_BRACE);
				if(nextToken!=null) {
					String sss = copyString(sql, token.getStartIndex(), nextToken.getEndIndex());
					token.setToken(BaseHelpUtils.trimAll(sss));
					token.setEndIndex(nextToken.getEndIndex());
					token.setTokenType(Token.FIELD_NAME);
					token.setEndByDot(false);
					token.setConcated(true);
				}								
					
			} else {
				// Otherwise "#name#" on one line becomes a field name, and a '#' with no second
				// '#' before the newline starts a comment running to that newline.
				int nidx = BaseHelpUtils.indexOf(sql, token.getEndIndex()+1, '#', false);
				endIndex = BaseHelpUtils.indexOf(sql, token.getEndIndex()+1, '\n', false);
				boolean isVar = false;
				if(nidx!=-1 && (endIndex==-1 || nidx<endIndex)) {
					endIndex=nidx;
					isVar = true;
				}
					
				if(endIndex!=-1) {
					String sss = copyString(sql, token.getStartIndex(), endIndex);
					token.setToken(BaseHelpUtils.trimAll(sss));
					token.setEndIndex(endIndex);
					token.setTokenType(isVar?Token.FIELD_NAME:Token.COMMENT);
					token.setEndByDot(false);
					token.setConcated(true);
				}
			}
			
			break;
		case Token.OPERATOR:
			if(!token.getToken().equals("-"))
				break;		
			nextToken=findNextToken(sql, token.getEndIndex()+1, length);
			if(nextToken!=null && nextToken.getTokenType()==Token.OPERATOR && token.getToken().equals("-")) {
				while(nextToken!=null && nextToken.getTokenType()==Token.OPERATOR && token.getToken().equals("-")) {
					nextToken=findNextToken(sql, nextToken.getEndIndex()+1, length);
				}
				
				if(nextToken!=null && nextToken.getTokenType()==Token.OPERATOR && nextToken.getToken().equals("-")) {
					token.setToken(copyString(sql, token.getStartIndex(), nextToken.getEndIndex()));
					token.setEndIndex(nextToken.getEndIndex());
					token.setTokenType(Token.START_COMMENT);
					token.setEndByDot(false);
					token.setConcated(true);
				}
				
			} else if(nextToken!=null && nextToken.getTokenType()==Token.RELATION_OPERATOR && (nextToken.getToken().equals(">") || nextToken.getToken().equals(">>"))) {
				// A '-' followed by a separate '>' or '>>' is joined into one JSON operator token
				// ending just before the next token.
				while(nextToken!=null && nextToken.getTokenType()==Token.RELATION_OPERATOR && (nextToken.getToken().equals(">") || nextToken.getToken().equals(">>"))) {
					nextToken=findNextToken(sql, nextToken.getEndIndex()+1, length);
				}
				token.setToken(BaseHelpUtils.trimAllSpaces(copyString(sql, token.getStartIndex(), nextToken.getStartIndex()-1),false));
				token.setEndIndex(nextToken.getStartIndex()-1);
				token.setTokenType(Token.JSONOP);
				token.setEndByDot(false);
				token.setConcated(true);
			} 
			break;
		case Token.START_COMMENT:
			if(token.getToken().startsWith("/*")) {
				endIndex = BaseHelpUtils.indexOf(sql, token.getEndIndex()+1, "*/",false);
				if(endIndex!=-1) {
					token.setToken(copyString(sql,token.getStartIndex(),endIndex+1));
					token.setEndIndex(endIndex+1);
					token.setTokenType(Token.COMMENT);
					token.setEndByDot(false);
					token.setConcated(true);
				}
			} else if(token.getToken().startsWith("--") || token.getToken().startsWith("//")) {
				endIndex = BaseHelpUtils.indexOf(sql, token.getEndIndex()+1, '\n',false);
				if(endIndex==-1)
					endIndex = length-1;
				if(endIndex!=-1) {
					String sss = copyString(sql,token.getStartIndex(),endIndex);
					boolean existsBracket = false;
					token.setToken(BaseHelpUtils.trimAll(sss));
					token.setEndIndex(existsBracket?endIndex-1:endIndex);
					token.setTokenType(Token.COMMENT);
					token.setEndByDot(false);
					token.setConcated(true);
				}
			}
			
			break;
		case Token.DOUBLE_QUOTE:
			// look for the closing token of the same type within a few tokens
			nextToken=findNextToken(sql, token.getEndIndex()+1, length);
			num = 0;
			while(nextToken!=null && nextToken.getTokenType()!=Token.DOUBLE_QUOTE) {
				if(nextToken!=null && (nextToken.isKeyWordToken() || nextToken.getTokenType()==Token.RIGHT_BRACKET || nextToken.getTokenType()==Token.LEFT_BRACKET)) {
					nextToken=null;
					break;
				}
				nextToken=findNextToken(sql, nextToken.getEndIndex()+1, length);
				if(++num>4) {
					nextToken=null;
					break;
				}
			}
			
			if(nextToken!=null) {
				token.setToken(copyString(sql, token.getStartIndex(), nextToken.getEndIndex()));
				token.setEndIndex(nextToken.getEndIndex());
				token.setTokenType(Token.FIELD_NAME);
				token.setEndByDot(false);
				token.setConcated(true);
			}
			break;
		case Token.TAGS:
			nextToken=findNextToken(sql, token.getEndIndex()+1, length);
			num = 0;
			while(nextToken!=null && nextToken.getTokenType()!=Token.FIELDORFUNCTIONNAME) {
				nextToken=findNextToken(sql, nextToken.getEndIndex()+1, length);
				if(++num>2) {
					nextToken=null;
					break;
				}
			}
			
			if(nextToken!=null) {
				token.setToken(copyString(sql, token.getStartIndex(), nextToken.getEndIndex()));
				token.setEndIndex(nextToken.getEndIndex());
				token.setTokenType(Token.FIELD_NAME);
				token.setEndByDot(false);
				token.setConcated(true);
			}
			break;
		case Token.ADDRESS:
			endIndex = BaseHelpUtils.indexOf(sql, token.getEndIndex()+1, ";", false);
			if(endIndex!=-1 && endIndex>=token.getEndIndex()+1) {
				String escapeRelation = copyString(sql, token.getEndIndex()+1, endIndex-1);
				
				switch(escapeRelation) {
					case "amp":
						token.setEndIndex(endIndex);
						token.setTokenType(Token.ADDRESS);
						break;
					case "lt":
						nextToken=findNextToken(sql, endIndex+1, length);
						processSomeSpecialToken(sql,nextToken,length);
						if(nextToken!=null && nextToken.getTokenType()==Token.RELATION_OPERATOR) {
							token.setTokenType(Token.RELATION_OPERATOR);
							token.setToken("<" + nextToken.getToken());
							token.setEndIndex(nextToken.getEndIndex());
							token.setSubTokenType(Token.getSubTokenType(token.getToken()));
						} else {
							token.setTokenType(Token.RELATION_OPERATOR);
							token.setToken("<");
							token.setEndIndex(endIndex);
							token.setSubTokenType(Token.getSubTokenType(token.getToken()));
						}					
						break;
					case "gt":
						nextToken=findNextToken(sql, endIndex+1, length);
						processSomeSpecialToken(sql,nextToken,length);
						if(nextToken!=null && nextToken.getTokenType()==Token.RELATION_OPERATOR) {
							token.setTokenType(Token.RELATION_OPERATOR);
							token.setToken(">" + nextToken.getToken());
							token.setEndIndex(nextToken.getEndIndex());
							token.setSubTokenType(Token.getSubTokenType(token.getToken()));
						} else {
							token.setTokenType(Token.RELATION_OPERATOR);
							token.setToken(">");
							token.setEndIndex(endIndex);
							token.setSubTokenType(Token.getSubTokenType(token.getToken()));
						}
										
						break;
					default:
						break;
				}
				
			}
			break;
		default:
			break;
				
		}
		
		if(token.isEndByDot()) {
			nextToken=findNextToken(sql, token.getEndIndex()+1, length);
			if(nextToken!=null) {
				if(nextToken.getTokenType()==Token.LEFT_SQUARE) {
					nextToken=findQuotedField(sql, nextToken, length, Token.LEFT_SQUARE, Token.RIGHT_SQUARE);
				} else if(nextToken.getTokenType()==Token.LEFT_BRACE) {
					nextToken=findQuotedField(sql, nextToken, length, Token.LEFT_BRACE, Token.RIGHT_BRACE);
				}
			}
						
			if(nextToken!=null) {
				token.setToken(copyString(sql, token.getStartIndex(), nextToken.getEndIndex()));
				token.setToken(BaseHelpUtils.trimAllSpaces(token.getToken(), false));
				token.setEndIndex(nextToken.getEndIndex());
				token.setTokenType(Token.FIELD_NAME);
				token.setEndByDot(false);
				token.setConcated(true);	
				token.setDottedField(true);
			}		
		} else if(token.isDollarToken()) {
			nextToken=findNextToken(sql, token.getEndIndex()+1, length);
			if(nextToken!=null) {
				if(nextToken.getTokenType()==Token.LEFT_SQUARE) {
					nextToken=findQuotedField(sql, nextToken, length, Token.LEFT_SQUARE, Token.RIGHT_SQUARE);
				} else if(nextToken.getTokenType()==Token.LEFT_BRACE) {
					nextToken=findQuotedField(sql, nextToken, length, Token.LEFT_BRACE, Token.RIGHT_BRACE);
					if(nextToken!=null) {
						Token nt=findNextToken(sql, nextToken.getEndIndex()+1, length);
						if(nt!=null && nt.getTokenType()==Token.FIELDORFUNCTIONNAME) {
							nextToken=nt;
						}
					}
				}
			}
						
			if(nextToken!=null) {
				token.setToken(copyString(sql, token.getStartIndex(), nextToken.getEndIndex()));
				token.setToken(BaseHelpUtils.trimAllSpaces(token.getToken(), false));
				token.setEndIndex(nextToken.getEndIndex());
				token.setTokenType(Token.FIELD_NAME);	
				token.setConcated(true);	
				token.setDollarToken(false);
			}
		}
	}
	
	public static void processSpecialToken(String sql,Token token,Token prevToken) {
		if(prevToken!=null && prevToken.isDollarToken() && token.isKeyWordToken()) {
			token.setTokenType(Token.FIELD_NAME);
			token.setToken(token.getToken().toLowerCase());
		} 
	}
	
	public static List<Token> findAllTokens(String sql,int maxNum) throws SQLException {
		VariableNum.set(0);
		List<Token> all = new ArrayList<>();
		int idx = 0;
		int count = 0;
		int preidx = 0;
		int length = sql.length();
		Token prevToken = null;
		Token nt = null;
		List<Token> temp = new ArrayList<>();
		boolean jumpOver = false;
		Stack<Token> brackets = new Stack<>();
		Stack<Token> braces = new Stack<>();
		Stack<Token> cases = new Stack<>();
		Stack<Token> begins = new Stack<>();
		Stack<Token> selects = new Stack<>();
		Stack<Token> squares = new Stack<>();
		Stack<Token> relations = new Stack<>();
		Stack<Token> ifs = new Stack<>();
		
		List<String> brackedString = new ArrayList<>();
		List<String> bracedString = new ArrayList<>();
		List<String> squareString = new ArrayList<>();
				
		Token nextToken=null;
		String blockText="";
		while(true) {
			jumpOver = false;
			if(maxNum!=0 && count>=maxNum) {
				break;
			}				
			
			Token token=findNextToken(sql, idx, length);			
			
			if(token==null)
				break;
			
			processSpecialToken(sql, token, prevToken);
			processSomeSpecialToken(sql, token, length);
						
			idx=token.getEndIndex()+1;
			if(idx<=preidx)
				break;
			else
				preidx=idx;			
							
			token.setTokenNo(count);
			
			switch(token.getTokenType()) {
				case Token.ASK:
					nt=findNextToken(sql, idx, length);
					// merge a dotted field, ':' and the following token into one token
					if(token.getToken().equals(":") && prevToken!=null && prevToken.isDottedField() && nt!=null && 
						(nt.getTokenType()==Token.STRING || nt.getTokenType()==Token.FIELDORFUNCTIONNAME)) {
						temp=new ArrayList<>();
						temp.add(prevToken);
						temp.add(token);
						temp.add(nt);
						jumpOver = true;
						
						prevToken.setEndIndex(nt.getEndIndex());
						idx=nt.getEndIndex()+1;
						if(idx<=preidx)
							break;
						else
							preidx=idx;
						prevToken.setToken(BaseHelpUtils.trimAllSpaces(SelectStatement.concatTokenNames(temp),false));
						prevToken.setTokenType(Token.FIELD_NAME);
						
						break;
					} else {
						int currentNum=VariableNum.get();
						VariableNum.set(++currentNum);
					}
					break;				
				case Token.SELECT:
					selects.push(token);
					break;
				case Token.FROM:
					if(selects.size()>0) {
						Token lastSelect = selects.pop();
						lastSelect.setAnotherNo(count);
						
					}
					break;
				case Token.CASE:
					cases.push(token);
					break;
				case Token.END:
					if(prevToken!=null && prevToken.getTokenType()==Token.AS)
						break;
					Token beginToken=null;
					Token caseToken=null;
					if(!cases.isEmpty())
						caseToken = cases.peek();
					if(!begins.isEmpty())
						beginToken = begins.peek();
					
					if(beginToken==null && caseToken==null)
						break;
					Token lastToken = getLastToken(caseToken,beginToken);			
					(lastToken == caseToken ? cases : begins).pop();
					lastToken.setAnotherNo(count);					
					break;				
				case Token.BEGIN:
					begins.push(token);
					break;					
				case Token.LEFT_BRACKET:
					brackets.push(token);
					break;		
				case Token.RIGHT_BRACKET:
					if(brackets.isEmpty()) {
						StringBuilder sbb = new StringBuilder();
						for(String ss : brackedString) {
							sbb.append("\n");
							sbb.append(ss);
						}
						
						sbb.append("\n");
						sbb.append(String.format("Error at : %1$s, Current Position: %2$d, Length: %3$d", 
								copyString(sql, idx),idx,sql.length()));
						throw new SQLException(sbb.toString());
					}						
										
					Token openBracket = brackets.pop();
					
					openBracket.setAnotherNo(count);
					
					blockText=copyString(sql, openBracket.getStartIndex(), idx-1);
					
					brackedString.add(blockText);
					
					break;
				case Token.RELATION_OPERATOR:
					if(prevToken==null)
						break;
					if((prevToken.getTokenType()!=Token.STRUCT && prevToken.getTokenType()!=Token.MAP
							&& prevToken.getTokenType()!=Token.ARRAY_TOKEN) || token.getSubTokenType()!=Token.RELATION_LE) {
						if(token.getSubTokenType()==Token.RELATION_GT && !relations.isEmpty()) {
							Token openRelation = relations.pop();
							openRelation.setAnotherNo(count);
						}
						break;
					}
					relations.push(token);
					break;
				case Token.LEFT_SQUARE:
					squares.push(token);
					break;
				case Token.JSONOP:
				case Token.DOT:
					if(prevToken==null)
						break;
					
					temp=new ArrayList<>();
					temp.add(prevToken);
					temp.add(token);
					nt=findNextToken(sql, token.getEndIndex()+1, length);	
					processSomeSpecialToken(sql,nt,length);
					temp.add(nt);
					if(nt==null)
						break;
					int prevType = prevToken.getTokenType();
					int nextType = nt.getTokenType();
					boolean isValid = prevType==Token.SQUARED_FIELD || prevType==Token.FIELD_NAME || nextType==Token.FIELDORFUNCTIONNAME || 
							 nextType==Token.RIGHT_BRACE || nextType==Token.RIGHT_SQUARE || (prevType==Token.NUMBER && nextType==Token.NUMBER) ||
							 prevType==Token.STRING || nextType==Token.STRING;
					if(prevType==Token.RIGHT_BRACKET)
						isValid = false;
					if(!isValid) {
						break;
					}
					
					
					jumpOver = true;
					
					prevToken.setEndIndex(nt.getEndIndex());
					idx=nt.getEndIndex()+1;
					if(idx<=preidx)
						break;
					else
						preidx=idx;
					prevToken.setToken(BaseHelpUtils.trimAllSpaces(SelectStatement.concatTokenNames(temp),false));
					
					if(prevToken.getTokenType()==Token.NUMBER && nt.getTokenType()==Token.NUMBER) {
						prevToken.setTokenType(Token.NUMBER);
					} else {
						prevToken.setDottedField(true);
						prevToken.setTokenType(Token.FIELD_NAME);
					}
										
					break;
				case Token.RIGHT_SQUARE:
					if(squares.isEmpty()) {
						StringBuilder sbb = new StringBuilder();
						for(String ss : squareString) {
							sbb.append("\n");
							sbb.append(ss);
						}
						
						sbb.append("\n");
						sbb.append(String.format("Error at : %1$s, Current Position: %2$d, Length: %3$d", 
								copyString(sql, idx),idx,sql.length()));
						throw new SQLException(sbb.toString());
					}						
										
					Token openSquare = squares.pop();
					
					openSquare.setAnotherNo(count);
					
					blockText=substring(sql, openSquare.getStartIndex(), idx);
					
					squareString.add(blockText);
					break;
				case Token.LEFT_BRACE:
					braces.push(token);
					break;
				case Token.RIGHT_BRACE:
					if(braces.isEmpty()) {
						StringBuilder sbb = new StringBuilder();
						for(String ss : bracedString) {
							sbb.append("\n");
							sbb.append(ss);
						}
						
						sbb.append("\n");
						sbb.append(String.format("Error at : %1$s, Current Position: %2$d, Length: %3$d", 
								copyString(sql, idx),idx,sql.length()));
						throw new SQLException(sbb.toString());
					}						
										
					Token openBrace = braces.pop();
					
					openBrace.setAnotherNo(count);
					
					blockText=copyString(sql, openBrace.getStartIndex(), idx-1);
					
					bracedString.add(blockText);
					break;
				case Token.IF:
					ifs.push(token);
					break;
				case Token.ENDIF:
					if(!ifs.isEmpty()) {
						Token openIf = ifs.pop();
						openIf.setAnotherNo(count);
					}					
					break;
				case Token.FIELDORFUNCTIONNAME:
					nextToken = findNextToken(sql, idx, length);
					if(nextToken!=null && nextToken.getTokenType()==Token.LEFT_BRACKET) {
						token.setTokenType(Token.FUNCTION);
						break;
					}
					token.setTokenType(Token.FIELD_NAME);
					break;
				case Token.ISNULL:
				case Token.REPLACE:
				case Token.ARRAY_TOKEN:
				case Token.MAP:
				case Token.OVER:
					// followed by an opening bracket: treat as a function call
					nextToken = findNextToken(sql, idx, length);
					if(nextToken!=null && nextToken.getTokenType()==Token.LEFT_BRACKET) {
						token.setTokenType(Token.FUNCTION);
					}
					break;
				default:
					break;
			}	
			
			if(jumpOver)
				continue;
			
			if(prevToken!=null) {
				prevToken.setNextToken(token);
				token.setPrevToken(prevToken);
			}
			
			all.add(token);
			prevToken = token;
			count++;
		}

		if(!brackets.isEmpty()) {
			StringBuilder sbb = new StringBuilder();
			for(String ss : brackedString) {
				sbb.append("\n");
				sbb.append(ss);
			}
			
			for(String ss : squareString) {
				sbb.append("\n");
				sbb.append(ss);
			}
			
			sbb.append("\n");
			sbb.append(String.format("Error at : %1$s", sql.substring(brackets.get(brackets.size()-1).getStartIndex())));
			throw new SQLException(sbb.toString());
		}
		return all;
	}
	
	public static Token getLastToken(Token t1, Token t2) {
		if(t1!=null && t2==null)
			return t1;
		if(t1==null && t2!=null)
			return t2;		
		if(t1.getTokenNo()>t2.getTokenNo())
			return t1;
		return t2;
	}		
	
	public static String unformatSQL(String sql) throws SQLException {
		return formatSQL(sql, null, true);
	}
	
	public static String formatSQL(String sql) throws SQLException {
		return formatSQL(sql,false);
	}
	
	public static String formatSQL(String sql,boolean javaStyle) throws SQLException {
		return formatSQL(sql,"",javaStyle);
	}
	
	public static String formatSQL(String sql, String spaces, boolean javaStyle) throws SQLException {
		return formatSQL(sql,spaces,javaStyle,null);
	}
	
	public static String formatSQL(String sql, String spaces, Object val) throws SQLException {
		return formatSQL(sql,spaces,false,val);
	}
	
	public static String formatSQL(String sql, Object val) throws SQLException {
		return formatSQL(sql,null,true,val);
	}
	
	public static int calcHashCode(String spaces,boolean javaStyle,Object o) {
		StringBuilder sb = new StringBuilder("_for_format");
		if(spaces==null)
			sb.append('0');
		else
			sb.append('1').append(spaces);
		if(javaStyle)
			sb.append('0');
		else
			sb.append('1');
		if(o==null)
			return sb.toString().hashCode();
		if(o instanceof Map<?, ?>) {
			Map<String, Object> mm = (Map<String, Object>)o;
			for(String k : mm.keySet()) {
				sb.append(k);
			}
		} else {
			Object[] values = (Object[])o;
			for(int i=0;i<values.length;i++) {
				if(values[i]==null)
					sb.append('0');
				else
					sb.append('1');
			}
		}
		return sb.toString().hashCode();
	}
	
	public static String substring(String source, int startIndex, int endIndex) {
		int length=source.length();
		return endIndex>=length?source.substring(startIndex):source.substring(startIndex, endIndex);
	}




  public static String copyString(String source, int startIndex) {
    return copyString(source, startIndex, Integer.MAX_VALUE);
  }

  public static String copyString(String source, int startIndex, int endIndex) {
    StringBuilder sb = new StringBuilder();
    int length = source == null ? 0 : source.length();

    if (length == 0) return sb.toString();
    if (startIndex == -1) return sb.toString();

    for (int i = startIndex; i < length && i <= endIndex; i++) {
      sb.append(source.charAt(i));
    }
    return sb.toString();
  }

  public static String formatSelectSQL(String sql, String spaces, boolean javaAliases, Object parameters) throws SQLException {
    SQLDescription desc = GetFromSQLCache(sql);
    Map<Integer, String> formattedSQLs = desc.getFormattedSQL();
    SqlStatement processedStatement = desc.getProcessedStatement();
    int hcp = calcHashCode(spaces, javaAliases, parameters);
    String formattedSQL = formattedSQLs.get(hcp);

    if (formattedSQL != null) {
      return formattedSQL;
    }

    if (processedStatement == null) {
      QueryCondition.variableNo.set(0);
      QueryCondition.variableNames.set(new ArrayList<>());
      processedStatement = positionSelectStatement(sql, desc.getProcessedTokens(), null);
      desc.setProcessedStatement(processedStatement);
    }

    desc.setJavaStyle(javaAliases);

    if (processedStatement == null) {
      return "";
    }

    processedStatement.setParameters(parameters);
    return SelectStatement.printSelectStatement(processedStatement, spaces, javaAliases, parameters);
  }


  public static List<Token> findAllTypedTokens(List<Token> tokens, int type) {
    List<Token> res = new ArrayList<>();

    for (Token t : tokens) {
      if (t.getTokenType() == type) {
        res.add(t);
      }
    }

    return res;
  }

  public static List<Integer> findAllTypedIndexes(List<Token> tokens, int type) {
    List<Integer> res = new ArrayList<Integer>();
    int idx = 0;

    for (Token t : tokens) {
      if (t.getTokenType() == type) {
        res.add(idx);
      }

      ++idx;
    }

    return res;
  }

  public static List<Integer> findAllTypedIndexes(List<Token> tokens, int[] type) {
    return findAllTypedIndexes(tokens, 0, type);
  }

  public static List<Integer> findAllTypedIndexes(List<Token> tokens, int startIndex, int[] type) {
    List<Integer> res = new ArrayList<Integer>();
    int idx = 0;

    for (Token t : tokens) {
      if (idx < startIndex) {
        ++idx;
        continue;
      }

      int i = t.getTokenType();

      for (int ii : type) {
        if (ii == i) {
          res.add(idx);
          break;
        }
      }

      ++idx;
    }

    return res;
  }

  public static String formatDeleteStatement(String sql, String spaces, boolean javaAliases, Object theValues, List<Token> tks) throws SQLException {
    StringBuilder sb = new StringBuilder();
    int fromidx = indexOf(tks, Token.FROM);
    int cidx = indexOf(tks, Token.WHERE);

    if (cidx == -1) return sql;

    List<Token> nameTokens = copyTokens(tks, fromidx + 1, cidx - 1);
    List<Token> conditionTokens = copyTokens(tks, cidx + 1);

    sb.append("DELETE FROM ");
    sb.append(SelectStatement.concatTokenNames(nameTokens));
    sb.append("\nWHERE\n");

    QueryCondition cd = new QueryCondition();

    cd.setStatement(null);
    cd.setOriginalSQL(sql);
    cd.setIsTopLevel(true);
    generateOrVariable(cd, sql, conditionTokens);

    String cc = SelectStatement.printConditions(cd, "  ", javaAliases);

    sb.append("  ");
    sb.append(BaseHelpUtils.trimStart(cc));

    return sb.toString();
  }

  public static String formatUpdateStatement(String sql, String spaces, boolean javaAliases, Object theValues, List<Token> tks) throws SQLException {
    StringBuilder sb = new StringBuilder();
    int idx = indexOf(tks, Token.SET);
    int whereidx = indexOf(tks, Token.WHERE);
    int fromidx = indexOf(tks, Token.FROM);
    List<Token> nameTokens = copyTokens(tks, 1, idx - 1);
    List<Token> fieldTokens = fromidx != -1 ? copyTokens(tks, idx + 1, fromidx - 1)
        : whereidx == -1 ? copyTokens(tks, idx + 1) : copyTokens(tks, idx + 1, whereidx - 1);
    List<Token> fromTokens = fromidx != -1 ? (whereidx != -1 ? copyTokens(tks, fromidx + 1, whereidx - 1) :
        copyTokens(tks, fromidx + 1)) : null;
    List<Token> conditionTokens = whereidx == -1 ? null : copyTokens(tks, whereidx + 1);
    QueryCondition cd = null;

    if (conditionTokens != null) {
      cd = new QueryCondition();
      cd.setStatement(null);
      cd.setOriginalSQL(sql);
      cd.setIsTopLevel(true);
      generateOrVariable(cd, sql, conditionTokens);
    }

    sb.append("UPDATE ");

    List<SelectTable> tables = SQLProcessor.positionSelectTables(sql, nameTokens, null);

    sb.append(SelectStatement.printSelectTables(tables, spaces, javaAliases, null));
    sb.append(" SET\n");

    if (tks.get(idx + 1).getTokenType() == Token.SUBEXPRESSION) {
      if (idx + 4 <= tks.size()) {
        fieldTokens = tks.get(idx + 1).getChildren();

        List<Token> valueTokens = tks.get(idx + 3).getChildren();

        sb.append("(\n");
        sb.append(SelectStatement.printFields(SQLProcessor.parseSelectFields(sql, fieldTokens, null), "", false));
        sb.append(") = (\n");
        sb.append(SelectStatement.printFields(SQLProcessor.parseSelectFields(sql, valueTokens, null), "", false));
        sb.append(")\n");
      } else {
        sb.append("(\n");
        fieldTokens = tks.get(idx + 1).getChildren();
        sb.append(SelectStatement.printFields(SQLProcessor.parseSelectFields(sql, fieldTokens, null), "", false));
        sb.append(")\n");
      }
    } else {
      List<SelectField> fields = SQLProcessor.parseSelectFields(sql, fieldTokens, null);

      sb.append(SelectStatement.printFields(fields, "", false));
    }

    if (fromidx != -1) {
      BaseHelpUtils.trimEndSpaces(sb);
      sb.append("\nFROM\n");

      List<SelectTable> selectTables = SQLProcessor.positionSelectTables(sql, fromTokens, null);

      sb.append(SelectStatement.printSelectTables(selectTables, spaces, javaAliases, null));
    }

    if (whereidx != -1) {
      sb.append("WHERE\n");

      String cc = SelectStatement.printConditions(cd, "  ", javaAliases);

      sb.append("  ");
      sb.append(BaseHelpUtils.trimStart(cc));
    }

    return sb.toString();
  }

  public static String getFormattedSQL(String sql, String spaces, boolean javaAliases, Object theValues, List<Token> tks) throws SQLException {
    SqlStatement stmt = GetFromSQLCache(sql).getProcessedStatement();

    if (stmt == null) {
      stmt = positionSelectStatement(sql, tks, null);
    }
    if (stmt != null) stmt.setParameters(theValues);

    return SelectStatement.printSelectStatement(stmt, spaces, javaAliases, theValues);
  }

  public static String formatQueryStatement(String sql, String spaces, boolean javaAliases, Object theValues, List<Token> tks) throws SQLException {
    StringBuilder sb = new StringBuilder();

    if (SQLProcessor.startsWith(tks, Token.SUBQUERY) && SQLProcessor.indexOf(tks, UNIONTOKENS) == -1) {
      List<SelectTable> tables = SQLProcessor.positionSelectTables(sql, tks, null);

      sb.append(SelectStatement.printSelectTables(tables, spaces, javaAliases, theValues));
      return sb.toString();
    }

    List<Integer> indexes = findAllTypedIndexes(tks, SQLSTARTTOKENS);
    boolean foundOtherTokens = false;
    boolean allSelectStatement = true;

    if (indexes.size() == 0 || SQLProcessor.indexOf(tks, UNIONTOKENS) >= 0) {
      sb.append(getFormattedSQL(sql, spaces, javaAliases, theValues, tks));
      return sb.toString();
    }

    for (Integer iii : indexes) {
      int tt = tks.get(iii).getTokenType();

      if (tt != Token.SELECT) {
        allSelectStatement = false;
      }

      if (tt != Token.WITH && tt != Token.SELECT) {
        foundOtherTokens = true;
        break;
      }
    }

    if (foundOtherTokens || allSelectStatement) {
      List<List<Token>> substmts = new ArrayList<List<Token>>();

      for (int ii = 0; ii < indexes.size(); ++ii) {
        if (ii < indexes.size() - 1) {
          substmts.add(SQLProcessor.copyTokens(tks, indexes.get(ii), indexes.get(ii + 1) - 1));
        } else {
          substmts.add(SQLProcessor.copyTokens(tks, indexes.get(ii)));
        }
      }

      String temp;
      int count = 0;

      temp = "";

      for (List<Token> tts : substmts) {
        if (count++ > 0) sb.append("\n");

        if (SQLProcessor.startsWith(tts, SELECTTOKENS)) {
          temp = copyString(sql, tts.get(0).getStartIndex(), tts.get(tts.size() - 1).getEndIndex());
          sb.append(getFormattedSQL(temp, spaces, javaAliases, theValues, tts));
        } else {
          sb.append(SelectStatement.concatTokenNames(tts));
        }
      }

      return sb.toString();
    } else {
      sb.append(getFormattedSQL(sql, spaces, javaAliases, theValues, tks));
      return sb.toString();
    }
  }

  public static String formatInsertStatement(String sql, String spaces, boolean javaAliases, Object theValues, List<Token> tks) throws SQLException {
    StringBuilder sb = new StringBuilder();
    int valueidx = SQLProcessor.indexOf(tks, Token.VALUES);
    List<Token> tableNameTokens = null;
    int intoidx = SQLProcessor.indexOf(tks, new int[]{Token.INTO, Token.OVERWRITE});
    int selectIdx = SQLProcessor.indexOf(tks, SELECTTOKENS);
    int colidx = SQLProcessor.indexOf(tks, Token.SUBEXPRESSION);
    List<List<SelectField>> valuesList = null;
    List<SelectField> fields = null;
    int commaidx = -1;

    if (colidx != -1 && selectIdx != -1 && colidx > selectIdx) {
      colidx = -1;
    }

    if (colidx != -1 && valueidx != -1 && colidx > valueidx) {
      colidx = -1;
    }

    if (colidx != -1) {
      fields = SQLProcessor.parseSelectFields(sql, tks.get(colidx).getChildren(), null);
    }

    if (valueidx > 0 && valueidx + 1 <= tks.size() - 1 && tks.get(valueidx + 1).getTokenType() == Token.SUBEXPRESSION) {
      valuesList = new ArrayList<List<SelectField>>();

      List<Token> value_Tokens = SQLProcessor.copyTokens(tks, valueidx + 1);

      commaidx = SQLProcessor.indexOf(value_Tokens, Token.COMMA);

      if (commaidx == -1) {
        for (Token t : value_Tokens) {
          if (t.getTokenType() != Token.SUBEXPRESSION) continue;

          valuesList.add(SQLProcessor.parseSelectFields(sql, t.getChildren(), null));
        }
      } else {
        List<List<Token>> valueTokens = SQLProcessor.splitByTokenType(tks, valueidx + 1, Token.COMMA, false);

        for (List<Token> tts : valueTokens) {
          if (tts.get(0).getTokenType() != Token.SUBEXPRESSION) continue;

          valuesList.add(SQLProcessor.parseSelectFields(sql, tts.get(0).getChildren(), null));
        }
      }
    }

    if (intoidx != -1) {
      if (colidx != -1) {
        tableNameTokens = SQLProcessor.copyTokens(tks, intoidx + 1, colidx - 1);
      } else if (valueidx != -1) {
        tableNameTokens = SQLProcessor.copyTokens(tks, intoidx + 1, valueidx - 1);
      } else if (selectIdx != -1) {
        tableNameTokens = SQLProcessor.copyTokens(tks, intoidx + 1, selectIdx - 1);
      }
    } else {
      tableNameTokens = null;
    }

    sb.append(spaces == null ? " " : spaces);
    sb.append("INSERT ");

    if (tableNameTokens != null) {
      sb.append(tks.get(intoidx).getToken());
      sb.append(" ");
      sb.append(SelectStatement.concatTokenNames(tableNameTokens));
    }

    if (fields != null) {
      sb.append("\n");
      sb.append(spaces == null ? " " : spaces);
      sb.append("(\n");
      sb.append(SelectStatement.printFields(fields, spaces == null ? " " : spaces, false));
      sb.append(spaces == null ? " " : spaces);
      sb.append(")\n");
    } else {
      sb.append(" ");
    }

    if (valueidx != -1) {
      sb.append(spaces == null ? " " : spaces);
      sb.append("VALUES\n");
    }

    if (valuesList != null) {
      int cc = 0;

      for (List<SelectField> ff : valuesList) {
        if (cc++ > 0) {
          if (commaidx != -1) {
            sb.append(spaces == null ? " " : spaces);
            sb.append(",");
          }

          sb.append("\n");
        }

        sb.append(spaces == null ? " " : spaces);
        sb.append("(\n");
        sb.append(SelectStatement.printFields(ff, spaces == null ? " " : spaces, false));
        sb.append(spaces == null ? " " : spaces);
        sb.append(")\n");
      }
    }

    if (selectIdx > 0) {
      if (sb.length() > 0 && sb.charAt(sb.length() - 1) != '\n')
        sb.append("\n");

      boolean iswith = tks.get(selectIdx).getTokenType() == Token.WITH;

      if (iswith && tks.get(selectIdx + 1).getTokenType() == Token.SUBQUERY) {
        int realidx = SQLProcessor.indexOf(tks, selectIdx + 2, new int[]{Token.SELECT, Token.SUBQUERY});

        sb.append(SelectStatement.concatTokenNames(SQLProcessor.copyTokens(tks, selectIdx, realidx - 1)));
        sb.append("\n");

        boolean issubquery = tks.get(realidx).getTokenType() == Token.SUBQUERY;

        if (issubquery) sb.append("(\n");

        int startIndex = tks.get(realidx).getStartIndex();
        String selectString = issubquery ? tks.get(realidx).getToken() : sql.substring(startIndex);

        sb.append(formatSelectSQL(selectString, issubquery ? spaces + "  " : spaces, javaAliases, theValues));

        if (issubquery) sb.append(")\n");
        if (issubquery && realidx < tks.size() - 1)
          sb.append(SelectStatement.concatTokenNames(SQLProcessor.copyTokens(tks, realidx + 1)));
      } else {
        boolean issubquery = tks.get(selectIdx).getTokenType() == Token.SUBQUERY;

        if (issubquery) sb.append("(\n");

        int startIndex = tks.get(selectIdx).getStartIndex();
        String selectString = issubquery ? tks.get(selectIdx).getToken() : sql.substring(startIndex);

        sb.append(formatSelectSQL(selectString, issubquery ? spaces + "  " : spaces, javaAliases, theValues));

        if (issubquery) sb.append(")\n");
        if (issubquery && selectIdx < tks.size() - 1)
          sb.append(SelectStatement.concatTokenNames(SQLProcessor.copyTokens(tks, selectIdx + 1)));
      }

      return sb.toString();
    }

    return sb.toString();
  }

  public static String formatMergeStatement(String sql, String spaces, boolean javaAliases, Object theValues, List<Token> tks) throws SQLException {
    int idx = -1;
    StringBuilder sb = new StringBuilder();
    int intoidx = SQLProcessor.indexOf(tks, Token.INTO);
    int usingidx = SQLProcessor.indexOf(tks, Token.USING);
    int onidx = SQLProcessor.indexOf(tks, Token.ON);
    List<Integer> whenidxes = findAllTypedIndexes(tks, Token.WHEN);
    List<Integer> thenidxes = findAllTypedIndexes(tks, Token.THEN);
    List<Token> intoTableTokens = copyTokens(tks, intoidx + 1, usingidx - 1);
    List<Token> tableNameTokens = copyTokens(tks, usingidx + 1, onidx - 1);
    List<Token> conditionTokens = copyTokens(tks, onidx + 1, whenidxes.get(0) - 1);
    List<SelectTable> intoTables = SQLProcessor.positionSelectTables(sql, intoTableTokens, null);
    List<SelectTable> usingTables = SQLProcessor.positionSelectTables(sql, tableNameTokens, null);
    QueryCondition cd = null;

    sb.append("MERGE INTO ");
    sb.append(SelectStatement.printSelectTables(intoTables, spaces, javaAliases, theValues));
    sb.append("USING\n");
    sb.append(SelectStatement.printSelectTables(usingTables, spaces, javaAliases, theValues));
    sb.append("  ON");

    if (conditionTokens != null) {
      cd = new QueryCondition();
      cd.setStatement(null);
      cd.setOriginalSQL(sql);
      cd.setIsTopLevel(true);
      generateOrVariable(cd, sql, conditionTokens);
      sb.append(SelectStatement.printConditions(cd, "  ", javaAliases));
    }

    for (int i = 0; i < whenidxes.size(); ++i) {
      int whenidx = whenidxes.get(i);
      int thenidx = thenidxes.get(i);

      conditionTokens = copyTokens(tks, whenidx + 1, thenidx - 1);

      List<Token> actionTokens;

      if (i == whenidxes.size() - 1) {
        actionTokens = copyTokens(tks, thenidx + 1);
      } else {
        actionTokens = copyTokens(tks, thenidx + 1, whenidxes.get(i + 1) - 1);
      }

      cd = new QueryCondition();
      cd.setStatement(null);
      cd.setOriginalSQL(sql);
      cd.setIsTopLevel(true);
      generateOrVariable(cd, sql, conditionTokens);
      sb.append(" WHEN ");
      sb.append(SelectStatement.printConditions(cd, "  ", javaAliases));
      sb.append(" THEN ");

      if (startsWith(actionTokens, Token.UPDATE)) {
        sb.append(formatUpdateStatement(sql, spaces, javaAliases, theValues, actionTokens));
      } else {
        sb.append(formatInsertStatement(sql, spaces, javaAliases, theValues, actionTokens));
      }
    }

    return sb.toString();
  }



  public static String formatCreateStatement(String sql, String spaces, boolean javaStyle, Object m, List<Token> tks) throws SQLException
  {
    int idx = -1;
    Token tableToken = null;
    List<Token> tableNameTokens = null;
    List<SelectField> fields = null;
    StringBuilder sb = new StringBuilder();
    //check is function create
    int tableidx = indexOf(tks, new int[] { Token.TABLE, Token.VIEW });
    if (startsAllWith(tks, 1, new int[] { Token.OR, Token.REPLACE, Token.FUNCTIONNAME }))
    {
      List<SelectField> args = null, tableFields = null;
      int returnqueryidx = indexAllOf(tks, new int[] { Token.RETURN, Token.QUERY });
      int returnstableidx = indexAllOf(tks, new int[] { Token.RETURNS, Token.TABLE });
      int firstsubexpression = indexOf(tks, Token.SUBEXPRESSION);
      int functionidx = indexOf(tks, Token.FUNCTIONNAME);
      List<Token> functionNameTokens = copyTokens(tks, functionidx + 1,
          firstsubexpression - 1);
      if (firstsubexpression != -1)
      {
        args = SQLProcessor.parseSelectFields(sql,
            tks.get(firstsubexpression).getChildren(), null);
      }
      if (returnstableidx != -1)
      {
        tableFields = SQLProcessor
            .parseSelectFields(sql, tks.get(returnstableidx + 2).getChildren(), null);
      }
      sb.append("CREATE OR REPLACE FUNCTION ");
      sb.append(SelectStatement.concatTokenNames(functionNameTokens));
      if (args != null && !args.isEmpty())
      {
        sb.append("\n(\n");
        sb.append(SelectStatement.printFields(args, "", false));
        sb.append(")\n");
      }
      else
      {
        sb.append("()\n");
      }
      if (returnstableidx != -1)
      {
        sb.append("RETURNS TABLE (\n");
        sb.append(SelectStatement.printFields(tableFields, "", false));
        sb.append(")\n");
      }
      int startIndex = returnstableidx != -1 ? returnstableidx + 3
          : firstsubexpression + 1;
      if (returnqueryidx != -1)
      {
        List<Token> otherTokens = copyTokens(tks, startIndex, returnqueryidx - 1);
        sb.append(SelectStatement.concatTokenNames(otherTokens));
        sb.append("\nRETURN QUERY\n");
        sb.append(SQLProcessor.formatQueryStatement(sql, spaces, javaStyle, m,
            copyTokens(tks, returnqueryidx + 2)));
      }
      else
      {
        List<Token> otherTokens = copyTokens(tks, startIndex + 1);
        sb.append(SelectStatement.concatTokenNames(otherTokens));
      }
      return sb.toString();
    }
    else if (tableidx >= 1)
    {
      tableToken = tks.get(tableidx);
      tableNameTokens = null;
      fields = null;
      int columnidx = indexOf(tks, Token.SUBEXPRESSION);
      idx = indexOf(tks, Token.AS);
      int selidx = indexOf(tks, new int[] { Token.SELECT, Token.WITH, Token.SUBQUERY });
      if ((idx > 0 && columnidx > 0 && idx > columnidx)
          || (idx == -1 && columnidx > 0))
      {
        tableNameTokens = copyTokens(tks, tableidx + 1, columnidx - 1);
        fields = SQLProcessor.parseSelectFields(sql, tks.get(columnidx).getChildren(),
            null);
      }
      else
      {
        tableNameTokens = copyTokens(tks, tableidx + 1, idx - 1);
      }
      if (tableidx == 1)
      {
        sb.append("CREATE ");
        sb.append(tableToken.getToken());
        sb.append(" ");
      }
      else
      {
        sb.append("CREATE ");
        if (tableidx >= 2)
          sb.append(SelectStatement.concatTokenNames(copyTokens(tks, 1, tableidx - 1)));
        sb.append(" ");
        sb.append(tableToken.getToken());
        sb.append(" ");
      }
      sb.append(SelectStatement.concatTokenNames(tableNameTokens));
      if (fields != null)
      {
        sb.append("\n(\n");
        sb.append(SelectStatement.printFields(fields, "", false));
        sb.append(")\n");
      }
      if (idx != -1 && idx < tks.size() - 1 && startsWith(tks, idx + 1, SELECTTOKENS))
      {
        sb.append(" AS\n");
        if (startsWith(tks, idx + 1, SELECTTOKENS))
        {
          sb.append(SQLProcessor.formatQueryStatement(sql, spaces, javaStyle, m,
              copyTokens(tks, idx + 1)));
        }
        else
        {
          sb.append(sql.substring(tks.get(idx + 1).getStartIndex()));
        }

      }
      else
      {
        List<Token> otherTokens = copyTokens(tks, columnidx + 1);
        if (!otherTokens.isEmpty())
        {
          int tn = otherTokens.size();
          Token lastToken = otherTokens.get(tn - 1);
          List<Integer> engineidxes = findAllTypedIndexes(lastToken.getChildren(),
              Token.PARTITION);
          if (engineidxes.size() <= 1)
          {
            sb.append(SelectStatement.concatTokenNames(otherTokens));
          }
          else
          {
            sb.append(
                SelectStatement.concatTokenNames(copyTokens(otherTokens, 0, tn - 2)));
            sb.append("(\n  ");
            int tnum = engineidxes.size();
            for (int ii = 0; ii < tnum; ii++)
            {
              if (ii > 0)
                sb.append("\n  ");
              if (ii == tnum - 1)
                sb.append(SelectStatement.concatTokenNames(
                    copyTokens(lastToken.getChildren(), engineidxes.get(ii))));
              else
                sb.append(SelectStatement.concatTokenNames(copyTokens(lastToken.getChildren(),
                    engineidxes.get(ii), engineidxes.get(ii + 1) - 1)));
            }
            sb.append("\n)\n");
          }
        }
      }

      return sb.toString();
    }
    else if (startsAllWith(tks, 1,
        new int[] { Token.OR, Token.REPLACE, Token.VIEW }))
    {
      int asidx = indexOf(tks, Token.AS);
      int fidx = indexOf(tks, Token.SUBEXPRESSION);
      if (fidx > asidx)
      {
        fidx = -1;
        fields = null;
      }
      else if (fidx != -1)
      {
        fields = SQLProcessor.parseSelectFields(sql, tks.get(fidx).getChildren(), null);
      }
      tableNameTokens = copyTokens(tks, 4, fidx == -1 ? asidx - 1 : fidx - 1);
      List<Token> selectTokens = copyTokens(tks, asidx + 1);
      sb.append("CREATE OR REPLACE VIEW ");
      sb.append(SelectStatement.concatTokenNames(tableNameTokens));
      if (fields != null)
      {
        sb.append("\n(\n");
        sb.append(SelectStatement.printFields(fields, "", false));
        sb.append(") AS\n");
      }
      else
      {
        sb.append("\nAS\n");
      }
      sb.append(SQLProcessor.formatQueryStatement(sql, spaces, javaStyle, m,
          selectTokens));
      return sb.toString();
    }
    idx = indexAllOf(tks, new int[] { Token.RETURN, Token.QUERY });
    int selectidx = indexOf(tks, SELECTTOKENS);
    if (selectidx != -1)
    {
      if ((tks.get(selectidx).getTokenType() == Token.WITH
          || tks.get(selectidx).getTokenType() == Token.SELECT)
          && tks.get(selectidx + 1).getTokenType() != Token.FIELD_NAME)
      {
        selectidx = -1;
      }
    }
    if (idx > 0)
    {
      int startIndex = tks.get(idx + 2).getStartIndex();
      sb.append(sql.substring(0, startIndex));
      if (sb.length() > 0 && sb.charAt(sb.length() - 1) != '\n')
        sb.append('\n');
      sb.append(SQLProcessor.formatQueryStatement(sql, spaces, javaStyle, m,
          copyTokens(tks, idx + 2)));
      return sb.toString();
    }
    else if (selectidx != -1)
    {
      int startIndex = tks.get(selectidx).getStartIndex();
      sb.append(sql.substring(0, startIndex));
      if (sb.length() > 0 && sb.charAt(sb.length() - 1) != '\n')
        sb.append('\n');
      sb.append(SQLProcessor.formatQueryStatement(sql, spaces, javaStyle, m,
          copyTokens(tks, selectidx)));
      return sb.toString();
    }
    else
    {
      return SelectStatement.concatTokenNames(tks);
    }
  }

  public static String formatOtherStatement(String sql, String spaces, boolean javaStyle, Object m, List<Token> tks) throws SQLException
  {
    StringBuilder sb = new StringBuilder();
    int idx = -1;
    idx = indexAllOf(tks, new int[] { Token.RETURN, Token.QUERY });
    int selectidx = indexOf(tks, SELECTTOKENS);
    if (selectidx != -1 && startsWith(tks, selectidx, Token.WITH))
    {
      if (!startsWith(tks, selectidx + 1, Token.FIELD_NAME))
      {
        selectidx = -1;
      }
    }
    if (idx > 0)
    {
      int startIndex = tks.get(idx + 2).getStartIndex();
      sb.append(BaseHelpUtils.trimAll(sql.substring(0, startIndex)));
      sb.append("\n");
      sb.append(SQLProcessor.formatQueryStatement(sql, spaces, javaStyle, m,
          copyTokens(tks, idx + 2)));
      return sb.toString();
    }
    else if (selectidx != -1)
    {
      int startIndex = tks.get(selectidx).getStartIndex();
      sb.append(BaseHelpUtils.trimAll(sql.substring(0, startIndex)));
      sb.append("\n");
      sb.append(SQLProcessor.formatQueryStatement(sql, spaces, javaStyle, m,
          copyTokens(tks, selectidx)));
      return sb.toString();
    }
    else
    {
      return SelectStatement.concatTokenNames(tks);
    }
  }

  // counts the characters that canEscape does not skip
  public static int countChars(String source)
  {
    if (source == null)
      return 0;
    int count = 0;
    char ch;
    for (int i = 0; i < source.length(); i++)
    {
      ch = source.charAt(i);
      if (SQLProcessor.canEscape(ch))
        continue;
      else
        count++;
    }
    return count;
  }

  public static String formatSingleStatement(String stmt, String spaces, boolean javaStyle, Object m) throws SQLException
  {
    String retString = null;
    SQLDescription desc = SQLProcessor.GetFromSQLCache(stmt);
    int hd = calcHashCode(spaces, javaStyle, m);
    if (desc.getFormattedSQL() != null && desc.getFormattedSQL().get(hd) != null)
      return desc.getFormattedSQL().get(hd);
    List<Token> tks;
    if (desc.getProcessedTokens() == null || desc.getProcessedTokens().isEmpty())
    {
      return stmt;
    }
    boolean isQuery = false;
    int sourceCount = countChars(stmt), targetCount = 0;
    QueryCondition.variableNo.set(0);
    QueryCondition.variableNames.set(new ArrayList<VariableName>());
    StringBuilder sb = new StringBuilder();
    tks = desc.getProcessedTokens();
    int startIndex = 0;
    // skip the leading comment tokens (a statement of comments alone keeps its last one)
    while (startIndex < tks.size() - 1 && tks.get(startIndex).getTokenType() == Token.COMMENT)
      startIndex++;
    Token t = desc.getProcessedTokens().get(startIndex);
    if (startIndex > 0)
    {
      sb.append(SelectStatement
          .concatTokenNames(copyTokens(tks, 0, startIndex - 1)));
      sb.append("\n");
      tks = copyTokens(tks, startIndex);
    }
    boolean valid = true;
    switch (t.getTokenType())
    {
      case Token.SELECT:
      case Token.SUBQUERY:
      case Token.WITH:
        isQuery = true;
        sb.append(formatQueryStatement(stmt, spaces, javaStyle, m, tks));
        retString = sb.toString();
        break;
      case Token.CREATE:
        isQuery = indexOf(desc.getProcessedTokens(), SELECTTOKENS) > 0;
        sb.append(formatCreateStatement(stmt, spaces, javaStyle, m, tks));
        retString = sb.toString();
        break;
      case Token.INSERT:
        isQuery = indexOf(desc.getProcessedTokens(), SQLProcessor.SELECTTOKENS) > 0;
        sb.append(formatInsertStatement(stmt, spaces, javaStyle, m, tks));
        retString = sb.toString();
        break;
      case Token.UPDATE:
        sb.append(formatUpdateStatement(stmt, spaces, javaStyle, m, tks));
        retString = sb.toString();
        break;
      case Token.DELETE:
        sb.append(formatDeleteStatement(stmt, spaces, javaStyle, m, tks));
        retString = sb.toString();
        break;
      case Token.MERGE:
        sb.append(formatMergeStatement(stmt, spaces, javaStyle, m, tks));
        retString = sb.toString();
        break;
      default:
        sb.append(formatOtherStatement(stmt, spaces, javaStyle, m, tks));
        retString = sb.toString();
        break;
    }
    desc.getFormattedSQL().put(hd, retString);
    targetCount = countChars(retString);
    if (sourceCount != targetCount)
    {
      valid = isDiffStringValid(stmt, retString, sourceCount, targetCount);
    }

    return retString;
  }

  // compares source and formatted text, skipping characters that canEscape accepts
  public static boolean isDiffStringValid(String source, String target, int sourceCount, int targetCount)
  {
    StringBuilder sb = new StringBuilder();
    int srcIdx = 0, tgtIdx = 0, srcLen = source.length(), tgtLen = target.length();
    char srcChar = 0, tgtChar = 0;
    boolean ret = true;
    List<String> diffStrings = new ArrayList<>();
    while (true)
    {
      while (srcIdx < srcLen)
      {
        srcChar = Character.toLowerCase(source.charAt(srcIdx));
        if (SQLProcessor.canEscape(srcChar))
        {
          srcIdx++;
          continue;
        }
        else
          break;
      }
      while (tgtIdx < tgtLen)
      {
        tgtChar = Character.toLowerCase(target.charAt(tgtIdx));
        if (SQLProcessor.canEscape(tgtChar))
        {
          tgtIdx++;
          continue;
        }
        else
          break;
      }
      String s1 = source.substring(srcIdx), s2 = target.substring(tgtIdx);
      if (srcChar != tgtChar)
      {
        String ss = "";
        int idx1 = -1, idx2 = -1;
        String nextTargetWord = null;
        if (sourceCount > targetCount)
        {
          nextTargetWord = BaseHelpUtils.findNextWord(target, tgtIdx);
          if (nextTargetWord == null)
          {
            return true;
          }
          idx1 = BaseHelpUtils.indexOf(source, srcIdx + 1, nextTargetWord, false);
          if (idx1 == -1)
            idx1 = srcLen - 1;
          ss = SQLProcessor.copyString(source, srcIdx, idx1 - 1);
        }
        else
        {
          nextTargetWord = BaseHelpUtils.findNextWord(source, srcIdx);
          if (nextTargetWord == null)
          {
            return true;
          }
          idx2 = BaseHelpUtils.indexOf(target, tgtIdx + 1, nextTargetWord, false);
          if (idx2 == -1)
            idx2 = tgtLen - 1;
          ss = SQLProcessor.copyString(target, tgtIdx, idx2 - 1);
        }
        sb.append("<-- ");
        sb.append(ss);
        sb.append(" Position: ");
        sb.append((sourceCount > targetCount ? srcIdx : tgtIdx));
        sb.append(" Length: ");
        sb.append(ss.length());
        diffStrings.add(ss);
        sb.setLength(0);
        Token t = SQLProcessor.findNextToken(ss, 0, ss.length());
        if (t != null && t.getTokenType() != Token.START_COMMENT
            && t.getTokenType() != Token.COMMA)
          ret = false;
        if (sourceCount > targetCount)
        {
          srcIdx = idx1;
        }
        else
        {
          tgtIdx = idx2;
        }
      }
      srcIdx++;
      tgtIdx++;
      if (srcIdx < srcLen && tgtIdx < tgtLen)
      {
        srcChar = source.charAt(srcIdx);
        tgtChar = target.charAt(tgtIdx);
      }
      else
      {
        break;
      }
    }
    if (srcIdx < srcLen - 1)
    {
      sb.append("<-- ");
      sb.append(source.substring(srcIdx));
    }
    if (tgtIdx < tgtLen - 1)
    {
      sb.append("--> ");
      sb.append(target.substring(tgtIdx));
    }
    return ret;
  }

  public static String formatSQL(String sql, String spaces, boolean javaStyle, Object m) throws SQLException
  {
    if (m != null)
      javaStyle = true;
    if (sql == null || sql.isEmpty())
      return "";
    sql = BaseHelpUtils.trimAll(sql);
    int length = sql.length();
    // strip enclosing double quotes
    while ((length = sql.length()) > 2 && sql.charAt(0) == '"'
        && sql.charAt(length - 1) == '"')
    {
      sql = SQLProcessor.copyString(sql, 1, length - 2);
    }
    boolean isOK = SQLProcessor.isBracketCorrect(sql);
    int idx = 0;
    List<String> stmts = SQLProcessor.splitSQL(sql);
    if (!stmts.isEmpty())
    {
      StringBuilder sb = new StringBuilder();
      int count = 0;
      for (String stmt : stmts)
      {
        stmt = BaseHelpUtils.trimAll(stmt);
        if (BaseHelpUtils.isNullOrEmpty(stmt))
        {
          continue;
        }
        if (count++ > 0)
        {
          BaseHelpUtils.trimEnd(sb);
          sb.append(";\n");
        }
        sb.append(formatSingleStatement(stmt, spaces, javaStyle, m));
      }
      return sb.toString();
    }
    else
    {
      return formatSingleStatement(sql, spaces, javaStyle, m);
    }
  }

  public static List<List<Token>> splitByTokenTypes(List<Token> source, int[] types, boolean includeKey)
  {
    return splitByTokenTypes(source, 0, types, includeKey);
  }

  public static List<List<Token>> splitByTokenTypes(List<Token> source, int startIndex, int[] types, boolean includeKey)
  {
    List<List<Token>> res = new ArrayList<>();
    List<Token> tts = new ArrayList<>();
    for (int i = startIndex; i < source.size(); i++)
    {
      Token tt = source.get(i);
      boolean found = false;
      for (int ii = 0; ii < types.length; ii++)
      {
        if (tt.getTokenType() == types[ii])
        {
          found = true;
          break;
        }
      }
      if (found)
      {
        if (tts.size() > 0)
          res.add(tts);
        tts = new ArrayList<>();
        if (includeKey)
          tts.add(tt);
      }
      else
      {
        tts.add(tt);
      }
    }
    if (tts.size() > 0)
      res.add(tts);
    return res;
  }



    public static Token findNextToken(String sql, int pos, int length) {
        Map<Integer, Token> tokenIdx = TOKENINDEXES.get(sql);
        if (tokenIdx == null) {
            tokenIdx = TOKENINDEXES.computeIfAbsent(sql, k -> new ConcurrentHashMap<Integer, Token>());
        }
        Token cachedToken = tokenIdx.get(pos);
        if (cachedToken != null) {
            return cachedToken;
        }
        int idx = pos;
        char ch;
        int dotidx = -1;
        while (idx < length && canEscape(sql.charAt(idx))) {
            idx++;
        }

        if (idx >= length) {
            return null;
        }

        ch = sql.charAt(idx);

        if (ch == '{') {
            Token t = new Token();
            t.setToken(String.valueOf(ch));
            t.setSingleChar(true);
            t.setCharToken(ch);
            t.setTokenType(Token.LEFT_BRACE);
            t.setStartIndex(idx);
            t.setEndIndex(idx);
            t.setTokenLength(1);
            tokenIdx.put(pos, t);
            return t;
        } else if (ch == '}') {
            Token t = new Token();
            t.setToken(String.valueOf(ch));
            t.setSingleChar(true);
            t.setCharToken(ch);
            t.setTokenType(Token.RIGHT_BRACE);
            t.setStartIndex(idx);
            t.setEndIndex(idx);
            t.setTokenLength(1);
            tokenIdx.put(pos, t);
            return t;
        } else if (ch == '[') {
            Token t = new Token();
            t.setToken(String.valueOf(ch));
            t.setSingleChar(true);
            t.setCharToken(ch);
            t.setTokenType(Token.LEFT_SQUARE);
            t.setStartIndex(idx);
            t.setEndIndex(idx);
            t.setTokenLength(1);
            tokenIdx.put(pos, t);
            return t;
        } else if (ch == ']') {
            Token t = new Token();
            t.setToken(String.valueOf(ch));
            t.setSingleChar(true);
            t.setCharToken(ch);
            t.setTokenType(Token.RIGHT_SQUARE);
            t.setStartIndex(idx);
            t.setEndIndex(idx);
            t.setTokenLength(1);
            tokenIdx.put(pos, t);
            return t;
        } else if (ch == '|') {
            int startIdex = idx;
            idx++;
            if (idx < length) {
                ch = sql.charAt(idx);
                while (ch == '|') {
                    idx++;
                    if (idx >= length) {
                        break;
                    }
                    ch = sql.charAt(idx);
                }
            }
            Token t = new Token();
            t.setToken(copyString(sql, startIdex, idx - 1));
            t.setTokenLength(t.getToken().length());
            t.setStartIndex(startIdex);
            t.setEndIndex(idx - 1);
            t.setTokenType(Token.SPLUS);
            tokenIdx.put(pos, t);
            return t;
        } else if (ch == '&') {
            int startIdex = idx;
            idx++;
            if (idx < length) {
                ch = sql.charAt(idx);
                while (ch == '&') {
                    idx++;
                    if (idx >= length) {
                        break;
                    }
                    ch = sql.charAt(idx);
                }
            }
            Token t = new Token();
            t.setToken(copyString(sql, startIdex, idx - 1));
            t.setTokenLength(t.getToken().length());
            t.setStartIndex(startIdex);
            t.setEndIndex(idx - 1);
            if (t.getEndIndex() > t.getStartIndex()) {
                t.setTokenType(Token.SPLUS);
            } else {
                t.setTokenType(Token.ADDRESS);
            }
            tokenIdx.put(pos, t);
            return t;
        } else if (ch == '`') {
            int startIdex = idx;
            idx++;
            if (idx < length) {
                ch = sql.charAt(idx);
                while (ch != '`') {
                    idx++;
                    if (idx >= length) {
                        break;
                    }
                    ch = sql.charAt(idx);
                }
            }
            Token t = new Token();
            //skip ` symbol
            t.setToken(copyString(sql, startIdex + 1, idx - 1));
            t.setTokenLength(t.getToken().length());
            t.setStartIndex(startIdex);
            t.setEndIndex(idx);
            t.setTokenType(Token.STRING);
            t.setQuoteType(2);
            tokenIdx.put(pos, t);
            return t;
        } else if (ch == '\'') {
            char oldch = ch;
            int startIdex = idx;
            idx++;
            if (idx < length) {
                ch = sql.charAt(idx);
                while (BaseHelpUtils.isInQuote(sql, idx, length, ch, oldch, '\'')) {
                    idx++;
                    if (idx >= length) {
                        break;
                    }
                    oldch = ch;
                    ch = sql.charAt(idx);
                }
            }
            Token t = new Token();
            //skip ' symbol
            t.setToken(copyString(sql, startIdex + 1, idx - 1));
            t.setTokenLength(t.getToken().length());
            t.setStartIndex(startIdex);
            t.setEndIndex(idx);
            if (t.getTokenLength() == 0) {
                t.setToken("''");
                t.setTokenType(Token.DOUBLE_QUOTE);
            } else {
                t.setTokenType(Token.STRING);
            }
            t.setQuoteType(0);
            tokenIdx.put(pos, t);
            return t;
        } else if (ch == '"') {
            char oldch = ch;
            int startIdex = idx;
            idx++;
            if (idx < length) {
                ch = sql.charAt(idx);
                while (BaseHelpUtils.isInQuote(sql, idx, length, ch, oldch, '\"')) {
                    idx++;
                    if (idx >= length) {
                        break;
                    }
                    oldch = ch;
                    ch = sql.charAt(idx);
                }
            }
            Token t = new Token();
            //skip " symbol
            t.setToken(copyString(sql, startIdex + 1, idx - 1));
            t.setTokenLength(t.getToken().length());
            t.setStartIndex(startIdex);
            t.setEndIndex(idx);
            t.setTokenType(Token.STRING);
            t.setQuoteType(1);
            tokenIdx.put(pos, t);
            return t;
        } else if (ch == '(') {
            Token t = new Token();
            t.setToken(String.valueOf(ch));
            t.setSingleChar(true);
            t.setCharToken(ch);
            t.setTokenType(Token.LEFT_BRACKET);
            t.setTokenLength(1);
            t.setStartIndex(idx);
            t.setEndIndex(idx);
            tokenIdx.put(pos, t);
            return t;
        } else if (ch == '\uff08') {
            Token t = new Token();
            t.setToken("(");
            t.setSingleChar(true);
            t.setCharToken(ch);
            t.setTokenType(Token.LEFT_BRACKET);
            t.setTokenLength(1);
            t.setStartIndex(idx);
            t.setEndIndex(idx);
            tokenIdx.put(pos, t);
            return t;
        } else if (ch == ';') {
            Token t = new Token();
            t.setToken(String.valueOf(ch));
            t.setSingleChar(true);
            t.setCharToken(ch);
            t.setTokenLength(1);
            t.setTokenType(Token.SIMICOLON);
            t.setStartIndex(idx);
            t.setEndIndex(idx);
            tokenIdx.put(pos, t);
            return t;
        } else if (ch == '#') {
            Token t = new Token();
            t.setToken(String.valueOf(ch));
            t.setSingleChar(true);
            t.setCharToken(ch);
            t.setTokenLength(1);
            t.setTokenType(Token.NUMBER_SIGN);
            t.setStartIndex(idx);
            t.setEndIndex(idx);
            tokenIdx.put(pos, t);
            return t;
        } else if (ch == ')') {
            Token t = new Token();
            t.setToken(String.valueOf(ch));
            t.setSingleChar(true);
            t.setCharToken(ch);
            t.setTokenLength(1);
            t.setTokenType(Token.RIGHT_BRACKET);
            t.setStartIndex(idx);
            t.setEndIndex(idx);
            tokenIdx.put(pos, t);
            return t;
        } else if (ch == '\uff09') {
            Token t = new Token();
            t.setToken(")");
            t.setSingleChar(true);
            t.setCharToken(ch);
            t.setTokenLength(1);
            t.setTokenType(Token.RIGHT_BRACKET);
            t.setStartIndex(idx);
            t.setEndIndex(idx);
            tokenIdx.put(pos, t);
            return t;
        } else if (isBeginVar(ch)) {
            int startIdex = idx;
            char startChar = ch;
            Token t = new Token();
            if (idx >= length - 1) {
                t.setToken(String.valueOf(ch));
                t.setSingleChar(true);
                t.setCharToken(ch);
                t.setTokenType(Token.ASK);
                t.setStartIndex(idx);
                t.setEndIndex(idx);
            } else {
                idx++;
                ch = sql.charAt(idx);
                if (startChar == ':' && ch == '=') {
                    t.setToken(":=");
                    t.setTokenLength(2);
                    t.setStartIndex(startIdex);
                    t.setEndIndex(idx);
                    t.setTokenType(Token.LET);
                    tokenIdx.put(pos, t);
                    return t;
                } else if (isVariableSpecified(startChar, ch)) {
                    while (isVariableSpecified(startChar, ch)) {
                        idx++;
                        if (idx >= length) {
                            break;
                        }
                        ch = sql.charAt(idx);
                    }
                    t.setToken(copyString(sql, startIdex, idx - 1));
                    if (startChar == '$') {
                        t.setTokenType(Token.ASK);
                    } else if (t.getToken().equals("::")) {
                        t.setTokenType(Token.DOUBLEVAR);
                    } else {
                        t.setTokenType(Token.JSONOP);
                    }
                    t.setStartIndex(startIdex);
                    t.setEndIndex(idx - 1);
                } else {
                    t.setToken(String.valueOf(startChar));
                    t.setSingleChar(true);
                    t.setCharToken(startChar);
                    t.setTokenType(Token.ASK);
                    t.setStartIndex(startIdex);
                    t.setEndIndex(startIdex);
                }
            }
            if (t.getTokenType() == Token.ASK) {
                if (t.getToken().equals("$")) {
                    t.setDollarToken(true);
                }
                t.setSubTokenType(Token.getSubTokenTypeFromVar(startChar));
            }
            t.setTokenLength(t.getToken().length());
            tokenIdx.put(pos, t);
            return t;
        } else if (isChar(ch)) {
            char prevCh = ch;
            char firstCh = ch;
            int startIdex = idx;
            idx++;
            if (idx < length) {
                ch = sql.charAt(idx);
                if ((firstCh == 'N' || firstCh == 'b') && ch == '\'') {
                    prevCh = ch;
                    idx++;
                    ch = sql.charAt(idx);
                    while (ch != '\'') {
                        //peek next.
                        idx++;
                        if (idx >= length) {
                            break;
                        }
                        prevCh = ch;
                        ch = sql.charAt(idx);
                    }
                } else {
                    while (isChar(ch) || isDigit(ch) || ch == '*' || ch == '$') {
                        if (ch == '*' && prevCh != '.') {
                            break;
                        }
                        //peek next.
                        idx++;
                        if (idx >= length) {
                            break;
                        }
                        if (prevCh == '.' && ch == '*') {
                            break;
                        }
                        prevCh = ch;
                        ch = sql.charAt(idx);
                    }
                }
            }

            Token t = new Token();
            t.setStartIndex(startIdex);
            if ((firstCh == 'N' || firstCh == 'b') && ch == '\'') {
                t.setEndIndex(idx);
                t.setToken(copyString(sql, startIdex, idx));
            } else {
                t.setToken(copyString(sql, startIdex, idx - 1));
                t.setEndIndex(idx - 1);
            }
            t.setTokenLength(t.getToken().length());
            dotidx = t.getToken().indexOf('.');
            if (t.getTokenLength() > 1 && dotidx == t.getTokenLength() - 1) {//last char point.
                t.setEndByDot(true);
            } else {
                if (dotidx > 0) {
                    t.setDottedField(true);
                }
            }

            if (t.isEndByDot()) {
                t.setTokenType(Token.FIELD_NAME);
            } else if (startIdex > 0 && (sql.charAt(startIdex - 1) == ':' || sql.charAt(startIdex - 1) == '@') && (startIdex < 2 || sql.charAt(startIdex - 2) != ':')) {
                t.setTokenType(Token.FIELDORFUNCTIONNAME);//name of a :/@ variable, never a keyword.
            } else {
                t.setTokenType(Token.getTokenType(t.getToken()));
            }

            if (Token.isKeyWord(t.getTokenType())) {
                t.setToken(t.getToken().toUpperCase());
            }
            if (t.getTokenType() == Token.RELATION_OPERATOR) {
                t.setSubTokenType(Token.getSubTokenType(t.getToken()));
            }
            tokenIdx.put(pos, t);
            return t;

        } else if (isOperator(ch) || isDigit(ch)) {
            Token t = new Token();
            char startChar = ch;
            int startIdex = idx;
            idx++;
            if (idx < length) {
                ch = sql.charAt(idx);
                if (startChar == '/' && ch == '/') {
                    while (ch == '/') {
                        idx++;
                        if (idx >= length) {
                            break;
                        }
                        ch = sql.charAt(idx);
                    }
                    t.setTokenType(Token.START_COMMENT);
                    t.setToken(copyString(sql, startIdex, idx - 1));
                    t.setStartIndex(startIdex);
                    t.setEndIndex(idx - 1);
                } else if (startChar == '-' && ch == '>') {
                    while (ch == '>') {
                        idx++;
                        if (idx >= length) {
                            break;
                        }
                        ch = sql.charAt(idx);
                    }
                    t.setTokenType(Token.JSONOP);
                    t.setToken(copyString(sql, startIdex, idx - 1));
                    t.setStartIndex(startIdex);
                    t.setEndIndex(idx - 1);
                } else if (startChar == '0' && (ch == 'x' || ch == 'X')) {
                    idx++;
                    ch = sql.charAt(idx);
                    while (isPureDigit(ch) || (ch >= 'a' && ch <= 'f') || (ch >= 'A' && ch <= 'F')) {
                        idx++;
                        if (idx >= length) {
                            break;
                        }
                        ch = sql.charAt(idx);
                    }
                    t.setTokenType(Token.NUMBER);
                    t.setToken(sql.substring(startIdex, idx));
                    t.setStartIndex(startIdex);
                    t.setEndIndex(idx - 1);
                } else if (startChar == '-' && ch == '-') {
                    while (ch == '-') {
                        idx++;
                        if (idx >= length) {
                            break;
                        }
                        ch = sql.charAt(idx);
                    }
                    t.setTokenType(Token.START_COMMENT);
                    t.setToken(copyString(sql, startIdex, idx - 1));
                    t.setStartIndex(startIdex);
                    t.setEndIndex(idx - 1);
                } else if (startChar == '/' && ch == '*') {
                    while (ch == '*') {
                        idx++;
                        if (idx >= length) {
                            break;
                        }
                        ch = sql.charAt(idx);
                    }
                    t.setTokenType(Token.START_COMMENT);
                    t.setToken(sql.substring(startIdex, idx));
                    t.setStartIndex(startIdex);
                    t.setEndIndex(idx - 1);
                } else if (startChar == '*' && (ch == '/' || ch == '*')) {
                    while (ch == '*' || ch == '/') {
                        idx++;
                        if (idx >= length) {
                            break;
                        }
                        ch = sql.charAt(idx);
                    }
                    t.setToken(copyString(sql, startIdex, idx - 1));
                    if (t.getToken().endsWith("*/")) {
                        t.setTokenType(Token.END_COMMENT);
                    } else {
                        t.setTokenType(Token.UNKNOW);
                    }
                    t.setStartIndex(startIdex);
                    t.setEndIndex(idx - 1);
                } else if ((isPlus(startChar) && isDigit(ch)) || isDigit(startChar)) {
                    boolean isPureDigit = true;
                    if (isPlus(startChar)) {
                        isPureDigit = false;
                    }
                    while (isDigit(ch)) {
                        idx++;
                        if (idx >= length) {
                            break;
                        }
                        ch = sql.charAt(idx);
                    }
                    if (isPureDigit && isChar(ch)) {
                        while (isChar(ch) || isDigit(ch)) {
                            idx++;
                            if (idx >= length) {
                                break;
                            }
                            ch = sql.charAt(idx);
                        }
                        t.setToken(copyString(sql, startIdex, idx - 1));
                        t.setStartIndex(startIdex);
                        t.setEndIndex(idx - 1);
                        t.setTokenType(Token.FIELD_NAME);
                    } else {
                        t.setToken(copyString(sql, startIdex, idx - 1));
                        t.setStartIndex(startIdex);
                        t.setEndIndex(idx - 1);
                        if (t.getEndIndex() - t.getStartIndex() > 0) {
                            t.setTokenType(Token.NUMBER);
                        } else {
                            if (isPureDigit(startChar)) {
                                t.setTokenType(Token.NUMBER);
                            } else {
                                t.setTokenType(Token.PLUSOP);
                            }
                        }
                    }
                } else {
                    t.setToken(String.valueOf(startChar));
                    t.setStartIndex(startIdex);
                    t.setEndIndex(startIdex);
                    t.setTokenType(Token.OPERATOR);

                }

            } else {
                t.setToken(String.valueOf(startChar));
                t.setStartIndex(startIdex);
                t.setEndIndex(startIdex);
                if (isPureDigit(startChar)) {
                    t.setTokenType(Token.NUMBER);
                } else {
                    t.setTokenType(Token.PLUSOP);
                }
            }
            if (t.getTokenType() == Token.PLUSOP && t.getToken().equals(".")) {
                t.setTokenType(Token.DOT);
            }
            t.setTokenLength(t.getToken().length());
            tokenIdx.put(pos, t);
            return t;

        } else if (isRelationChar(ch)) {
            int startIdex = idx;
            if (idx >= length - 1) {
                Token t = new Token();
                t.setToken(String.valueOf(ch));
                t.setStartIndex(startIdex);
                t.setEndIndex(startIdex);
                if (ch == '!') {
                    t.setTokenType(Token.NOT);
                } else {
                    t.setTokenType(Token.RELATION_OPERATOR);
                    t.setSubTokenType(Token.getSubTokenType(t.getToken()));
                }
                t.setTokenLength(t.getToken().length());
                tokenIdx.put(pos, t);
                return t;
            }
            char nc = sql.charAt(idx + 1);
            if (!isRelationChar(nc)) {
                Token t = new Token();
                t.setToken(String.valueOf(ch));
                t.setStartIndex(startIdex);
                t.setEndIndex(startIdex);
                if (ch == '!') {
                    t.setTokenType(Token.NOT);
                } else {
                    t.setTokenType(Token.RELATION_OPERATOR);
                    t.setSubTokenType(Token.getSubTokenType(t.getToken()));
                }
                t.setTokenLength(t.getToken().length());
                tokenIdx.put(pos, t);
                return t;
            }
            StringBuilder cc = new StringBuilder();
            cc.append(ch);
            cc.append(nc);
            String twoChars = cc.toString();
            switch (twoChars) {
                case ">=":
                case "<=":
                case "!=":
                case "<>":
                case "==": {
                    Token t = new Token();
                    t.setToken(twoChars);
                    t.setStartIndex(startIdex);
                    t.setEndIndex(startIdex + 1);
                    t.setTokenType(Token.RELATION_OPERATOR);
                    t.setSubTokenType(Token.getSubTokenType(t.getToken()));
                    t.setTokenLength(t.getToken().length());
                    tokenIdx.put(pos, t);
                    return t;
                }
                default: {
                    Token t = new Token();
                    t.setToken(String.valueOf(ch));
                    t.setStartIndex(startIdex);
                    t.setEndIndex(startIdex);
                    if (ch == '!') {
                        t.setTokenType(Token.NOT);
                    } else {
                        t.setTokenType(Token.RELATION_OPERATOR);
                        t.setSubTokenType(Token.getSubTokenType(t.getToken()));
                    }
                    t.setTokenLength(t.getToken().length());
                    tokenIdx.put(pos, t);
                    return t;
                }
            }

        } else if (ch == ',') {
            Token t = new Token();
            t.setToken(String.valueOf(ch));
            t.setSingleChar(true);
            t.setCharToken(ch);
            t.setTokenType(Token.COMMA);
            t.setStartIndex(idx);
            t.setEndIndex(idx);
            t.setTokenLength(1);
            tokenIdx.put(pos, t);
            return t;
        } else if (ch == '.') {
            Token t = new Token();
            t.setToken(String.valueOf(ch));
            t.setSingleChar(true);
            t.setCharToken(ch);
            t.setTokenType(Token.DOT);
            t.setStartIndex(idx);
            t.setEndIndex(idx);
            t.setTokenLength(1);
            tokenIdx.put(pos, t);
            return t;
        } else if (ch == '/') {
            int startIdex = idx;
            idx++;
            ch = sql.charAt(idx);
            while (ch == '*') {
                idx++;
                if (idx >= length) {
                    break;
                }
                ch = sql.charAt(idx);
            }
            Token t = new Token();
            t.setToken(copyString(sql, startIdex, idx - 1));
            t.setStartIndex(startIdex);
            t.setEndIndex(idx - 1);
            t.setTokenType(Token.START_COMMENT);
            return t;
        } else if (ch == '*') {
            int startIdex = idx;
            idx++;
            ch = sql.charAt(idx);
            while (ch == '*' || ch == '/') {
                idx++;
                if (idx >= length) {
                    break;
                }
                ch = sql.charAt(idx);
            }
            Token t = new Token();
            t.setToken(copyString(sql, startIdex, idx - 1));
            t.setStartIndex(startIdex);
            t.setEndIndex(idx - 1);
            if (t.getToken().equals("*")) {
                t.setTokenType(Token.ALLFIELD);
                t.setStartIndex(startIdex);
                t.setEndIndex(startIdex);
                t.setTokenLength(1);
            } else if (t.getToken().endsWith("*/")) {
                t.setTokenType(Token.END_COMMENT);
                t.setStartIndex(startIdex);
                t.setEndIndex(idx - 1);
                t.setTokenLength(t.getToken().length());
            } else {
                t.setTokenType(Token.UNKNOW);
                t.setStartIndex(startIdex);
                t.setEndIndex(idx - 1);
                t.setTokenLength(t.getToken().length());
            }
            tokenIdx.put(pos, t);
            return t;
        } else {//other symbol
            Token t = new Token();
            t.setToken(String.valueOf(ch));
            t.setTokenLength(1);
            t.setSingleChar(true);
            t.setCharToken(ch);
            t.setTokenType(Token.UNKNOW);
            t.setStartIndex(idx);
            t.setEndIndex(idx);
            tokenIdx.put(pos, t);
            return t;
        }
    }

    public static Token findPrevToken(String sql, int pos) {
        int idx = pos;
        char ch;
        while (idx >= 0 && canEscape(sql.charAt(idx))) {
            idx--;
        }

        if (idx < 0) {
            return null;
        }

        ch = sql.charAt(idx);

        if (isBracket(ch)) {
            Token t = new Token();
            t.setToken(String.valueOf(ch));

            if (ch == '(') {
                t.setTokenType(Token.LEFT_BRACKET);
            } else {
                t.setTokenType(Token.RIGHT_BRACKET);
            }
            t.setStartIndex(idx);
            t.setEndIndex(idx);
            return t;
        } else if (ch == '?') {
            Token t = new Token();
            t.setToken(String.valueOf(ch));
            t.setTokenType(Token.ASK);
            t.setStartIndex(idx);
            t.setEndIndex(idx);
            return t;
        } else if (isChar(ch)) {
            int startIdex = idx;
            while ((isChar(ch) || isDigit(ch))) {
                //peek next.
                if (idx <= 0) {
                    break;
                }
                idx--;
                ch = sql.charAt(idx);
            }
            // the token reaches the start of the text
            if (idx == 0 && (isChar(ch) || isDigit(ch))) {
                idx = -1;
            }
            Token t = new Token();
            t.setToken(sql.substring(idx + 1, startIdex + 1).toLowerCase());
            t.setStartIndex(idx + 1);
            t.setEndIndex(startIdex);
            t.setTokenType(Token.getTokenType(t.getToken()));
            return t;

        } else if (isDigit(ch)) {
            int startIdex = idx;
            while (isDigit(ch)) {
                if (idx <= 0) {
                    break;
                }
                idx--;
                ch = sql.charAt(idx);
            }
            // the token reaches the start of the text
            if (idx == 0 && isDigit(ch)) {
                idx = -1;
            }
            Token t = new Token();
            t.setToken(sql.substring(idx + 1, startIdex + 1).toLowerCase());
            t.setStartIndex(idx + 1);
            t.setEndIndex(startIdex);
            t.setTokenType(Token.NUMBER);
            return t;

        } else if (isRelationChar(ch)) {
            int startIdex = idx;
            while (isRelationChar(ch)) {
                //peek next.
                if (idx <= 0) {
                    break;
                }
                idx--;
                ch = sql.charAt(idx);
            }
            // the token reaches the start of the text
            if (idx == 0 && isRelationChar(ch)) {
                idx = -1;
            }
            Token t = new Token();
            t.setToken(sql.substring(idx + 1, startIdex + 1));
            t.setStartIndex(idx + 1);
            t.setEndIndex(startIdex);
            t.setTokenType(Token.RELATION_OPERATOR);
            return t;

        } else if (ch == ',') {
            Token t = new Token();
            t.setToken(String.valueOf(ch));
            t.setTokenType(Token.COMMA);
            t.setStartIndex(idx);
            t.setEndIndex(idx);
            return t;
        } else {//other symbol
            Token t = new Token();
            t.setToken(String.valueOf(ch));
            t.setTokenType(Token.UNKNOW);
            t.setStartIndex(idx);
            t.setEndIndex(idx);
            return t;
        }

    }

    public static boolean canEscape(char ch) {
        return (ch == ' ' || ch == '\t' || ch == '\n' || ch == '\f' || ch == '\r' || ch == '\u3000');
    }

    public static char getLowerChar(char ch) {
        if (ch == ' ' || ch == '\t' || ch == '\n' || ch == '\f' || ch == '\r') {
            return '\0';
        }

        if (ch >= 'A' && ch <= 'Z') {
            return (char) (ch - 'A' + 'a');
        } else {
            return ch;
        }
    }



	// Static character classification helpers that tell identifiers, digits, signs, operators,
	// variable prefixes, brackets and relation characters apart.
	public static boolean isChar(char c) {
		if (c == '（' || c == '）')
			return false;
		if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || c == '_')
			return true;
		// CJK / Unicode領域の文字を若干含む
		if ((c >= 0x2E80) && (c <= 0x2FDF)) // CJK部首補助
			return true;
		if ((c >= 0x3400) && (c <= 0x4DBF)) // CJK統合漢字拡張A
			return true;
		if ((c >= 0x4E00) && (c <= 0x9FFF)) // CJK漢字
			return true;
		if ((c >= 0x0400) && (c <= 0x052F)) // キリル文字
			return true;
		if ((c >= 0x3040) && (c <= 0x30FF)) // 平仮名、片仮名
			return true;
		if ((c >= 0x31F0) && (c <= 0x31FF)) // 片仮名拡張
			return true;
		if ((c >= 0xAC00) && (c <= 0xD7A3)) // ハングル
			return true;
		return false;
	}
	public static boolean isDigit(char c) {
		return (c >= '0' && c <= '9') || c == '.';
	}
	public static boolean isPureDigit(char c) {
		return (c >= '0' && c <= '9');
	}
	public static boolean isPlus(char c) {
		return (c == '+' || c == '-');
	}
	public static boolean isOperator(char c) {
		return (isPlus(c) || c == '/' || c == '*' || c == '^' || c == '%' || c == '~');
	}
	public static boolean isBeginVar(char c) {
		return (c == '?' || c == ':' || c == '@' || c == '$');
	}
	public static boolean isBracket(char c) {
		return (c == '(' || c == ')');
	}
	public static boolean isRelationChar(char c) {
		return (c == '=' || c == '>' || c == '<' || c == '!');
	}

}
