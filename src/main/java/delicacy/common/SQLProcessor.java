package delicacy.common;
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
public class SQLProcessor {

    public static void main(String[] args)
    {
    }


    public final static int[] OPERATETOKENS= new int[]{66, 3, 105, 54, 107, 103, 8, 65};

    public final static int[] SELECTTOKENS = new int[]{18, 55, 29};

    public final static int[] ASTOKENS = new int[]{31, 45};

    public final static int[] EXPRESSIONTOKENS = new int[]{27, 30, 36, 29};

    public final static int[] SQLSTARTTOKENS = new int[]{79, 72, 82, 84, 85, 74, 18, 55};

    public final static int[] UNIONTOKENS = new int[]{32, 69, 95};

    public final static int [] ALLTOKENS = new int[]{33,64};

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
    public final static Set<Character.UnicodeBlock> JapaneseChars = new HashSet<Character.UnicodeBlock>() {
        {
            add(Character.UnicodeBlock.HIRAGANA);
            add(Character.UnicodeBlock.KATAKANA);
            add(Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS);
        }
    };


    
    private final static Logger __logger = LogManager.getLogger(SQLProcessor.class);
    public static ThreadLocal<List<Token>> CURRENTTOKENS=new ThreadLocal<List<Token>>();
    public static ThreadLocal<Integer> VariableNum=new ThreadLocal<Integer>();
    public static ThreadLocal<Boolean> ISJAVASTYLEVARIABLE=new ThreadLocal<Boolean>() ;
    
    public static ConcurrentHashMap<String, SQLDescription> CACHEDSQLS=new ConcurrentHashMap<String, SQLDescription>();
    public static ConcurrentHashMap<String,SQLDescription> GENERALCACHE=new ConcurrentHashMap<String,SQLDescription>();
    public static ConcurrentHashMap<Integer,String> SQLLINKS=new ConcurrentHashMap<Integer,String>();

    public static ConcurrentHashMap<String,Map<Integer,Token>> TOKENINDEXES=new ConcurrentHashMap<String,Map<Integer,Token>>();
    
    
    public static SQLDescription getDescrptionFromGeneralCache(String sql) throws SQLException
    {
        SQLDescription desc=GENERALCACHE.get(sql);
        if (desc==null)
        {
            List<Token> all=findAllTokens(sql);
            List<Token> processed=processTokens(sql, all,0,all.size()-1);
            desc=new SQLDescription();
            desc.setAllTokens(all);
            desc.setVariableNum(VariableNum.get());
            desc.setVariableNames(new ArrayList<VariableName>());
            desc.setProcessedTokens(processed);
            GENERALCACHE.put(sql,desc);
            return desc;
        }
        else
        {
            return desc;
        }
    }
    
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
    public static String getHashCode(Map m)
    {
        StringBuilder sb=new StringBuilder();
        for (Object i:m.keySet())
        {
            sb.append(i);
        }
        return sb.toString();
    }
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
    public final static String STATIC_TRUE="1=1";
    public static boolean isStaticTrue(String condition) throws SQLException
    {
        List<Token> tokens=findAllTokens(condition);
        if (tokens==null)
        {
            return false;
        }
        int length=tokens.size();
        if (length!=3)
        {
            return false;
        }
        else
        {
            Token operator=tokens.get(1);
            if (operator.getTokenType()==3 && operator.getSubTokenType()==0)
            {
                Token leftToken=tokens.get(0);
                Token rightToken=tokens.get(2);
                if (leftToken.getTokenType()==24 && rightToken.getTokenType()==24 ||(leftToken.getTokenType()==23 && rightToken.getTokenType()==23))
                {
                    if (leftToken.getTokenType()==24 && rightToken.getTokenType()==24)
                    {
                        return Integer.parseInt(leftToken.getToken())==Integer.parseInt(rightToken.getToken());
                    }
                    else
                    {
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
            sqldesc.setProcessedTokens(processTokens(exp, sqldesc.getAllTokens(),0,sqldesc.getAllTokens().size()-1));
        }
        catch (Exception e)
        {

        }
        CACHEDSQLS.put(exp, sqldesc);
        return sqldesc;

    }
    public static String getPackedString(String source)
    {
        StringBuilder sb=new StringBuilder();
        char ch;
        char lowerChar;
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
    public static SQLDescription GetFromSQLCache(String sql) throws SQLException
    {


        String packedSQL= sql;


        SQLDescription sqldesc=CACHEDSQLS.get(packedSQL);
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
        
        sqldesc.setVariableNum(VariableNum.get());
        sqldesc.setVariableNames(new ArrayList<VariableName>());
        sqldesc.setProcessedTokens(processTokens(sql, sqldesc.getAllTokens(),0,sqldesc.getAllTokens().size()-1));
        if (!startsWith(sqldesc.getProcessedTokens(),SELECTTOKENS))
        {
            return sqldesc;
        }
        else
        {
            QueryCondition.variableNo.set(0);
            QueryCondition.variableNames.set(sqldesc.getVariableNames());
            ISJAVASTYLEVARIABLE.set(Boolean.valueOf(false));

            SqlStatement processedStatement=positionSelectStatement(sql,sqldesc.getProcessedTokens(),null);

            if (sqldesc.getVariableNum()!=sqldesc.getVariableNames().size())
            {
                __logger.debug(String.format("variable num warning %1$d !==== %2$d",sqldesc.getVariableNum(),sqldesc.getVariableNames().size()));
                sqldesc.setVariableNum(sqldesc.getVariableNames().size());
            }

           
            sqldesc.setJavaStyleVariable(ISJAVASTYLEVARIABLE.get().booleanValue());
            sqldesc.setProcessedStatement(processedStatement);

            CACHEDSQLS.put(packedSQL, sqldesc);

            return sqldesc;
        }


    }

    public static void findOutAllTables(String sql) throws SQLException
    {
        SQLDescription desc=GetFromSQLCache(sql);
        desc.getProcessedStatement().generateQueryTableNames(desc.getTableNames());
       
        return;
    }
    public static void findOutAllVariables(String sql) throws SQLException
    {
        SQLDescription desc=GetFromSQLCache(sql);
        if (desc.getTableNames().isEmpty())
        {
            findOutAllTables(sql);
        }
        QueryTableName tc;
        TableColumn column;
      
        for (VariableName vn:desc.getVariableNames())
        {
            tc=null;
            if (vn.getPeerNumber().isField() && vn.getExpression().getVariableLevel(0)==0)
            {
                List<QueryTableName> tableNames=new ArrayList<QueryTableName>();              
                vn.getConditionExpression().getStatement().generateQueryTableNames(tableNames);
                tc=findTableColumn(vn, tableNames);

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
                    vn.setCaption(tc.getColumn().getRemark()==null?tc.getColumn().getColumnName():tc.getColumn().getRemark());
                    vn.setDataType(tc.getColumn().getDataType());
                    vn.setTableName(tc.getTableName());
                    vn.setFieldName(tc.getColumn().getColumnName());
                    vn.setTypeName(tc.getColumn().getTypeName());

                }

                else
                {
                    StringBuilder sbb=new StringBuilder();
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
                tc.setDataType(12);
            }
        }
        tc.setColumnName(fieldName==null?vn.getVariableName():fieldName);

        tc.setCaption(tc.getColumnName());
        return tc;
    }
    public static QueryTableName findTableColumn(String fieldName,List<QueryTableName> names)
    {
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
            return res.get(0);
            //假定字段是唯一的，如果有同名字段，则取第一个字段。
        }



    }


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

    public static Object[] generateParameterArrayFromMap(String sql,Map<String,Object> mm) throws SQLException
    {
        SQLDescription desc=GetFromSQLCache(sql);
        Object[] res=new Object[desc.getVariableNum()];

        SqlStatement processedStatement=desc.getProcessedStatement();
        if (processedStatement==null)
        {
            QueryCondition.variableNo.set(0);
            QueryCondition.variableNames.set(new ArrayList<VariableName>());
            processedStatement=positionSelectStatement(sql,desc.getProcessedTokens(),null);
            desc.setProcessedStatement(processedStatement);
        }
        List<VariableName> names=desc.getVariableNames();
        Object val;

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


    public static List<String> splitSQL(String sql) throws SQLException {
        return splitSQL(sql,';');
    }

   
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
        if (lastStartIndex<length-1) {
            res.add(sql.substring(lastStartIndex));
        }
        return res;
    }

  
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
            
            int jumpIndex=BaseHelpUtils.jumpOverQuote(sql, length,i, ch, prevChar);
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

}
