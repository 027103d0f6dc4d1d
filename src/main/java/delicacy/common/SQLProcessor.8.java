package delicacy.common;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * SQL格式化工具类，其中可以找所有token，解释SQL语句
 */
public class SQLProcessor {
	
	public static ThreadLocal<Integer> VariableNum = new ThreadLocal<Integer>();

	
	public static Token findFirstToken(String sql) {
		int length = sql.length();
		return findNextToken(sql, 0, length);
	}
	
	public static Token findLastToken(String sql) {
		int length = sql.length();
		return findPrevToken(sql, length-1);
	}
	
	public static boolean isVariableSpecified(char startChar, char ch) {
		return ((startChar=='@'||startChar=='#') && ch=='>') || (startChar==':' && ch==':') || (startChar=='$' && isPureDigit(ch));
	}

	public static Token findNextToken(String sql, int pos) {
		int length = sql.length();
		return findNextToken(sql, pos, length);
	}
	
	
	public static void copyTokensTo(List<Token> source, int startIndex, int endIndex, List<Token> target) {
		for(int i=startIndex;i<=endIndex;i++) {
			target.add(source.get(i));
		}
	}
	
	public static void processSomeSpecialToken(String sql, Token token, int length) throws SQLException {
		if(token == null)
			return;
		 
		
		int endIndex = -1;
		int num = 0;
		Token nextToken = null;
		
		if(token.getTokenLength()==1)
			token.setSingleChar(true);
		else
			token.setSingleChar(false);
		
		if(token.isConcated())
			return;		
		
		switch(token.getTokenType()) {
		case 3:
			if(token.getSubTokenType()!=3)
				break;
			nextToken=findNextToken(sql, token.getEndIndex()+1, length);
			if(nextToken!=null && (nextToken.getToken().equals("/") || nextToken.getToken().equalsIgnoreCase("if"))) {
				// swallow everything up to the closing '>'
				while(nextToken!=null && (nextToken.getTokenType()!=3 || !nextToken.getToken().equals(">"))) {
					nextToken=findNextToken(sql, nextToken.getEndIndex()+1, length);
				}
				
				if(nextToken!=null) {
					token.setToken(copyString(sql, token.getStartIndex(), nextToken.getEndIndex()));
					token.setEndIndex(nextToken.getEndIndex());
					token.setTokenType(106);
					token.setEndByDot(false);
					token.setConcated(true);
				}
			}
			break;
		case 76:
			findQuotedField(sql, token, length, 76, 77);
			break;
		case 91:
			findQuotedField(sql, token, length, 91, 92);
			break;
		case 108:
			nextToken=findNextToken(sql, token.getEndIndex()+1, length);
			if(nextToken==null)
				break;
			
			if(nextToken.getTokenType()==91) {
				nextToken=findQuotedField(sql, nextToken, length, 91, 92);
				if(nextToken!=null) {
					String sss = copyString(sql, token.getStartIndex(), nextToken.getEndIndex());
					token.setToken(BaseHelpUtils.trimAll(sss));
					token.setEndIndex(nextToken.getEndIndex());
					token.setTokenType(4);
					token.setEndByDot(false);
					token.setConcated(true);
				}								
					
			} else {
				int nidx = BaseHelpUtils.indexOf(sql, token.getEndIndex()+1, '#', false);
				endIndex = BaseHelpUtils.indexOf(sql, token.getEndIndex()+1, '\n', false);
				boolean isVar = false;
				if(nidx!=-1 && nidx<endIndex) {
					endIndex=nidx;
					isVar = true;
				}
					
				if(endIndex!=-1) {
					String sss = copyString(sql, token.getStartIndex(), endIndex);
					token.setToken(BaseHelpUtils.trimAll(sss));
					token.setEndIndex(endIndex);
					token.setTokenType(isVar?4:106);
					token.setEndByDot(false);
					token.setConcated(true);
				}
			}
			
			break;
		case 66:
			if(!token.getToken().equals("-"))
				break;		
			nextToken=findNextToken(sql, token.getEndIndex()+1, length);
			if(nextToken!=null && nextToken.getTokenType()==66 && token.getToken().equals("-")) {
				while(nextToken!=null && nextToken.getTokenType()==66 && token.getToken().equals("-")) {
					nextToken=findNextToken(sql, nextToken.getEndIndex()+1, length);
				}
				
				if(nextToken!=null && nextToken.getTokenType()==66 && nextToken.getToken().equals("-")) {
					token.setToken(copyString(sql, token.getStartIndex(), nextToken.getEndIndex()));
					token.setEndIndex(nextToken.getEndIndex());
					token.setTokenType(98);
					token.setEndByDot(false);
					token.setConcated(true);
				}
				
			} else if(nextToken!=null && nextToken.getTokenType()==3 && (nextToken.getToken().equals(">") || nextToken.getToken().equals(">>"))) {
				while(nextToken!=null && nextToken.getTokenType()==3 && (nextToken.getToken().equals(">") || nextToken.getToken().equals(">>"))) {
					nextToken=findNextToken(sql, nextToken.getEndIndex()+1, length);
				}
				token.setToken(BaseHelpUtils.trimAllSpaces(copyString(sql, token.getStartIndex(), nextToken.getStartIndex()-1),false));
				token.setEndIndex(nextToken.getStartIndex()-1);
				token.setTokenType(43);
				token.setEndByDot(false);
				token.setConcated(true);
			} 
			break;
		case 98:
			if(token.getToken().startsWith("/*")) {
				endIndex = BaseHelpUtils.indexOf(sql, token.getEndIndex()+1, "*/",false);
				if(endIndex!=-1) {
					token.setToken(copyString(sql,token.getStartIndex(),endIndex+1));
					token.setEndIndex(endIndex+1);
					token.setTokenType(106);
					token.setEndByDot(false);
					token.setConcated(true);
				}
			} else if(token.getToken().startsWith("--") || token.getToken().startsWith("//")) {
				endIndex = BaseHelpUtils.indexOf(sql, token.getEndIndex()+1, '\n',false);
				if(endIndex!=-1) {
					String sss = copyString(sql,token.getStartIndex(),endIndex);
					boolean existsBracket = false;
					token.setToken(BaseHelpUtils.trimAll(sss));
					token.setEndIndex(existsBracket?endIndex-1:endIndex);
					token.setTokenType(106);
					token.setEndByDot(false);
					token.setConcated(true);
				}
			}
			
			break;
		case 114:
			// look for the closing token of the same type within a few tokens
			nextToken=findNextToken(sql, token.getEndIndex()+1, length);
			num = 0;
			while(nextToken!=null && nextToken.getTokenType()!=114) {
				if(nextToken!=null && (nextToken.isKeyWordToken() || nextToken.getTokenType()==1 || nextToken.getTokenType()==0)) {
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
				token.setTokenType(4);
				token.setEndByDot(false);
				token.setConcated(true);
			}
			break;
		case 120:
			nextToken=findNextToken(sql, token.getEndIndex()+1, length);
			num = 0;
			while(nextToken!=null && nextToken.getTokenType()!=35) {
				nextToken=findNextToken(sql, nextToken.getEndIndex()+1, length);
				if(++num>2) {
					nextToken=null;
					break;
				}
			}
			
			if(nextToken!=null) {
				token.setToken(copyString(sql, token.getStartIndex(), nextToken.getEndIndex()));
				token.setEndIndex(nextToken.getEndIndex());
				token.setTokenType(4);
				token.setEndByDot(false);
				token.setConcated(true);
			}
			break;
		case 135:
			endIndex = BaseHelpUtils.indexOf(sql, token.getEndIndex()+1, ";", false);
			if(endIndex!=-1 && endIndex>=token.getEndIndex()+1) {
				String escapeRelation = copyString(sql, token.getEndIndex()+1, endIndex-1);
				
				switch(escapeRelation) {
					case "amp":
						token.setEndIndex(endIndex);
						token.setTokenType(135);
						break;
					case "lt":
						nextToken=findNextToken(sql, endIndex+1, length);
						processSomeSpecialToken(sql,nextToken,length);
						if(nextToken!=null && nextToken.getTokenType()==3) {
							token.setTokenType(3);
							token.setToken("<" + nextToken.getToken());
							token.setEndIndex(nextToken.getEndIndex());
							token.setSubTokenType(Token.getSubTokenType(token.getToken()));
						} else {
							token.setTokenType(3);
							token.setToken("<");
							token.setEndIndex(endIndex);
							token.setSubTokenType(Token.getSubTokenType(token.getToken()));
						}					
						break;
					case "gt":
						nextToken=findNextToken(sql, endIndex+1, length);
						processSomeSpecialToken(sql,nextToken,length);
						if(nextToken!=null && nextToken.getTokenType()==3) {
							token.setTokenType(3);
							token.setToken(">" + nextToken.getToken());
							token.setEndIndex(nextToken.getEndIndex());
							token.setSubTokenType(Token.getSubTokenType(token.getToken()));
						} else {
							token.setTokenType(3);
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
				if(nextToken.getTokenType()==76) {
					nextToken=findQuotedField(sql, nextToken, length, 76, 77);
				} else if(nextToken.getTokenType()==91) {
					nextToken=findQuotedField(sql, nextToken, length, 91, 92);
				}
			}
						
			if(nextToken!=null) {
				token.setToken(copyString(sql, token.getStartIndex(), nextToken.getEndIndex()));
				token.setToken(BaseHelpUtils.trimAllSpaces(token.getToken(), false));
				token.setEndIndex(nextToken.getEndIndex());
				token.setTokenType(4);
				token.setEndByDot(false);
				token.setConcated(true);	
				token.setDottedField(true);
			}		
		} else if(token.isDollarToken()) {
			nextToken=findNextToken(sql, token.getEndIndex()+1, length);
			if(nextToken!=null) {
				if(nextToken.getTokenType()==76) {
					nextToken=findQuotedField(sql, nextToken, length, 76, 77);
				} else if(nextToken.getTokenType()==91) {
					nextToken=findQuotedField(sql, nextToken, length, 91, 92);
					if(nextToken!=null) {
						Token nt=findNextToken(sql, nextToken.getEndIndex()+1, length);
						if(nt!=null && nt.getTokenType()==35) {
							nextToken=nt;
						}
					}
				}
			}
						
			if(nextToken!=null) {
				token.setToken(copyString(sql, token.getStartIndex(), nextToken.getEndIndex()));
				token.setToken(BaseHelpUtils.trimAllSpaces(token.getToken(), false));
				token.setEndIndex(nextToken.getEndIndex());
				token.setTokenType(4);	
				token.setConcated(true);	
				token.setDollarToken(false);
			}
		}
	}
	
	public static void processSpecialToken(String sql,Token token,Token prevToken) {
		if(prevToken!=null && prevToken.isDollarToken() && token.isKeyWordToken()) {
			token.setTokenType(4);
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
		String tsss="";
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
				case 9:
					nt=findNextToken(sql, idx, length);
					// merge a dotted field, ':' and the following token into one token
					if(token.getToken().equals(":") && prevToken!=null && prevToken.isDottedField() && nt!=null && 
						(nt.getTokenType()==23 || nt.getTokenType()==35)) {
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
						prevToken.setTokenType(4);
						
						break;
					} else {
						int currentNum=VariableNum.get();
						VariableNum.set(++currentNum);
					}
					break;				
				case 18:
					selects.push(token);
					break;
				case 19:
					if(selects.size()>0) {
						Token lastSelect = selects.pop();
						lastSelect.setAnotherNo(count);
						
					}
					break;
				case 36:
					cases.push(token);
					break;
				case 38:
					if(prevToken!=null && prevToken.getTokenType()==31)
						break;
					Token beginToken=null;
					Token caseToken=null;
					if(!cases.isEmpty())
						caseToken = cases.pop();
					if(!begins.isEmpty())
						beginToken = begins.pop();
					
					if(beginToken==null && caseToken==null)
						break;
					Token lastToken = getLastToken(caseToken,beginToken);			
					lastToken.setAnotherNo(count);					
					break;				
				case 41:
					begins.push(token);
					break;					
				case 0:
					brackets.push(token);
					break;		
				case 1:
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
					
					tsss=copyString(sql, openBracket.getStartIndex(), idx-1);
					
					brackedString.add(tsss);
					
					break;
				case 3:
					if(prevToken==null)
						break;
					if((prevToken.getTokenType()!=124 && prevToken.getTokenType()!=126
							&& prevToken.getTokenType()!=113) || token.getSubTokenType()!=3) {
						if(token.getSubTokenType()==2 && !relations.isEmpty()) {
							Token openRelation = relations.pop();
							openRelation.setAnotherNo(count);
						}
						break;
					}
					relations.push(token);
					break;
				case 76:
					squares.push(token);
					break;
				case 43:
				case 61:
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
					boolean isValid = prevType==129 || prevType==4 || nextType==35 || 
							 nextType==92 || nextType==77 || (prevType==24 && nextType==24) ||
							 prevType==23 || nextType==23;
					if(prevType==1)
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
					
					if(prevToken.getTokenType()==24 && nt.getTokenType()==24) {
						prevToken.setTokenType(24);
					} else {
						prevToken.setDottedField(true);
						prevToken.setTokenType(4);
					}
										
					break;
				case 77:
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
					
					tsss=substring(sql, openSquare.getStartIndex(), idx);
					
					squareString.add(tsss);
					break;
				case 91:
					braces.push(token);
					break;
				case 92:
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
					
					tsss=copyString(sql, openBrace.getStartIndex(), idx-1);
					
					bracedString.add(tsss);
					break;
				case 123:
					ifs.push(token);
					break;
				case 131:
					if(!ifs.isEmpty()) {
						Token openIf = ifs.pop();
						openIf.setAnotherNo(count);
					}					
					break;
				case 35:
					nextToken = findNextToken(sql, idx, length);
					if(nextToken!=null && nextToken.getTokenType()==0) {
						token.setTokenType(27);
						break;
					}
					token.setTokenType(4);
					break;
				case 57:
				case 86:
				case 113:
				case 126:
				case 134:
					// followed by an opening bracket: treat as a function call
					nextToken = findNextToken(sql, idx, length);
					if(nextToken!=null && nextToken.getTokenType()==0) {
						token.setTokenType(27);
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
		StringBuilder sb = new StringBuilder();
		if(spaces==null)
			sb.append('0');
		else
			sb.append('1');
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
	
	
	
}
