/*
 * Turns a filter expression into SQL with named parameters. preprocess splits the text with
 * splitTokens and quotes bare right-hand operands. SQLProcessor.findAllExpression then parses the
 * result into a QueryCondition tree. rebuildExpression walks that tree depth-first, writing each
 * node's replacement text and filling one map with the constants it pulls out. Leaf comparisons
 * become field op :name, between tests get min_ and max_ parameters, and parent nodes join or
 * splice their children's text, so the map must be shared across the whole walk to keep names
 * distinct.
 */
package delicacy.common;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConditionExpression {
    /**
     * Runs the whole pipeline on a sample; the printed replacement reads like b001002 = :b001002
     * and the map holds the constant under b001002.
     */
    public static void main(String[] args) {
        try {
            String testSQL ="b001002 eq '101'"; 

            List<QueryCondition> qcs=null;
            testSQL=preprocess(testSQL);
            qcs=SQLProcessor.findAllExpression(testSQL);
            Map<String,Object> p=new HashMap<String,Object>();
            rebuildExpression(qcs.get(0),p, ':');
            System.out.println(qcs.get(0).getReplacement());
            System.out.println(p);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Case-insensitive; null and the logical words and, or, not count alongside true and false, so
     * preprocess never quotes any of the six.
     */
    public static boolean isBoolean(String s)
    {
        s=s.toLowerCase();
        return s.equals("true")||s.equals("false")||s.equals("null")||s.equals("and")||s.equals("or")||s.equals("not");
    }

    /**
     * Digits pass anywhere, a sign only at index 0 and a dot only at its first occurrence, so -1.5
     * passes and 1.2.3 fails at the second dot. Nothing is rejected for an empty string, a lone -
     * or a lone dot, so they pass; an exponent such as 1e3 fails.
     */
    public static boolean isNumber(String s)
    {
        for(int i=0;i<s.length();i++)
        {
            char ch=s.charAt(i);
            if(((ch=='+' || ch=='-') && i==0) || (ch=='.' && s.indexOf('.')==i) || (ch>='0' && ch<='9'))
            {

            }
            else return false;
        }
        return true;
    }

    public static boolean isODataRelation(String s) {
        s=s.toLowerCase();
        return s.equals("eq")||s.equals("ne")||s.equals("gt") ||s.equals("lt") ||s.equals("ge") ||s.equals("le");
    }

    /**
     * True when every character is >, = or <, so >=, <> and == pass but != does not; the empty
     * string also passes.
     */
    public static boolean isRelation(String s) {

        for(int i=0;i<s.length();i++)
        {
            char ch=s.charAt(i);
            if(ch=='>' || ch=='=' || ch=='<')
            {

            }
            else return false;
        }
        return true;
    }

    /**
     * Only ASCII letters, digits and underscore, so a dotted name like t.col fails; empty passes.
     */
    public static boolean isIdentifer(String s) {

        for(int i=0;i<s.length();i++)
        {
            char ch=s.charAt(i);
            if(ch=='_' || (ch>='a' && ch<='z')||(ch>='A' && ch<='Z') || (ch>='0' && ch<='9'))
            {

            }
            else return false;
        }
        return true;
    }
    /**
     * Outside quotes, characters SQLProcessor.canEscape accepts end the current token and are
     * dropped, and each parenthesis is emitted as its own token. A quote toggles quoting; the
     * quote characters are not kept, and on closing the buffered text is emitted wrapped in single
     * quotes whether it was single- or double-quoted, so "ab" becomes 'ab'. Text already buffered
     * before an opening quote joins the quoted token.
     */
    public static List<String> splitTokens(String expression) {


        StringBuilder sb=new StringBuilder();
        List<String> res=new ArrayList<String>();
        boolean isInSingle=false;
        boolean isInDouble=false;
        char pre=' ';
        for(int i=0;i<expression.length();i++) {
            char ch=expression.charAt(i);
            if(!isInSingle && !isInDouble && SQLProcessor.canEscape(ch)) {
                if(sb.length()>0) {
                    String tt=sb.toString();
                    res.add(tt);
                    sb.setLength(0);
                    pre=ch;
                } else {
                    pre=ch;
                }
            } else if(!isInSingle && !isInDouble && (ch=='(' || ch==')')) {
                if(sb.length()>0) {
                    String tt=sb.toString();
                    res.add(tt);
                    sb.setLength(0);
                }
                sb.setLength(0);
                res.add(String.valueOf(ch));
                pre=ch;
            } else if(ch=='\'' && pre!='\\') {
                isInSingle=!isInSingle;
                if(!isInSingle) {
                    sb.insert(0,"'");
                    sb.append("'");
                    res.add(sb.toString());
                    sb.setLength(0);
                }
                pre=ch;
            } else if(ch=='\"' && pre!='\\') {
                isInDouble=!isInDouble;
                if(!isInDouble) {
                    sb.insert(0,"'");
                    sb.append("'");
                    res.add(sb.toString());
                    sb.setLength(0);
                }
                pre=ch;
            } else {
                sb.append(ch);
                pre=ch;
            }
        }
        // Only the final leftover token is checked: unless it is a literal word, number,
        // identifier or relation it is quoted, so a trailing x-y becomes 'x-y'. This also catches
        // the content of an unterminated quote.
        if(sb.length()>0) {
            String tt=sb.toString();
            if(!isBoolean(tt) && !isNumber(tt) && ! isIdentifer(tt) && !isRelation(tt)) {
                sb.insert(0,"'");
                sb.append("'");
                res.add(sb.toString());
            } else {
                res.add(tt);
            }
        }
        return res;
    }


    /**
     * Rejoins tokens with single spaces and quotes the operand after a relation or OData relation
     * word unless it already starts with a quote or is a literal word or number. So name eq bob
     * becomes name eq 'bob', while age ge 18 is unchanged.
     */
    public static String preprocess(String expression) {

        StringBuilder sb=new StringBuilder();
        List<String> tokens=splitTokens(expression);
        for(int i=0;i<tokens.size();i++) {
            String s=tokens.get(i);
            if(i>0) sb.append(' ');
            if(isRelation(s) || isODataRelation(s)) {
                // A relation must not be the last token, since tokens.get(i+1) would then throw
                // IndexOutOfBoundsException.
                String n=tokens.get(i+1);
                if(!n.startsWith("'") && !isBoolean(n) && !isNumber(n)) {
                    sb.append(s);
                    sb.append(" '");
                    sb.append(n);
                    sb.append('\'');
                } else {
                    sb.append(s);
                    sb.append(' ');
                    sb.append(n);
                }
                // Skips the operand just written so it is not handled again as a token of its own.
                i++;
            } else {
                sb.append(s);
            }
        }

        return sb.toString();
    }

    /**
     * Rebuilds only the first condition found, with ':' as marker, and returns just the parameter
     * map; the rewritten text is dropped. Assumes findAllExpression returns at least one
     * condition.
     */
    public static Map<String,Object> getParameterFromExpression(String expression) throws SQLException {
        expression=preprocess(expression);
        List<QueryCondition> qcs= SQLProcessor.findAllExpression(expression);
        Map<String,Object> res=new HashMap<String,Object>();
        rebuildExpression(qcs.get(0),res, ':');
        return res;
    }


    // a whole number in int range gives an Integer, a longer one a Long, any other a BigDecimal
    static Object parseNumber(String s) {
        BigDecimal n=new BigDecimal(s);
        // A fractional literal keeps its scale, so 1.50 stays a BigDecimal.
        if(n.scale()>0) return n;
        BigInteger i=n.toBigInteger();
        // bitLength ignores the sign, so 2147483647 and -2147483648 (31 bits) give an Integer
        // while 2147483648 (32 bits) gives a Long.
        if(i.bitLength()<32) return i.intValue();
        if(i.bitLength()<64) return i.longValue();
        return n;
    }

    /**
     * Sets qc's replacement text and adds extracted constants to p, with varFlag written before
     * each parameter name. Leaves are rewritten directly; parents first recurse into every child
     * and then combine the children's replacements.
     */
    public static void rebuildExpression(QueryCondition qc, Map<String,Object> p,char varFlag) throws SQLException {

        if(qc.getChildren() == null || qc.getChildren().size() == 0) {
            Token op;
            Token varToken;
            StringBuilder sb;
            // Fewer than three tokens cannot form field, operator and value, so the text is kept
            // verbatim.
            if(qc.getTokens().size()<3) {
                qc.setReplacement(qc.getFullCondition());
                return;
            } else {
                sb=new StringBuilder();
                op=qc.getTokens().get(1);
                varToken=qc.getTokens().get(0);
            }

            if(op.getTokenType()==Token.RELATION_OPERATOR) {
                Token conToken=qc.getTokens().get(2);
                sb.append(varToken.getToken());
                sb.append(" ");
                switch(op.getSubTokenType()) {
                    case Token.RELATION_EQ:
                        sb.append("=");
                        break;
                    case Token.RELATION_NE:
                        sb.append("<>");
                        break;
                    case Token.RELATION_GT:
                        sb.append(">");
                        break;
                    case Token.RELATION_LE:
                        sb.append("<");
                        break;
                    case Token.RELATION_GTE:
                        sb.append(">=");
                        break;
                    case Token.RELATION_LEE:
                        sb.append("<=");
                        break;
                    default:
                        sb.append("=");
                        break;
                }
                sb.append(" ");


                String fieldName=varToken.getToken();
                // Only the part after the last dot names the parameter, so t.b001002 yields
                // b001002.
                int idx=fieldName.indexOf('.');
                if(idx>=0) {
                    idx=fieldName.lastIndexOf('.');
                    fieldName=fieldName.substring(idx+1);
                }
                // pick a parameter name that is free or already holds the same value
                boolean found=false;
                int count=0;
                // A taken name is reused when its stored value prints the same as the constant's
                // text, so two tests against 5 share one parameter. Otherwise the counter is
                // appended to the growing name: x, x0, x01, x012. With p holding x=5 and a
                // constant 7, x is taken and differs, so x0 is used. Comparison is by toString, so
                // a literal 007 never matches a stored 7.
                while(!found) {
                    if(!p.containsKey(fieldName)) {
                        found=true;
                        break;
                    } else {
                        Object val=p.get(fieldName);
                        if(conToken.getToken().equals(val.toString())) {
                            break;
                        }
                    }
                    fieldName+=count++;
                }
                // A DOUBLE_QUOTE token is stored as an empty string; any other non-number,
                // non-boolean token is stored as its token text.
                if(conToken.getTokenType()==Token.NUMBER) {
                    p.put(fieldName,parseNumber(conToken.getToken()));
                } else if(conToken.getTokenType()==Token.TRUE || conToken.getTokenType()==Token.FALSE) {
                    p.put(fieldName,Boolean.parseBoolean(conToken.getToken()));
                } else {
                    p.put(fieldName, conToken.getTokenType()==Token.DOUBLE_QUOTE ? "" : conToken.getToken());
                }


                sb.append(varFlag);
                sb.append(fieldName);

                qc.setReplacement(sb.toString());
                return;
            } else if(op.getTokenType()==Token.BETWEEN) {
                // Token 2 is the lower bound and token 4 the upper one, so this branch needs at
                // least five tokens.
                Token conToken=qc.getTokens().get(2);
                sb.append(varToken.getToken());
                sb.append(" ");
                sb.append("between");
                sb.append(" ");


                String fieldName=varToken.getToken();
                int idx=fieldName.indexOf('.');
                if(idx>=0) {
                    idx=fieldName.lastIndexOf('.');
                    fieldName=fieldName.substring(idx+1);
                }
                // pick a name whose min_ and max_ parameters are free
                int count=0;
                // No value is reused here; the counter is appended until both the min_ and max_
                // names are free.
                while(p.containsKey("min_"+fieldName) || p.containsKey("max_"+fieldName)) {
                    fieldName+=count++;
                }

                sb.append(varFlag);
                sb.append("min_");
                sb.append(fieldName);
                sb.append(" ");
                sb.append("and");
                sb.append(" ");
                sb.append(varFlag);
                sb.append("max_");
                sb.append(fieldName);
                Token conToken1=qc.getTokens().get(4);
                // The lower bound's type decides how both bounds are stored, so a numeric lower
                // bound sends the upper one through parseNumber too; only the string branch checks
                // each bound's type.
                if(conToken.getTokenType()==Token.NUMBER) {
                    p.put("min_"+fieldName,parseNumber(conToken.getToken()));
                    p.put("max_"+fieldName,parseNumber(conToken1.getToken()));
                } else if(conToken.getTokenType()==Token.TRUE || conToken.getTokenType()==Token.FALSE) {
                    p.put("min_"+fieldName,Boolean.parseBoolean(conToken.getToken()));
                    p.put("max_"+fieldName,Boolean.parseBoolean(conToken1.getToken()));
                } else {
                    p.put("min_"+fieldName, conToken.getTokenType()==Token.DOUBLE_QUOTE ? "" : conToken.getToken());
                    p.put("max_"+fieldName, conToken1.getTokenType()==Token.DOUBLE_QUOTE ? "" : conToken1.getToken());
                }

                qc.setReplacement(sb.toString());
                return;
            } else {
                qc.setReplacement(qc.getFullCondition());
                return;
            }
        } else {

            boolean found=false;
            int count=0;
            int startIndex=Integer.MAX_VALUE;
            int prevStartIndex=Integer.MAX_VALUE;
            int stopIndex=0;
            int originalStartIndex=qc.getStartIndex();
            int lastStartIndex=qc.getStartIndex();
            boolean foundAndOr=true;
            boolean childTop=false;
            boolean isWhere=false;
            StringBuilder sb=new StringBuilder();

            int childCount=qc.getChildren().size();


            // Several children that are all top level switch to splicing: each child's replacement
            // is written into this node's own text, and the text between children is copied
            // verbatim. Otherwise children are joined with and/or.
            if(childCount>1) {
                boolean alltop=true;
                for(QueryCondition qcc : qc.getChildren()) {
                    if(!qcc.getIsTopLevel()) {
                        alltop=false;
                    }
                }
                if(alltop) {
                    foundAndOr = false;
                }
            }
            for(QueryCondition qcc : qc.getChildren()) {
                if(qcc.getIsTopLevel()) {
                    childTop=true;
                }

                if(qcc.getPrevToken()!=null &&(qcc.getPrevToken().getTokenType()==Token.WHERE)) {
                    isWhere=true;
                }
                // Tracks the earliest start of any child's preceding token, the earliest child
                // start and the latest child stop; these bound the span replaced in the node's
                // text below.
                if(qcc.getPrevToken()!=null && qcc.getPrevToken().getStartIndex() < prevStartIndex) {
                    prevStartIndex=qcc.getPrevToken().getStartIndex();
                }
                if(qcc.getStartIndex() < startIndex) {
                    startIndex=qcc.getStartIndex();
                }
                if(qcc.getStopIndex() > stopIndex) {
                    stopIndex=qcc.getStopIndex();
                }
                // Every child is rebuilt before its text is used, all with the same map, so names
                // taken deeper in the tree stay reserved for later siblings.
                rebuildExpression(qcc,p, varFlag);
                if(foundAndOr) {
                    // Children flagged all-null contributed nothing and are skipped; count
                    // advances only for kept children, so no leading and/or appears.
                    if(!qcc.getIsAllChildNull()) {
                        found=true;
                        if(count>0) {
                            if(qc.getIsor())
                                sb.append(" or ");
                            else
                                sb.append(" and ");
                        }
                        sb.append(qcc.getReplacement());
                        count++;
                    } else {

                    }
                } else {
                    if(qcc.getStartIndex()>lastStartIndex) {
                        // Child offsets are absolute and are shifted by this node's start before
                        // indexing its text; stop is treated as inclusive, hence the +1 for the
                        // next gap.
                        sb.append(qc.getFullCondition().substring(lastStartIndex-originalStartIndex,qcc.getStartIndex()-originalStartIndex));
                    }
                    sb.append(qcc.getReplacement());
                    lastStartIndex=qcc.getStopIndex()+1;
                }
            }
            if(!foundAndOr && (lastStartIndex-originalStartIndex)<qc.getFullCondition().length()) {
                sb.append(qc.getFullCondition().substring(lastStartIndex-originalStartIndex));
            }

            if(foundAndOr) {
                // With no contributing child, a top-level node becomes 1=1 so the surrounding SQL
                // stays valid, either whole or spliced over the children's span. A nested node
                // with no top-level child becomes empty and is flagged so its parent skips it.
                if(!found) {
                    if(qc.getIsTopLevel()) {
                        if(childTop) {
                            qc.setReplacement(SQLProcessor.replaceString(qc.getFullCondition(), "1=1", qc.getStartIndex(), qc.getStopIndex(), startIndex, stopIndex));
                        } else {
                            qc.setReplacement("1=1");
                        }
                    } else {
                        // mark as empty
                        if(!childTop) {
                            qc.setReplacement("");
                            qc.setIsAllChildNull(true);
                        } else {
                            qc.setReplacement(SQLProcessor.replaceString(qc.getFullCondition(), "1=1", qc.getStartIndex(), qc.getStopIndex(), startIndex,stopIndex));
                        }
                    }
                } else {
                    // Restores the node's brackets around the joined text unless
                    // SQLProcessor.isBracketed finds them already there.
                    if(qc.getHasBracket() && !SQLProcessor.isBracketed(sb)) {
                        sb.insert(0,'(');
                        sb.append(")");
                    }

                    if(!childTop) {
                        qc.setReplacement(sb.toString());
                    } else {
                        String replaceString=sb.toString();
                        // After WHERE, a result that SQLProcessor.isStaticTrue accepts is replaced
                        // with nothing from the WHERE token's start, dropping the clause;
                        // otherwise only the children's span is replaced.
                        if(isWhere && SQLProcessor.isStaticTrue(replaceString)) {
                            qc.setReplacement(SQLProcessor.replaceString(qc.getFullCondition(),"", qc.getStartIndex(), qc.getStopIndex(), prevStartIndex,stopIndex));
                        } else {
                            qc.setReplacement(SQLProcessor.replaceString(qc.getFullCondition(),replaceString, qc.getStartIndex(), qc.getStopIndex(), startIndex,stopIndex));
                        }
                    }
                }
            } else {
                qc.setReplacement(sb.toString());
            }
            return;
        }

    }



    /**
     * Parses the raw expression into a top-level condition tree without running preprocess,
     * returning null when findAllTokens yields null.
     */
    public QueryCondition analysisExpression(String expression) throws SQLException {

        QueryCondition res=new QueryCondition();
        List<Token> allTokens=SQLProcessor.findAllTokens(expression);
        if(allTokens==null) {
            return null;
        }
        List<Token> tokens=SQLProcessor.processTokens(expression,allTokens,0,allTokens.size()-1);
        res.setIsTopLevel(true);
        SQLProcessor.generateOrVariable(res,expression,tokens,true);

        return res;

    }

    private String __javaStyleExpression;
    public String getJavaStyleExpression() { return __javaStyleExpression; }
    public void setJavaStyleExpression(String value) { __javaStyleExpression = value; }

    private Map<String, Object> __parameters;
    public Map<String, Object> getParameters() { return __parameters; }
    public void setParameters(Map<String, Object> value) { __parameters = value; }
}
