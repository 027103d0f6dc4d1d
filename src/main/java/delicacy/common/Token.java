/*
 * Describes one lexical unit of an SQL-like expression: its text, a numeric type code, its start
 * and end positions, and flags for quoting, variables and bracketing. The static constants define
 * the type codes, relation codes and variable codes. The static helpers map raw text to those
 * codes: getTokenType classifies words, getSubTokenType classifies comparison operators and
 * getSubTokenTypeFromVar classifies variable markers. Instances link to their neighbours through
 * prevToken and nextToken and to nested tokens through a children list, so a sequence can be
 * walked in either direction or as a tree. setDataFromMap fills text, type and positions together,
 * deriving the type from the text.
 */
package delicacy.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 表示一个token。
 * 用于在定义一个字符串表达式的时候存储字符串形式的
 * 数据库字段，主要包括如下几种：
 * [非字符串值类型]
 * a=123 : 表示字段a与数值123比较
 * a<b:表示字段a与字段b比较
 * [字符串值类型]
 * a='b' : 表示字段a与字符串"b"比较
 * a=? : 表示未完成表达式，需要以5这样的属性值方式来说明具体的值
 * a>=$w : 表示未完成表达式，需要做变量替换操作来实现
 */
public class Token {
    /**
     * Table of character ranges, one two-element row per range with the low bound first. The rows
     * are in ascending order and do not overlap, so a lookup can stop at the first row whose low
     * bound exceeds the character.
     */
    public static final char[][] LETTERS = {
            { 'A', 'Z' },
            { '_', '_' },
            { 'a', 'z' },
            { 0xC0, 0xD6 },
            { 0xD8, 0xF6 },
            { 0xF8, 0xFF },
            { 0x0100, 0x1FFF },
            { 0x3040, 0x318F },
            { 0x3300, 0x337f },
            { 0x3400, 0x3D2D },
            { 0x4e00, 0x9fff },
            { 0xf900, 0xfaff }
    };

    /**
     * Token type codes, compared by value against tokenType. The codes from 0 to 136 are each used
     * once, though not in declaration order (INTERSECT is 69, RETURNS 90, TAGS 120, COMMENT_TOKEN
     * 122). A new code should take the next free number above 136 and be checked against this
     * whole list. VAR_FLAG stands apart at 999.
     */
    public static final int LEFT_BRACKET = 0;
    public static final int RIGHT_BRACKET = 1;
    public static final int COMMA = 2;
    public static final int RELATION_OPERATOR = 3;
    public static final int FIELD_NAME = 4;
    public static final int AND = 5;
    public static final int OR = 6;
    public static final int NOT = 7;
    public static final int LIKE = 8;
    public static final int ASK = 9;
    public static final int BETWEEN = 10;
    public static final int ON = 11;
    public static final int JOIN = 12;
    public static final int WHERE = 13;
    public static final int LEFT = 14;
    public static final int RIGHT = 15;
    public static final int INNER = 16;
    public static final int IN = 17;
    public static final int SELECT = 18;
    public static final int FROM = 19;
    public static final int UNKNOW = 20;
    public static final int ORDER = 21;
    public static final int GROUP = 22;
    public static final int STRING = 23;
    public static final int NUMBER = 24;
    public static final int COMPLEX = 25;
    public static final int HAVING = 26;
    public static final int FUNCTION = 27;
    public static final int OUTER = 28;
    public static final int SUBQUERY = 29;
    public static final int SUBEXPRESSION = 30;
    public static final int AS = 31;
    public static final int UNION = 32;
    public static final int ALL = 33;
    public static final int LIMIT = 34;
    public static final int FIELDORFUNCTIONNAME = 35;
    public static final int CASE = 36;
    public static final int WHEN = 37;
    public static final int END = 38;
    public static final int ELSE = 39;
    public static final int THEN = 40;
    public static final int BEGIN = 41;
    public static final int BY = 42;
    public static final int JSONOP = 43;
    public static final int PLUSOP = 44;
    public static final int DOUBLEVAR = 45;
    public static final int TRUE = 46;
    public static final int FALSE = 47;
    public static final int NULL = 48;
    public static final int OFFSET = 49;
    public static final int DESC = 50;
    public static final int ASC = 51;
    public static final int NULLS = 52;
    public static final int LAST = 53;
    public static final int IS = 54;
    public static final int WITH = 55;
    public static final int FULL = 56;
    public static final int ISNULL = 57;
    public static final int FIELD = 58;
    public static final int FIELDS = 59;
    public static final int RECURSIVE =60;
    public static final int DOT = 61;
    public static final int EXISTS = 62;
    public static final int NOTNULL = 63;
    public static final int DISTINCT = 64;
    public static final int SPLUS = 65;
    public static final int OPERATOR = 66;
    public static final int ALLFIELD = 67;
    public static final int CROSS = 68;
    public static final int SELF = 70;
    public static final int SIMICOLON = 71;
    public static final int INTERSECT = 69;
    //ADDITION KEYWORDS
    public static final int CREATE = 72;
    public static final int TABLE = 73;
    public static final int DROP = 74;
    public static final int LATERAL = 75;
    public static final int LEFT_SQUARE = 76;
    public static final int RIGHT_SQUARE = 77;
    public static final int ARRAY = 78;
    public static final int INSERT = 79;
    public static final int INTO = 80;
    public static final int VALUES = 81;
    public static final int UPDATE = 82;
    public static final int SET = 83;
    public static final int DELETE = 84;
    public static final int ALTER = 85;
    public static final int REPLACE = 86;
    public static final int RETURN = 87;
    public static final int QUERY = 88;
    public static final int FUNCTIONNAME = 89;
    public static final int LEFT_BRACE = 91;
    public static final int RIGHT_BRACE = 92;
    public static final int RETURNS = 90;
    public static final int BRACED_EXPRESSION = 93;
    public static final int OPEN = 94;
    public static final int EXCEPT = 95;
    public static final int MERGE = 96;
    public static final int USING = 97;
    public static final int START_COMMENT = 98;
    public static final int VIEW = 99;
    public static final int END_COMMENT = 100;
    public static final int TIME = 101;
    public static final int OVERWRITE = 102;
    public static final int ILIKE = 103;
    public static final int SCHEMA = 104;
    public static final int LET = 105;
    public static final int COMMENT = 106;
    public static final int RLIKE = 107;
    public static final int NUMBER_SIGN = 108;
    public static final int PARTITION = 109;
    public static final int DISTRIBUTE = 110;
    public static final int FIRST = 111;
    public static final int ENGINE = 112;
    public static final int ARRAY_TOKEN = 113;
    public static final int DOUBLE_QUOTE = 114;
    public static final int ADD = 115;
    public static final int CONSTRAINT = 116;
    public static final int FOREIGN = 117;
    public static final int KEY = 118;
    public static final int PRIMARY = 119;
    public static final int INDEX = 121;
    public static final int TAGS = 120;
    public static final int IF = 123;
    public static final int STRUCT = 124;
    public static final int COMMENT_TOKEN = 122;
    public static final int DATA_STRUCT = 125;
    public static final int MAP = 126;
    public static final int MAP_STRUCT = 127;
    public static final int SIGNED_VALUE = 128;
    public static final int SQUARED_FIELD = 129;
    public static final int BRACED_FIELD = 130;
    public static final int ENDIF = 131;
    public static final int IFELSESTMT = 132;
    public static final int APPLY = 133;
    public static final int OVER = 134;
    public static final int ADDRESS = 135;
    public static final int TOP = 136;
    public static final int VAR_FLAG = 999;

    /**
     * Comparison codes returned by getSubTokenType. They reuse the numbers 0 to 6, which also
     * serve as token type codes, so a value must be read knowing which set it came from.
     * getSubTokenType assigns RELATION_LE to a strict less-than and RELATION_LEE to less-or-equal.
     */
    public static final int RELATION_EQ = 0;
    public static final int RELATION_NE = 1;
    public static final int RELATION_GT = 2;
    public static final int RELATION_LE = 3;
    public static final int RELATION_GTE = 4;
    public static final int RELATION_LEE = 5;
    public static final int RELATION_NOT = 6;

    /**
     * Variable kinds returned by getSubTokenTypeFromVar. They share the numbers 0 to 2 with the
     * RELATION_ codes, so nothing in the int itself tells the two sets apart.
     */
    public static final int VARIABLE_JAVA = 0;
    public static final int VARIABLE_DB = 1;
    public static final int VARIABLE_NET = 2;

    /**
     * Raw text, held without the surrounding quotes for STRING tokens; getFullTokenString adds the
     * quotes back. Starts null, and toString returns it as is.
     */
    private String token=null;
    /**
     * Defaults to 0, the same value as LEFT_BRACKET, so a token whose type was never set cannot be
     * told apart from a left bracket.
     */
    private int tokenType = 0;
    private int startIndex = 0;
    private int endIndex = 0;
    private boolean hasBracket = false;
    private boolean isOr = false;
    private boolean hasVariable = false;
    private int tokenNo = 0;
    private int anotherNo = 0;
    private int subTokenType = 0;
    private boolean singleChar = false;
    /**
     * Read by getStringTokenString: 1 gives a double quote, 2 a backtick, and 0 or any other value
     * a single quote.
     */
    private int quoteType = 0;
    private boolean quotedField = false;
    private boolean concated = false;
    private boolean dottedField = false;
    private boolean dollarToken = false;
    /**
     * Defaults to a space; isJavaStyleVariable compares it with '?' only when singleChar is also
     * set.
     */
    private char charToken =' ';
    private boolean topLevel = false;
    /**
     * Neighbour links for walking a token sequence. Each setter sets one direction only, so
     * linking two tokens takes setNextToken on the first and setPrevToken on the second.
     */
    private Token nextToken = null;
    /**
     * Starts as an empty list owned by this token. getChildren returns that same list, so adding
     * to the result changes this token, and setChildren replaces the list by reference.
     */
    private List<Token> children = new ArrayList<Token>();
    private Token prevToken = null;
    private int tokenLength = 0;
    private boolean endByDot = false;
    
    /**
     * True only for the five literal kinds STRING, NUMBER, TRUE, FALSE and NULL; every other code,
     * including FIELD_NAME and FUNCTION, gives false.
     */
    public static boolean isConstToken(int tokenType) {
        if (tokenType==Token.STRING) return true;
        if (tokenType==Token.NUMBER)return true;
        if (tokenType==Token.TRUE)return true;
        if (tokenType==Token.FALSE) return true;
        if (tokenType==Token.NULL) return true;
        return false;
    }
    
    /**
     * Membership test over a fixed set of reserved words. Some codes that getTokenType produces
     * fall outside it, for example OUTER, WITH, OFFSET, VALUES, BEGIN, RETURN and RECURSIVE, so
     * isKeyWordToken reports false for those. TRUE, FALSE and NULL count both as keywords here and
     * as constants in isConstToken. A new keyword code must be added here as well as in
     * getTokenType.
     */
    public static boolean isKeyWord(int tokenType) {
        switch(tokenType) {
            case AND:
            case OR:
            case NOT:
            case LIKE:
            case BETWEEN:
            case ON:
            case JOIN:
            case WHERE:
            case LEFT:
            case RIGHT:
            case INNER:
            case IN:
            case SELECT:
            case FROM:
            case ORDER:
            case GROUP:
            case HAVING:
            case AS:
            case UNION:
            case ALL:
            case LIMIT:
            case CASE:
            case WHEN:
            case END:
            case ELSE:
            case THEN:
            case BY:
            case TRUE:
            case FALSE:
            case NULL:
            case DESC:
            case FIRST:
            case ASC:
            case NULLS:
            case LAST:
            case IS:
            case FULL:
            case ISNULL:
            case EXISTS:
            case NOTNULL:
            case DISTINCT:
            case CROSS:
            case INTERSECT:
            case CREATE:
            case TABLE:
            case DROP:
            case LATERAL:
            case INSERT:
            case INTO:
            case UPDATE:
            case SET:
            case DELETE:
            case ALTER:
            case REPLACE:
            case FUNCTIONNAME:
            case EXCEPT:
            case USING:
            case OVERWRITE:
            case OVER:
            case APPLY:
            case TOP:
            case RLIKE:
            case ILIKE:
            case VIEW:
            case DISTRIBUTE:
            case ENGINE:
            case PARTITION:
            case CONSTRAINT:
            case PRIMARY:
            case FOREIGN:
            case KEY:
            case INDEX:
            case COMMENT_TOKEN:
            case IF:
            case STRUCT:
            case MAP:
            case ENDIF:
            case ARRAY_TOKEN:
            case ADD:
                    return true;
        }
        return false;
    }
    
    /**
     * Maps the marker character of a variable to its kind: '$' gives VARIABLE_DB, '?' gives
     * VARIABLE_JAVA, and any other character at all gives VARIABLE_NET.
     */
    public static int getSubTokenTypeFromVar(char ch) {
        switch(ch){
            case '$':
                return VARIABLE_DB;
            case '?':
                return VARIABLE_JAVA;
            default:
                return VARIABLE_NET;
        }
    }
    
    /**
     * Reports whether any of + - * / appears after the first character. The first character is
     * skipped so that a leading sign alone does not count: "-5" gives false, "a-5" gives true and
     * "a" gives false. Null or empty input gives false. Characters inside quotes are not excluded,
     * so 'x-y' also gives true.
     */
    public static boolean isExpression(String expr) {
        if (expr==null || expr.isEmpty()) return false;
        for(int i=0;i<expr.length();i++) {
            char c = expr.charAt(i);
            if (i==0) continue;
            if (c=='+'||c=='-'||c=='*'||c=='/') return true;
        }
        return false;
    }
 /*
  * 获得表达式中的符号
 */
	public static int getSubTokenType(String token){
		// Matches the exact text of a comparison operator, either as a symbol or as a two-letter
		// lowercase word. Matching is case-sensitive, unlike getTokenType, so "NE" falls to the
		// default. Any unmatched text yields RELATION_EQ, so the result cannot tell "=" apart from
		// an unknown operator. A null argument throws NullPointerException, as any switch on a
		// null String does. Example: "<>" and "ne" both give RELATION_NE, which is 1.
		int tokenType=0;
		switch (token){
			case "=":
			case "eq":
				tokenType=RELATION_EQ;
				break;
			case "!=":
			case "<>":
			case "ne":
				tokenType=RELATION_NE;
				break;
			case ">":
			case "gt":
				tokenType=RELATION_GT;
				break;
			case "<":
			case "lt":
				tokenType=RELATION_LE;
				break;
			case ">=":
			case"ge":
				tokenType=RELATION_GTE;
				break;
			case "<=":
			case"le":
				tokenType=RELATION_LEE;
				break;
			// '!' alone gives RELATION_NOT; "!=" is a separate case above, so it gives
			// RELATION_NE.
			case "!":
				tokenType=RELATION_NOT;
				break;
			default:
				tokenType=RELATION_EQ;
				break;		
		}
		
		return tokenType;
		
	}
	/**
	 * 获得表达式的类型
	 */
    public static int getTokenType(String token) {
        // Lowercases the input first, so "SELECT" and "select" give the same code; a null argument
        // throws NullPointerException here.
        token=token.toLowerCase();
        switch(token){
           case "and":
                return AND;
            case "union":
                return UNION;
            case "as":
                return AS;
            case "all":
                return ALL;
            case "or":
                return OR;
            case "not":
                return NOT;
            case "like":
                return LIKE;
            case "ilike":
                return ILIKE;
            case "rlike":
                return RLIKE;
            case "between":
                return BETWEEN;
            case "distinct":
                return DISTINCT;
            case "in":
                return IN;
            case "inner":
                return INNER;
            case "left":
                return LEFT;
            case "over":
                return OVER;
            case "right":
                return RIGHT;
            case "join":
                return JOIN;
            case "notnull":
                return NOTNULL;
            case "limit":
                return LIMIT;
            case "on":
                return ON;
            case "self":
                return SELF;
            case "case":
                return CASE;
            case "else":
                return ELSE;
            case "then":
                return THEN;
            case "when":
                return WHEN;
            // Several words map to codes named differently from the word: "comment" gives
            // COMMENT_TOKEN, "array" gives ARRAY_TOKEN and "function" gives FUNCTIONNAME, not
            // COMMENT, ARRAY or FUNCTION.
            case "comment":
                return COMMENT_TOKEN;
            case "end":
                return END;
            case "map":
                return MAP;
            case "select":
                return  SELECT;
            case "apply":
                return  APPLY;
            case "top":
                return  TOP;
            case "insert":
                return  INSERT;
            case "index":
                return  INDEX;
            case "from":
                return FROM;
            case "into":
                return INTO;
            case "add":
                return ADD;
            case "constraint":
                return CONSTRAINT;
            case "foreign":
                return FOREIGN;
            case "key":
                return KEY;
            case "struct":
                return  STRUCT;
            case "endif":
                return  ENDIF;
            case "if":
                return  IF;
            case "primary":
                return PRIMARY;
            case "values":
                return VALUES;
            case "update":
                return UPDATE;
            case "set":
                return SET;
            case "delete":
                return DELETE;
            case "engine":
                return  ENGINE;
            case "array":
                return  ARRAY_TOKEN;
            case "alter":
                return ALTER;
            case "replace":
                return REPLACE;
            case "return":
                return RETURN;
            case "returns":
                return RETURNS;
            case "open":
                return OPEN;
            case "except":
                return EXCEPT;
            case "merge":
                return MERGE;
            case "using":
                return USING;
            case "view":
                return VIEW;
            case "partition":
                return PARTITION;
            case "time":
                return TIME;
            case "overwrite":
                return OVERWRITE;
            case "distribute":
                return DISTRIBUTE;
            case "schema":
                return SCHEMA;
            case "query":
                return QUERY;
            case "function":
                return FUNCTIONNAME;
            case "group":
                return GROUP;
            case "having":
                return HAVING;
            case "order":
                return ORDER;
            case "where":
                return WHERE;
            case "begin":
                return BEGIN;
            case "outer":
                return OUTER;
            case "by":
                return BY;
            case "is":
                return IS;
            case "true":
                return TRUE;
            case "false":
                return FALSE;
            case "null":
                return NULL;
            case "isnull":
                return ISNULL;
            case "nulls":
                return NULLS;
            case "full":
                return FULL;
            case "create":
                return CREATE;
            case "table":
                return TABLE;
            case "drop":
                return DROP;
            case "with":
                return WITH;
            case "offset":
                return OFFSET;
            case "last":
                return LAST;
            case "first":
                return FIRST;
            case "tags":
                return TAGS;
             case "asc":
                return ASC;
            case "desc":
                return DESC;
            case "exists":
                return EXISTS;
            case "cross":
                return CROSS;
            case "lateral":
                return LATERAL;
            case "intersect":
                return INTERSECT;
            case "recursive":
                return RECURSIVE;
             // Only the word forms of comparison operators are matched here, and all of them share
             // RELATION_OPERATOR; getSubTokenType tells them apart. Symbols such as "=" or "<" are
             // not matched and fall to the default.
             case "eq":
             case "ne":
             case "gt":
             case "lt":
             case "ge":
             case "le":
               return RELATION_OPERATOR;
           default:
               // Any unmatched text containing a dot gives FIELD_NAME, so "t.id" gives FIELD_NAME,
               // while "count" or "=" gives FIELDORFUNCTIONNAME. The test looks only for a dot, so
               // any dotted text qualifies.
               int idx = token.indexOf('.');
               if (idx>=0) return FIELD_NAME;
               return FIELDORFUNCTIONNAME;
        }
    }
    
    /**
     * Returns whatever setSubTokenType last stored. The default is 0, which equals both
     * RELATION_EQ and VARIABLE_JAVA.
     */
    public int getSubTokenType() {
        return this.subTokenType;
    }
    
    public void setSubTokenType(int t) {
        this.subTokenType = t;
    }
    
    

    public boolean isDollarToken() {
        return dollarToken;
    }

    public void setDollarToken(boolean dollarToken) {
        this.dollarToken = dollarToken;
    }

    /**
     * Delegates to isKeyWord on the current tokenType, so the answer changes if the type is reset.
     */
    public boolean isKeyWordToken() {
        return isKeyWord(tokenType);
    }
    
    public boolean isDottedField() {
        return this.dottedField;
    }
    
    public void setDottedField(boolean df) {
        this.dottedField = df;
    }
    
    public boolean isConcated() {
        return this.concated;
    }
    
    public void setConcated(boolean c) {
        this.concated = c;
    }
    
    public boolean isQuotedField() {
        return this.quotedField;
    }
    public void setQuotedField(boolean qf) {
        this.quotedField = qf;
    }
    
    public int getQuoteType() {
        return quoteType;
    }
    
    public void setQuoteType(int qt) {
        this.quoteType = qt;
    }
    
    /**
     * Returns the quote character to wrap a STRING token in, chosen by quoteType. Tokens of any
     * other type get an empty string, so getFullTokenString leaves them bare.
     */
    public String getStringTokenString() {
        if (this.tokenType != STRING) return "";
        String s="'";
        switch (this.quoteType) {
            case 1:
                s="\"";
                break;
            case 2:
                s = "`";
                break;
        }
        return s;
    }
    
    /**
     * Rebuilds the token as written by putting the same quote on both sides. A STRING token abc
     * with quoteType 2 gives `abc`; a NUMBER token 12 gives 12. StringBuilder appends null token
     * text as the four letters null.
     */
    public String getFullTokenString() {
        StringBuilder sb = new StringBuilder();
        sb.append(getStringTokenString());
        sb.append(this.token);
        sb.append(getStringTokenString());
        return sb.toString();
    }
    public boolean isSingleChar() {
        return this.singleChar;
    }
    
    public void setSingleChar(boolean sc) {
        this.singleChar = sc;
    }
    
    public char getCharToken() {
        return this.charToken;
    }
    
    /**
     * True only for a single-character token whose character is '?', the marker that
     * getSubTokenTypeFromVar classifies as VARIABLE_JAVA.
     */
    public boolean isJavaStyleVariable() {
        return this.singleChar && this.charToken=='?';
    }
    
    public int getAnotherNo() {
        return anotherNo;
    }
    
    public void setAnotherNo(int no) {
        this.anotherNo = no;
    }
    
    public int getTokenNo() {
        return tokenNo;
    }
    
    public void setTokenNo(int no) {
        this.tokenNo = no;
    }
    
    public boolean isHasVariable() {
        return hasVariable;
    }
    
    public void setHasVariable(boolean hv) {
        this.hasVariable = hv;
    }
   
    public boolean isOr() {
        return isOr;
    }
    
    public void setOr(boolean o) {
        isOr = o;
    }
    
    public boolean isTopLevel() {
        return topLevel;
    }
    
    public void setTopLevel(boolean t) {
        topLevel = t;
    }
    public boolean isHasBracket() {
        return hasBracket;
    }

    public void setHasBracket(boolean hasBracket) {
        this.hasBracket = hasBracket;
    }
    
    public List<Token> getChildren() {
        return children;
    }
    
    public void setChildren(List<Token> children) {
        this.children = children;
    }
    
    public Token getNextToken() {
        return nextToken;
    }
    
    public void setNextToken(Token token) {
        this.nextToken = token;
    }
    
    public Token getPrevToken() {
        return prevToken;
    }
    
    public void setPrevToken(Token token) {
        this.prevToken = token;
    }
    
    /**
     * Copies up to three entries from the map: tokenName, startIndex and endIndex. A missing key,
     * or a key mapped to null, leaves the current value alone, and the map itself must not be
     * null. Setting tokenName also resets tokenType from the text through getTokenType, so a type
     * set earlier is overwritten, while a type set afterwards wins.
     */
    public void setDataFromMap(Map<String,Object> values) {
        if (values.containsKey("tokenName")){
            Object o = values.get("tokenName");
            if (o != null) {
                this.setToken(GenericBase.__getString(o));
                this.setTokenType(Token.getTokenType(getToken()));
            }
        }
        if (values.containsKey("startIndex")){
            Object o = values.get("startIndex");
            if (o != null) {
                this.setStartIndex(GenericBase.__getInt(o));
            }
        }
        if (values.containsKey("endIndex")){
            Object o = values.get("endIndex");
            if (o != null) {
                this.setEndIndex(GenericBase.__getInt(o));
            }
        }
    }
    
    /**
     * Depends only on tokenType, not on the charToken or singleChar fields. It is true for the
     * seven types AND, OR, NOT, LIKE, BETWEEN, FIELD_NAME and IN.
     */
    public boolean isCharToken() {
        return tokenType == AND || tokenType == OR || tokenType == NOT || tokenType == LIKE || tokenType == BETWEEN || tokenType == FIELD_NAME || tokenType == IN;
    }
    
    public void setCharToken(char ch) {
        this.charToken = ch;
    }
    
    public String getToken() {
        return token;
    }
    
    public void setToken(String name) {
        this.token = name;
    }
    
    
    public int getTokenType(){
        return this.tokenType;
    }
    
    public void setTokenType(int type) {
        this.tokenType = type;
    }
    
    public int getStartIndex(){
        return this.startIndex;
    }
    
    public void setStartIndex(int index) {
        this.startIndex = index;
    }
    
    public int getEndIndex(){
        return this.endIndex;
    }
    
    public void setEndIndex(int i) {
        this.endIndex = i;
    }

    public boolean isEndByDot() {
        return endByDot;
    }

    public void setEndByDot(boolean endByDot) {
        this.endByDot = endByDot;
    }

    /**
     * Kept apart from token and the start and end indexes; nothing here derives it from either, so
     * it stays 0 until set.
     */
    public int getTokenLength() {
        return tokenLength;
    }

    public void setTokenLength(int tokenLength) {
        this.tokenLength = tokenLength;
    }
    
    /**
     * Returns the bare text without the quotes that getFullTokenString adds, and returns null when
     * no text has been set.
     */
    @Override
    public String toString() {
        return token;
    }
}
