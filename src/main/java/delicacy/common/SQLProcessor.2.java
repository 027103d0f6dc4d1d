package delicacy.common;

import java.io.LineNumberReader;
import java.io.StringReader;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("unchecked")
public class SQLProcessor {
	
	public static String replaceNullParameterSQL(String stringSQL, List<QueryCondition> queryConditions, ExpressionData[] expressions) throws SQLException {
		
		QueryArgument qa = new QueryArgument();
		qa.setArgumentType(0);
		qa.setArguments(expressions);
		SQLDescription desc = GetFromSQLCache(stringSQL);
		qa.setArgumentNum(desc.getVariableNum());
		qa.setFieldNames(new String[desc.getVariableNum()]);
		String pkey = getHashCode(expressions);
		
		if (desc.getReplacedSQLs().containsKey(pkey))
			return ((QueryArgument) desc.getReplacedSQLs().get(pkey)).getSql();
		
		generateConditionReplacement(queryConditions, qa);
		String nsql = rebuildSQL(stringSQL, queryConditions);
		qa.setSql(nsql);
		desc.getReplacedSQLs().put(pkey, qa);
		
		return nsql;
	}
	
	
	public static String rebuildSQL(String original, List<QueryCondition> queryConditions) throws SQLException {
		StringBuilder sb = new StringBuilder();
		int idx = 0;
		
		for (QueryCondition qc: queryConditions) {
			// a statically true condition after WHERE drops the WHERE clause
			if (qc.getPrevToken() != null) 
			if (qc.getPrevToken().getTokenType() == 13) { 
				if (isStaticTrue(qc.getReplacement())) {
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
	
	
	public static QueryArgument replaceParameterSQLMap(String stringSQL, List<QueryCondition> queryConditions, Map<String, ExpressionData> args, boolean removeDup) throws SQLException {
		QueryArgument qa = new QueryArgument();
		qa.setArgumentType(1);
		qa.setData(args);
		qa.setSql(stringSQL);
		qa.setOriginalSQL(stringSQL);
		qa.setRemoveDuplicateCondition(removeDup);
		
		SQLDescription desc = GetFromSQLCache(stringSQL);
		qa.setArgumentNum(desc.getVariableNum());
		qa.setArguments(new ExpressionData[desc.getVariableNum()]);
		qa.setFieldNames(new String[desc.getVariableNum()]);
		String pkey = getHashCode(args);
		if (desc.getReplacedSQLs().containsKey(pkey)) 
			return (QueryArgument) desc.getReplacedSQLs().get(pkey);
		
		String newsql = formatSQL(stringSQL, "", true, qa.getData());
		setSQLParameters(qa, stringSQL);
		qa.setSql(newsql);
		
		desc.getReplacedSQLs().put(pkey, qa);
		return qa;
	}
	
	public static void setSQLParameters(QueryArgument qa, String sql) throws SQLException {
		Map<String, Object> params = new HashMap<String, Object>();
		for (String kk: qa.getData().keySet()) 
			params.put(kk, qa.getData().get(kk));
		Object[] paramArr = generateParameterArrayFromMap(sql, params);
		
		
		for (int i = 0; i < qa.getArgumentNum(); i++) {
			qa.getArguments()[i] = (ExpressionData)paramArr[i];
		}
	}
	
	public static Object[] prepareVarArgument(Object... args) {
		if (args == null) return args;
		
		if (args.length == 1 && args[0] instanceof Object[])
			return (Object[])args[0];
		
		return args;
	}
	
	public static QueryArgument replaceParameterSQLArgs(String stringSQL, List<QueryCondition> queryConditions, Object... args) throws SQLException {
		args = prepareVarArgument(args);
		QueryArgument qa = new QueryArgument();
		SQLDescription desc = GetFromSQLCache(stringSQL);
		qa.setArgumentNum(desc.getVariableNum());
		qa.setArgumentType(0);
		qa.setArguments(generateExpressionDataArray(qa.getArgumentNum(), args));
		qa.setSql(stringSQL);
		qa.setOriginalSQL(stringSQL);
		qa.setFieldNames(new String[desc.getVariableNum()]);
		String pkey = getHashCode(args);
		if (desc.getReplacedSQLs().containsKey(pkey)) 
			return (QueryArgument) desc.getReplacedSQLs().get(pkey);
		
		generateConditionReplacement(queryConditions, qa);
		String newsql = formatSQL(stringSQL, "", true, qa.getArguments());
		qa.setSql(newsql);
		// copy the resolved field names onto the arguments
		for (int i = 0; i < qa.getArgumentNum(); i++) {
			if (qa.getFieldNames()[i] != null) {
				qa.getArguments()[i].setName(qa.getFieldNames()[i]);
			}
		}

		
		desc.getReplacedSQLs().put(pkey, qa);
		return qa;
	}
	
	public static void generateConditionReplacement(List<QueryCondition> qcs, QueryArgument qa) throws SQLException {
		for (QueryCondition qc: qcs) {
			processQueryCondition(qc, qa);
		}
	}
	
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
	
	
	public static String compareFieldName(Map<String, ExpressionData> m, String fieldName) throws SQLException {
		String original = fieldName;
		int idx = fieldName.indexOf('.');
		int idx1 = fieldName.indexOf('(');
		
		if ((idx1 == -1) && idx >= 0) fieldName = fieldName.substring(idx + 1);
		
		for (String n: m.keySet()) {
			if (GenericBase.compareColumnName(n, fieldName)) return n;
			if (idx1 == -1) continue;
			
			if (compareTokens(n, original)) return n;
		}
		
		return null;
	}
	
	public static String removeUnderLine(String source) {
		StringBuilder sb = new StringBuilder();
		for (int i =0; i < source.length(); i++) {
			char ch = source.charAt(i);
			if ((ch != '_'))
				sb.append(toLowerCase(ch));
		}
		return sb.toString();
	}
	
	public static boolean compareColumnName(String name1, String name2) {
		return removeUnderLine(name1).equals(removeUnderLine(name2)); 
	}
	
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
	
	public static char toLowerCase(char ch) {
		if (ch >= 'A' && ch <= 'Z') 
			return (char)(ch - 'A' + 'a');
		return ch;
	}
	
	public static char toUpperCase(char ch) {
		if (ch >= 'a' && ch <= 'z') 
			return (char)(ch - 'a' + 'A');
		return ch;
	}
	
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
	
	
	public static void processPrimitiveCondition(QueryCondition qc, QueryArgument qa) throws SQLException {
		// convert between to a corresponding representation 
		if (qc.getHasVariable()) {
			if (qc.getIsBetween()) {
				if (qc.getVariableCount() == 2) {
					boolean hasFirst = false, hasSecond = false;
					String firstName = null, secondName = null;
					
					switch (qa.getArgumentType()) {
						case 0:
							hasFirst = qa.getArguments()[qc.getVariableNum()] != null ;
							hasSecond = qa.getArguments()[qc.getVariableNum() + 1] != null ;
							
							if (hasFirst) qa.getFieldNames()[qc.getVariableNum()] = qc.getFullFieldName();
							if (hasSecond) qa.getFieldNames()[qc.getVariableNum() + 1] = qc.getFullFieldName() + "1";
							break;
						case 1:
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
							hasFirst = qa.getNames().contains(qc.getVariableName());
							hasSecond = qa.getNames().contains(qc.getSecondName());
							break;
					}
					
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
			
			if (qc.getIsAllChildNull() && qc.getIsTopLevel()) qc.setReplacement("1=1");
		} else { 
			qc.setReplacement(qc.getFullCondition());
		}
	}
	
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
		Set<String> conditionSet = new HashSet<String>();
		
		int childCount = qc.getChildren().size();
		if (childCount > 1) {
			// if all children are toplevel, do not use an and or 
			boolean alltop = true;
			for (QueryCondition qcc: qc.getChildren()) 
				if (!qcc.getIsTopLevel()) alltop = false;
			if (alltop) foundAndOr = false;
		}
		
		if (qa.getArgumentType() == 1 && qa.isRemoveDuplicateCondition()) {
			for (QueryCondition qcc: qc.getChildren()) 
				if (qcc.getChildren() != null) 
				if (qcc.getChildren().size() > 0) {
					isAllPrimitive = false;
					break;
				}
		} else isAllPrimitive = false;
		
		for (QueryCondition qcc: qc.getChildren()) {
			
			if (qcc.getIsTopLevel()) 
				childTop = true;
			if (qcc.getPrevToken() != null)
				if (qcc.getPrevToken().getTokenType() == 13)
					isWhere = true;
			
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
				if (qcc.getStartIndex() > lastStartIndex)
					sb.append(qc.getFullCondition().substring(lastStartIndex - originalStartIndex, qcc.getStartIndex() - originalStartIndex));
				sb.append(qcc.getReplacement());
				lastStartIndex = qcc.getStopIndex() + 1;
			}
		}
		
		if (!foundAndOr && (lastStartIndex - originalStartIndex < qc.getFullCondition().length()))
			sb.append(qc.getFullCondition().substring(lastStartIndex - originalStartIndex));
				
		if (foundAndOr) {
			if (!found) {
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
				if (qc.getHasBracket() && !isBracketed(sb)) { 
					sb.insert(0, '(');
					sb.append(")");
				}
				if (!childTop)
					qc.setReplacement(sb.toString());
				else {
					String replaceString = sb.toString();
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
	
	
	public static void processQueryCondition(QueryCondition qc, QueryArgument qa) throws SQLException {
		qc.setIsAllChildNull(false);
		List<QueryCondition> children = qc.getChildren();
		if (children == null || children.isEmpty()) 
			processPrimitiveCondition(qc, qa);
		else processComplexCondition(qc, qa);
		
	}

}
