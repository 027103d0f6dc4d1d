/*
 * Holds one parsed SQL function call: its name, its argument expressions and any tokens that
 * follow the closing parenthesis. The variable and field lookups ask each NormalExpression
 * argument in order and return the first answer that is not empty. getDataType maps the
 * upper-cased name to a numeric type code. getString rebuilds the call as text, putting it on one
 * line or one argument per line depending on the rendered length, with static StringBuilder
 * helpers for line-break and trailing-space checks.
 */
package delicacy.common;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

// 一些不知道顺序的函数内容，如 IN ，TRIM 将在 PrimitiveOperate 中处理
// 所有其他的函数都直接归并到这里，不再单独子类
// EXTRACT 函数有两种用法， FROM 的主要归并为 EXTRACT 函数，但语法上是属于 PrimitiveOperate 的（两者认为是不相关函数内容）
public class FunctionExpression {

    /**
     * Each name constant is used as an upper-case case label, and the switches upper-case
     * functionName before matching, so a new constant must be written in upper case or it will
     * never match.
     */
    public final static String ABS = "ABS";
    public final static String ACOS = "ACOS";
    public final static String ASIN = "ASIN";
    public final static String ATAN = "ATAN";
    public final static String ATAN2 = "ATAN2";
    public final static String BITAND = "BITAND";
    public final static String CEIL = "CEIL";
    public final static String COS = "COS";
    public final static String COSH = "COSH";
    public final static String EXP = "EXP";
    public final static String FLOOR = "FLOOR";
    public final static String LN = "LN";
    public final static String LOG = "LOG";
    public final static String MOD = "MOD";
    public final static String NANVL = "NANVL";
    public final static String POWER = "POWER";
    public final static String REMAINDER = "REMAINDER";
    public final static String ROUND = "ROUND";
    public final static String SIGN = "SIGN";
    public final static String SIN = "SIN";
    public final static String SINH = "SINH";
    public final static String SQRT = "SQRT";
    public final static String TAN = "TAN";
    public final static String TANH = "TANH";
    public final static String TRUNC = "TRUNC";
    public final static String DATETRUNC = "DATE_TRUNC";
    public final static String WIDTH_BUCKET = "WIDTH_BUCKET";

    // 可处理的 charfunc
    public final static String CHR = "CHR";
    public final static String CONCAT = "CONCAT";
    public final static String INITCAP = "INITCAP";
    public final static String LOWER = "LOWER";
    public final static String LPAD = "LPAD";
    public final static String LTRIM = "LTRIM";
    public final static String SORT = "SORT";
    public final static String UPPER = "UPPER";
    public final static String REPLACE = "REPLACE";
    public final static String SUBSTR = "SUBSTR";
    public final static String RPAD = "RPAD";
    public final static String RTRIM = "RTRIM";
    public final static String SOUNDEX = "SOUNDEX";
    public final static String TRANSLATE = "TRANSLATE";
    public final static String TREAT = "TREAT";
    public final static String ASCII = "ASCII";
    public final static String INSTR = "INSTR";
    public final static String LENGTH = "LENGTH";

    // datefunc information
    public final static String ADD_MONTHS = "ADD_MONTHS";
    public final static String DATE_PART = "DATE_PART";
    public final static String DATEPART = "DATEPART";
    public final static String CURRENT_DATE = "CURRENT_DATE";
    public final static String CURRENT_TIMESTAMP = "CURRENT_TIMESTAMP";
    // 这个暂时处理在 primitive 中，它和 FROM 的条件不好确认
    public final static String EXTRACT = "EXTRACT";
    public final static String LAST_DAY = "LAST_DAY";
    public final static String MONTHS_BETWEEN = "MONTHS_BETWEEN";
    public final static String NEXT_DAY = "NEXT_DAY";
    public final static String SYSDATE = "SYSDATE";
    public final static String TO_CHAR = "TO_CHAR";
    public final static String TO_TIMESTAMP = "TO_TIMESTAMP";

    // otherfunc ,乱七八糟的 函数
    public final static String GREATEST = "GREATEST";
    public final static String LEAST = "LEAST";
    public final static String ASCIISTR = "ASCIISTR";
    public final static String BIN_TO_NUM = "BIN_TO_NUM";
    public final static String CAST = "CAST";
    public final static String CHARTOROWID = "CHARTOROWID";
    public final static String COMPOSE = "COMPOSE";
    public final static String CONVERT = "CONVERT";
    public final static String DECOMPOSE = "DECOMPOSE";
    public final static String TO_DATE = "TO_DATE";
    public final static String TO_NUMBER = "TO_NUMBER";

    /**
     * In getDataType, COUNT joins the LENGTH group (code 4) while SUM joins the numeric functions
     * (code 2).
     */
    public final static String SUM = "SUM";
    public final static String COUNT = "COUNT";

    /**
     * Holds the name as parsed. getDataType returns -99 when it is blank, while getFullFieldName
     * and getString upper-case it directly and so need it to be non-null.
     */
    private String functionName;
    private int functionLevel = 0; // 方便处理 SELECT部分，标记函数的根函数，子函数忽略

    /**
     * Stays null unless set; getString appends these tokens after the closing parenthesis only
     * when the list is non-null.
     */
    private List<Token> otherTokens = null; // 函数后面的一些内容，

    /**
     * Starts as an empty list, but setParameters may store null, so every reader below either
     * checks for null itself or goes through getParameters.
     */
    private List<NormalExpression> parameters = new ArrayList<>();

    /**
     * Scans the whole builder; getString uses it to tell whether the rendered call already spans
     * several lines.
     */
    public static boolean hasReturnChar(StringBuilder sb) {
        for (int i = 0; i < sb.length(); i++) {
            if (sb.charAt(i) == '\n') return true;
        }
        return false;
    }

    /**
     * Looks only at the last line: it counts the spaces after the final '\n' and returns true when
     * a non-space follows more spaces than spaces.length(). Example: "x\n     y" with spaces "  "
     * counts 5 > 2, so true. With no '\n', with null spaces, or when the last line holds only
     * spaces, the result is false.
     */
    public static boolean countLastSpaceLength(StringBuilder sb, String spaces) {
        if (spaces == null) return false;
        int lastReturnIndex = -1;
        int len = sb.length();
        int plen = spaces == null ? 10000 : spaces.length(); // 应该是在后部，按理不应该有特别长的空格
        // 寻找最后 空格的首字符开始
        for (int i = len - 1; i >= 0; i--) {
            if (sb.charAt(i) == '\n') {
                lastReturnIndex = i;
                break;
            }
        }
        if (lastReturnIndex == -1) return false;
        int count = 0;
        for (int i = lastReturnIndex + 1; i < len; i++) {
            if (sb.charAt(i) != ' ') {
                return count > plen;
            }
            count++;
        }
        return false;
    }

    // 去掉最后两行的空格内容
    public static void removeLastSpaces(StringBuilder sb) {
        int len = sb.length();
        // 记录最后出现的第一个 非 空格
        int last = 0;
        for (int i = len - 1; i >= 0; i--) {
            if (sb.charAt(i) != ' ') {
                last = i + 1;
                break;
            }
        }
        // 有变化才处理
        if (last < len) {
            sb.setLength(last);
        }
    }

    public int getFunctionLevel() {
        return functionLevel;
    }

    public void setFunctionLevel(int functionLevel) {
        this.functionLevel = functionLevel;
    }

    public List<Token> getOtherTokens() {
        return otherTokens;
    }

    public void setOtherTokens(List<Token> otherTokens) {
        this.otherTokens = otherTokens;
    }

    public String getFunctionName() {
        return functionName;
    }

    public void setFunctionName(String functionName) {
        this.functionName = functionName;
    }

    /**
     * Replaces a null list with a fresh empty one, so callers always receive a list they can add
     * to.
     */
    public List<NormalExpression> getParameters() {
        if (parameters == null) {
            parameters = new ArrayList<>();
        }
        return parameters;
    }

    public void setParameters(List<NormalExpression> parameters) {
        this.parameters = parameters;
    }

    /**
     * Forwards the name to every argument; nothing happens when there are no arguments.
     */
    public void setVariableFieldName(String name) {
        if (parameters == null || parameters.isEmpty()) return;
        for (NormalExpression ne : parameters) {
            ne.setVariableFieldName(name);
        }
    }

    /**
     * Returns the first non-null OperateNumber in argument order, so a later argument is consulted
     * only when the earlier ones have none.
     */
    public OperateNumber getVarNum() {
        if (parameters == null || parameters.isEmpty()) return null;
        for (NormalExpression ne : parameters) {
            OperateNumber oon = ne.getVarNum();
            if (oon != null) return oon;
        }
        return null;
    }

    /**
     * Each call adds one before asking an argument, so the result grows by one per level of
     * function nesting; -1 means no argument reports a variable.
     */
    public int getVariableLevel(int current) {
        if (parameters == null || parameters.isEmpty()) return -1;
        for (NormalExpression ne : parameters) {
            int res = ne.getVariableLevel(current + 1);
            if (res != -1) return res;
        }
        return -1;
    }

    public String getFullVariableName() {
        if (parameters == null || parameters.isEmpty()) return null;
        for (NormalExpression ne : parameters) {
            String name = ne.getFullVariableName();
            if (name != null) return name;
        }
        return null;
    }

    // 单独名称处理

    public String getFullFieldName() {
        if (parameters == null || parameters.isEmpty()) return null;
        switch (functionName.toUpperCase()) {
            case EXTRACT:
                // 必须有 FROM 关键字
                int idx = SQLProcessor.indexOf(parameters.get(0).getPrimitiveOperate().getTokens(), Token.FROM);
                List<Token> tts = SQLProcessor.copyTokens(parameters.get(0).getPrimitiveOperate().getTokens(), idx + 1);
                return SelectStatement.concatTokenNames(tts);
            case DATE_PART:
            case DATEPART:
                // 第二参数一般是个字段内容
                return SelectStatement.concatTokenNames(parameters.get(1).getPrimitiveOperate().getTokens());
            default:
                for (NormalExpression ne : parameters) {
                    String name = ne.getFullFieldName();
                    if (name != null) return name;
                }
                return null;
        }
    }

    /**
     * Like the other lookups, returns the first number other than -1 in argument order.
     */
    public int getVariableNumber() {
        if (parameters == null || parameters.isEmpty()) return -1;
        for (NormalExpression ne : parameters) {
            int vno = ne.getVariableNumber();
            if (vno != -1) return vno;
        }
        return -1;
    }

    public boolean hasVariable() {
        if (parameters == null || parameters.isEmpty()) return false;
        for (NormalExpression ne : parameters) {
            if (ne.hasVariable()) return true;
        }
        return false;
    }

    /**
     * Returns true with no arguments, and false as soon as any argument reports a missing
     * variable, so it answers whether the variables of all arguments exist.
     */
    public boolean isVariableExists() {
        if (parameters == null || parameters.isEmpty()) return true;
        for (NormalExpression ne : parameters) {
            if (!ne.isVariableExists()) return false;
        }
        return true;
    }

    // 获得 数据类型，这里的数是以操作性为第一，只有 count sum 这些多个函数，计算
    // 这里需要处理 字符串的可能，和 数字的可能，其他的按字符串 12 处理，无法确定的为 -99
    public int getDataType() {
        // Codes by group: 4 for counting, length and date-part extraction, 2 for numeric results,
        // 91 for the date producers, and 16 for MONTHS_BETWEEN. CAST is decided by its target
        // type.
        if (BaseHelpUtils.isNullOrEmpty(functionName)) return -99;
        String fname = functionName.toUpperCase();
        switch (fname) {
            case COUNT:
            case LENGTH:
                case DATE_PART:
                case EXTRACT:
                case DATEPART:
                return 4;
            case SUM:
            case ABS:
            case ACOS:
            case ASIN:
            case ATAN:
            case ATAN2:
            case BITAND:
            case CEIL:
            case COS:
            case COSH:
            case EXP:
            case FLOOR:
            case LN:
            case LOG:
            case MOD:
            case NANVL:
            case POWER:
            case REMAINDER:
            case ROUND:
            case SIGN:
            case SIN:
            case SINH:
            case SQRT:
            case TAN:
            case TANH:
            case TRUNC:
            case WIDTH_BUCKET:
            case ASCII:
            case INSTR:
            case TO_NUMBER:
                return 2;
            case CURRENT_DATE:
            case CURRENT_TIMESTAMP:
            case SYSDATE:
            case TO_DATE:
            case NEXT_DAY:
                return 91;
            case MONTHS_BETWEEN:
                return 16;
            case CAST:
                // 按 AS 后面的类型名确定
                if (parameters == null || parameters.isEmpty()) {
                    return -99;
                }
                // CAST(x AS INTEGER) arrives as one argument whose alias tokens hold the target
                // type. Only the first alias token is read, so INTEGER gives 4, a target like
                // DECIMAL(10,2) is decided by its DECIMAL token as 2, and VARCHAR falls through to
                // 12. The alias list must be non-empty whenever an AS token is present.
                NormalExpression ne = parameters.get(0);
                if (ne.getAsToken() == null) {
                    return -99;
                }
                List<Token> alias = ne.getAliasToken();
                String au = alias.get(0).getToken().toUpperCase();
                switch (au) {
                    case "INT":
                    case "INTEGER":
                    case "LONG":
                    case "SMALLINT":
                    case "TINYINT":
                        return 4;
                    case "FLOAT":
                    case "SINGLE":
                    case "DOUBLE":
                    case "DECIMAL":
                    case "NUMERIC":
                        return 2;
                    default:
                        return 12;
                }

            // The listed character functions share the default branch, so they and any
            // unrecognised name all yield 12.
            case CHR:
            case CONCAT:
            case INITCAP:
            case LOWER:
            case LPAD:
            case LTRIM:
            case SORT:
            case UPPER:
            case REPLACE:
            case SUBSTR:
            default:
                return 12;
        }
    }

    /**
     * spaces is the indentation of the surrounding text, and null asks for compact output.
     * Arguments are rendered two spaces deeper, using childSpaces.
     */
    public String getString(String spaces, boolean javaStyle) throws SQLException {
        StringBuilder sb = new StringBuilder();
        sb.append(functionName.toUpperCase());
        sb.append('(');
        boolean force = false;
        // When spaces is null, childSpaces is just a single-space separator and the arguments are
        // rendered with null too, which keeps nested calls compact.
        String childSpaces = spaces == null ? " " : spaces + "  ";
        if (parameters != null) {
            // 要看内容的长度，short 是可以连续在一行显示，long 就每个参数一行显示
            StringBuilder sbb = new StringBuilder();
            int count = 0;
            for (NormalExpression ne : parameters) {
                if (count++ > 0) {
                    sbb.append(',');
                }
                sbb.append(ne.getString(spaces == null ? null : childSpaces, javaStyle));
            }
            // 如果总长不小于120，那么就按竖行允许
            if (sbb.length() < 120) {
                String ss = sbb.toString();
                // A nested multi-line argument pushes the block onto its own line, re-indented to
                // childSpaces; childSpaces is prefixed only when the adjusted text does not
                // already begin with a space.
                if (BaseHelpUtils.hasReturn(ss)) {
                    // 这里也照样处理，去掉最前面和最后面的空格， 这种情况下，说明内部有函数
                    // 需要考虑每一个的内容
                    sb.append("\n");
                    String ss1 =
                            BaseHelpUtils.adjustStartSpace(ss, childSpaces, force);
                    // 第一个以空格开始，那么可以不用统一增加空格
                    if (ss1.length() > 0 && ss1.charAt(0) != ' ') {
                        sb.append(childSpaces);
                    }
                    sb.append(ss1);
                } else {
                    sb.append(BaseHelpUtils.trimStart(ss));
                }
            } else {
                // For long argument lists, each argument is rendered again and placed on its own
                // line, joined by ",\n".
                sb.append("\n"); // 强制增加一个换行
                // 要看长度才能确定
                count = 0;
                sbb.setLength(0);
                // splength is the indentation an argument should carry: the parent indent plus
                // two, or 0 when spaces is null.
                int splength = spaces == null ? 0 : spaces.length() + 2; // 增加 2 个空格了
                for (NormalExpression ne : parameters) {
                    if (count++ > 0) {
                        sbb.append(",\n");
                    }
                    String ps =
                            ne.getString(spaces == null ? null : childSpaces, javaStyle);
                    // A multi-line argument whose base indentation differs from splength is
                    // re-indented to childSpaces first. In either case childSpaces is prefixed
                    // only if the text does not already start with a space.
                    if (BaseHelpUtils.hasReturn(ps)) {
                        // 如果 ps 的头是 spaces 加两个空格
                        // 那么就看是否第一个有这么多空格，有就不再增加，没有就加上去
                        int baseLength = BaseHelpUtils.getBaseLength(ps);
                        if (ps.indexOf("SELECT") > 0) {
                            force = false;
                        }
                        if (baseLength != splength) {
                            ps = BaseHelpUtils.adjustStartSpace(ps, childSpaces,
                                    force);
                            // 第一个以空格开始，那么可以不用统一增加空格
                            if (ps.length() > 0 && ps.charAt(0) != ' ') {
                                sbb.append(childSpaces);
                            }
                            sbb.append(ps);
                        } else {
                            if (ps.length() > 0 && ps.charAt(0) != ' ') {
                                sbb.append(childSpaces);
                            }
                            sbb.append(ps);
                        }
                    } else {
                        // A single-line argument gets exactly childSpaces in front, after its own
                        // leading whitespace is trimmed.
                        sbb.append(childSpaces);
                        sbb.append(BaseHelpUtils.trimStart(ne.getString(spaces == null ? null : childSpaces, javaStyle)));
                    }
                }
                // 子语句如果有大型结构，会有明显的影响，所以要看看有没有
                String sss = sbb.toString();
                if (sss.indexOf("SELECT") > 0) {
                    force = false;
                }
                // The whole argument block is re-indented once more so that all its lines line up
                // under childSpaces.
                sb.append(BaseHelpUtils.adjustStartSpace(sss, childSpaces, force));
            }
        }
        // 如果最后面是 return 不增加空格，
        // 结束CASE 可能有 alias ，那么依然是加上空格
        int len = sb.length();
        // There are three endings before ')'. After a trailing newline, ')' gets the parent
        // indentation. When the text spans lines but does not end with one, trailing whitespace is
        // trimmed and ')' moves to a new line at the parent indentation, which keeps it apart from
        // whatever follows. On a single line, trailing spaces are trimmed so ')' closes right
        // after the last argument.
        if (len > 0 && sb.charAt(len - 1) == '\n') {
            sb.append(spaces != null ? spaces : " ");
        } else if (hasReturnChar(sb) && sb.charAt(len - 1) != '\n') {
            // 去除结尾空格，和结尾 回车换行符
            BaseHelpUtils.trimEnd(sb);
            // 结尾添加一个换行符，同时缩进一部分
            sb.append('\n'); // 补一个换行，将他和后面的内容区分一下
            sb.append(spaces == null ? " " : spaces);
        } else {
            // 删除结尾空格
            BaseHelpUtils.trimEndSpaces(sb);
        }
        sb.append(')');
        // The trailing tokens follow the parenthesis after one space and are rendered with the
        // same indentation.
        if (otherTokens != null) {
            sb.append(' ');
            sb.append(SelectStatement.concatTokenNames(otherTokens, spaces));
        }
        return sb.toString();
    }
}
