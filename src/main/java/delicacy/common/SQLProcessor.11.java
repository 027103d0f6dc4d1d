package delicacy.common;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SQLProcessor {

    public static ConcurrentHashMap<String, Map<Integer, Token>> TOKENINDEXES = new ConcurrentHashMap<String, Map<Integer, Token>>();

    public static Token findNextToken(String sql, int pos, int length) {
        Map<Integer, Token> tokenIdx = TOKENINDEXES.get(sql);
        if (tokenIdx == null) {
            tokenIdx = new HashMap<Integer, Token>();
            TOKENINDEXES.put(sql, tokenIdx);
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
            t.setTokenType(91);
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
            t.setTokenType(92);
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
            t.setTokenType(76);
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
            t.setTokenType(77);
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
            t.setTokenType(65);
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
                t.setTokenType(65);
            } else {
                t.setTokenType(135);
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
            t.setTokenType(23);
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
                t.setTokenType(114);
            } else {
                t.setTokenType(23);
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
            t.setTokenType(23);
            t.setQuoteType(1);
            tokenIdx.put(pos, t);
            return t;
        } else if (ch == '(') {
            Token t = new Token();
            t.setToken(String.valueOf(ch));
            t.setSingleChar(true);
            t.setCharToken(ch);
            t.setTokenType(0);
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
            t.setTokenType(0);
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
            t.setTokenType(71);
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
            t.setTokenType(108);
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
            t.setTokenType(1);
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
            t.setTokenType(1);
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
                t.setTokenType(9);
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
                    t.setTokenType(105);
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
                        t.setTokenType(9);
                    } else if (t.getToken().equals("::")) {
                        t.setTokenType(45);
                    } else {
                        t.setTokenType(43);
                    }
                    t.setStartIndex(startIdex);
                    t.setEndIndex(idx - 1);
                } else {
                    t.setToken(String.valueOf(startChar));
                    t.setSingleChar(true);
                    t.setCharToken(startChar);
                    t.setTokenType(9);
                    t.setStartIndex(startIdex);
                    t.setEndIndex(startIdex);
                }
            }
            if (t.getTokenType() == 9) {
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
                t.setTokenType(4);
            } else {
                t.setTokenType(Token.getTokenType(t.getToken()));
            }

            if (Token.isKeyWord(t.getTokenType())) {
                t.setToken(t.getToken().toUpperCase());
            }
            if (t.getTokenType() == 3) {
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
                    t.setTokenType(98);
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
                    t.setTokenType(43);
                    t.setToken(copyString(sql, startIdex, idx - 1));
                    t.setStartIndex(startIdex);
                    t.setEndIndex(idx - 1);
                } else if (startChar == '0' && (ch == 'x' || ch == 'X')) {
                    idx++;
                    ch = sql.charAt(idx);
                    while (isPureDigit(ch)) {
                        idx++;
                        if (idx >= length) {
                            break;
                        }
                        ch = sql.charAt(idx);
                    }
                    t.setTokenType(24);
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
                    t.setTokenType(98);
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
                    t.setTokenType(98);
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
                        t.setTokenType(100);
                    } else {
                        t.setTokenType(20);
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
                        t.setTokenType(4);
                    } else {
                        t.setToken(copyString(sql, startIdex, idx - 1));
                        t.setStartIndex(startIdex);
                        t.setEndIndex(idx - 1);
                        if (t.getEndIndex() - t.getStartIndex() > 0) {
                            t.setTokenType(24);
                        } else {
                            if (isPureDigit(startChar)) {
                                t.setTokenType(24);
                            } else {
                                t.setTokenType(44);
                            }
                        }
                    }
                } else {
                    t.setToken(String.valueOf(startChar));
                    t.setStartIndex(startIdex);
                    t.setEndIndex(startIdex);
                    t.setTokenType(66);

                }

            } else {
                t.setToken(String.valueOf(startChar));
                t.setStartIndex(startIdex);
                t.setEndIndex(startIdex);
                if (isPureDigit(startChar)) {
                    t.setTokenType(24);
                } else {
                    t.setTokenType(44);
                }
            }
            if (t.getTokenType() == 44 && t.getToken().equals(".")) {
                t.setTokenType(61);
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
                    t.setTokenType(7);
                } else {
                    t.setTokenType(3);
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
                    t.setTokenType(7);
                } else {
                    t.setTokenType(3);
                    t.setSubTokenType(Token.getSubTokenType(t.getToken()));
                }
                t.setTokenLength(t.getToken().length());
                tokenIdx.put(pos, t);
                return t;
            }
            StringBuilder cc = new StringBuilder();
            cc.append(ch);
            cc.append(nc);
            String cc1 = cc.toString();
            switch (cc1) {
                case ">=":
                case "<=":
                case "!=":
                case "<>":
                case "==": {
                    Token t = new Token();
                    t.setToken(cc1);
                    t.setStartIndex(startIdex);
                    t.setEndIndex(startIdex + 1);
                    t.setTokenType(3);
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
                        t.setTokenType(7);
                    } else {
                        t.setTokenType(3);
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
            t.setTokenType(2);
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
            t.setTokenType(61);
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
            t.setTokenType(98);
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
                t.setTokenType(67);
                t.setStartIndex(startIdex);
                t.setEndIndex(startIdex);
                t.setTokenLength(1);
            } else if (t.getToken().endsWith("*/")) {
                t.setTokenType(100);
                t.setStartIndex(startIdex);
                t.setEndIndex(idx - 1);
                t.setTokenLength(t.getToken().length());
            } else {
                t.setTokenType(20);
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
            t.setTokenType(20);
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
                t.setTokenType(0);
            } else {
                t.setTokenType(1);
            }
            t.setStartIndex(idx);
            t.setEndIndex(idx);
            return t;
        } else if (ch == '?') {
            Token t = new Token();
            t.setToken(String.valueOf(ch));
            t.setTokenType(9);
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
            t.setTokenType(24);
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
            t.setTokenType(3);
            return t;

        } else if (ch == ',') {
            Token t = new Token();
            t.setToken(String.valueOf(ch));
            t.setTokenType(2);
            t.setStartIndex(idx);
            t.setEndIndex(idx);
            return t;
        } else {//other symbol
            Token t = new Token();
            t.setToken(String.valueOf(ch));
            t.setTokenType(20);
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


}
