/*
 * Holds two separate sets of SQL function identifiers: integer codes named FUNCTION_TYPE_* and
 * upper-case function-name strings. Only the string set is used by code in this class. getDataType
 * upper-cases a caller's function name and switches on those string constants to map it to a small
 * integer result code. The class keeps no state, so every member is read statically and the lookup
 * gives the same answer on any thread.
 */
package delicacy.common;

/**
 * The integer codes and the name strings are not linked to each other here: a FUNCTION_TYPE_*
 * value is never converted to or from one of the String constants. Adding a name to the switch in
 * getDataType does not need a matching FUNCTION_TYPE_* code.
 */
public class FunctionName {
	/**
	 * The first block of codes runs without gaps from 0 to 27. Any new code added here must avoid
	 * the values already taken so that codes stay unique across all blocks.
	 */
	public static final int FUNCTION_TYPE_ABS = 0;
	public static final int FUNCTION_TYPE_ACOS = 1;
	public static final int FUNCTION_TYPE_ASIN = 2;
	public static final int FUNCTION_TYPE_ATAN = 3;
	public static final int FUNCTION_TYPE_ATAN2 = 4;
	public static final int FUNCTION_TYPE_CEIL = 5;
	public static final int FUNCTION_TYPE_CEILING = 6;
	public static final int FUNCTION_TYPE_COS = 7;
	public static final int FUNCTION_TYPE_COT = 8;
	public static final int FUNCTION_TYPE_DEGREES = 9;
	public static final int FUNCTION_TYPE_EXP = 10;
	public static final int FUNCTION_TYPE_FLOOR = 11;
	public static final int FUNCTION_TYPE_LOG = 12;
	public static final int FUNCTION_TYPE_LOG10 = 13;
	public static final int FUNCTION_TYPE_MOD = 14;
	public static final int FUNCTION_TYPE_PI = 15;
	public static final int FUNCTION_TYPE_POWER = 16;
	public static final int FUNCTION_TYPE_RADIANS = 17;
	public static final int FUNCTION_TYPE_RAND = 18;
	public static final int FUNCTION_TYPE_ROUND = 19;
	public static final int FUNCTION_TYPE_SIGN = 20;
	public static final int FUNCTION_TYPE_SIN = 21;
	public static final int FUNCTION_TYPE_SQRT = 22;
	public static final int FUNCTION_TYPE_TAN = 23;
	public static final int FUNCTION_TYPE_TRUNCATE = 24;
	public static final int FUNCTION_TYPE_CRC32 = 25;
	public static final int FUNCTION_TYPE_CONV = 26;
	public static final int FUNCTION_TYPE_DIV = 27;

	/**
	 * A second block starts at 100 and runs without gaps to 117. The values 118 and 119 are left
	 * unused before the next block.
	 */
	public static final int FUNCTION_TYPE_ASCII = 100;
	public static final int FUNCTION_TYPE_CHAR = 101;
	public static final int FUNCTION_TYPE_CONCAT = 102;
	public static final int FUNCTION_TYPE_DIFFERENCE = 103;
	public static final int FUNCTION_TYPE_INSERT = 104;
	public static final int FUNCTION_TYPE_LCASE = 105;
	public static final int FUNCTION_TYPE_LEFT = 106;
	public static final int FUNCTION_TYPE_LENGTH = 107;
	public static final int FUNCTION_TYPE_LOCATE = 108;
	public static final int FUNCTION_TYPE_LTRIM = 109;
	public static final int FUNCTION_TYPE_REPEAT = 110;
	public static final int FUNCTION_TYPE_REPLACE = 111;
	public static final int FUNCTION_TYPE_RIGHT = 112;
	public static final int FUNCTION_TYPE_RTRIM = 113;
	public static final int FUNCTION_TYPE_SOUNDEX = 114;
	public static final int FUNCTION_TYPE_SPACE = 115;
	public static final int FUNCTION_TYPE_SUBSTRING = 116;
	public static final int FUNCTION_TYPE_UCASE = 117;
	
	/**
	 * This block starts at 120, and most of its entries follow in listing order up to 157. Check
	 * the whole block before picking a new number here, because one entry breaks that order.
	 */
	public static final int FUNCTION_TYPE_BIN = 120;
	public static final int FUNCTION_TYPE_BIT_LENGTH = 121;
	public static final int FUNCTION_TYPE_CAST = 122;
	public static final int FUNCTION_TYPE_CHARACTER_LENGTH = 123;
	public static final int FUNCTION_TYPE_CHAR_LENGTH = 124;
	public static final int FUNCTION_TYPE_CONCAT_WS = 125;
	public static final int FUNCTION_TYPE_CONVERT = 126;
	public static final int FUNCTION_TYPE_ELT = 127;
	public static final int FUNCTION_TYPE_EXPORT_SET = 128;
	public static final int FUNCTION_TYPE_EXTRACTVALUE = 129;
	public static final int FUNCTION_TYPE_FIELD = 130;
	public static final int FUNCTION_TYPE_FIND_IN_SET = 131;
	public static final int FUNCTION_TYPE_FORMAT = 132;
	public static final int FUNCTION_TYPE_FROM_BASE64 = 133;
	/**
	 * HEX is listed between FROM_BASE64 (133) and INSTR (134) but has the value 158, one past
	 * WEIGHT_STRING (157). Its place in the listing therefore does not match its numeric order.
	 */
	public static final int FUNCTION_TYPE_HEX = 158;
	public static final int FUNCTION_TYPE_INSTR = 134;
	public static final int FUNCTION_TYPE_LIKE = 135;
	public static final int FUNCTION_TYPE_LOAD_FILE = 136;
	public static final int FUNCTION_TYPE_LOWER = 137;
	public static final int FUNCTION_TYPE_LPAD = 138;
	public static final int FUNCTION_TYPE_MAKE_SET = 139;
	public static final int FUNCTION_TYPE_MATCH = 140;
	public static final int FUNCTION_TYPE_AGAINST = 141;
	public static final int FUNCTION_TYPE_MID = 142;
	public static final int FUNCTION_TYPE_OCTET_LENGTH = 143;
	public static final int FUNCTION_TYPE_ORD = 144;
	public static final int FUNCTION_TYPE_POSITION = 145;
	public static final int FUNCTION_TYPE_QUOTE = 146;
	public static final int FUNCTION_TYPE_REVERSE = 147;
	public static final int FUNCTION_TYPE_SOUNDS = 148;
	public static final int FUNCTION_TYPE_STRCMP = 149;
	public static final int FUNCTION_TYPE_SUBSTR = 150;
	public static final int FUNCTION_TYPE_SUBSTRING_INDEX = 151;
	public static final int FUNCTION_TYPE_TO_BASE64 = 152;
	public static final int FUNCTION_TYPE_TRIM = 153;
	public static final int FUNCTION_TYPE_UNHEX = 154;
	public static final int FUNCTION_TYPE_UPDATEXML = 155;
	public static final int FUNCTION_TYPE_UPPER = 156;
	public static final int FUNCTION_TYPE_WEIGHT_STRING = 157;

	/**
	 * The date and time codes start at 200 and run without gaps through 216, and then 217 to 253
	 * below. A code's hundreds digit therefore matches its group: 0 to 27, then 100s, then 200s.
	 */
	public static final int FUNCTION_TYPE_CURDATE = 200;
	public static final int FUNCTION_TYPE_CURTIME = 201;
	public static final int FUNCTION_TYPE_DAYNAME = 202;
	public static final int FUNCTION_TYPE_DAYOFMONTH = 203;
	public static final int FUNCTION_TYPE_DAYOFWEEK = 204;
	public static final int FUNCTION_TYPE_DAYOFYEAR = 205;
	public static final int FUNCTION_TYPE_HOUR = 206;
	public static final int FUNCTION_TYPE_MINUTE = 207;
	public static final int FUNCTION_TYPE_MONTH = 208;
	public static final int FUNCTION_TYPE_MONTHNAME = 209;
	public static final int FUNCTION_TYPE_NOW = 210;
	public static final int FUNCTION_TYPE_QUARTER = 211;
	public static final int FUNCTION_TYPE_SECOND = 212;
	public static final int FUNCTION_TYPE_TIMESTAMPADD = 213;
	public static final int FUNCTION_TYPE_TIMESTAMPDIFF = 214;
	public static final int FUNCTION_TYPE_WEEK = 215;
	public static final int FUNCTION_TYPE_YEAR = 216;
	
	/**
	 * This block continues straight on from YEAR (216), so the 200-range has no gaps from 200 to
	 * 253.
	 */
	public static final int FUNCTION_TYPE_ADDDATE = 217;
	public static final int FUNCTION_TYPE_ADDTIME = 218;
	public static final int FUNCTION_TYPE_CONVERT_TZ = 219;
	public static final int FUNCTION_TYPE_CURRENT_DATE = 220;
	public static final int FUNCTION_TYPE_CURRENT_TIME = 221;
	public static final int FUNCTION_TYPE_CURRENT_TIMESTAMP = 222;
	public static final int FUNCTION_TYPE_DATEDIFF = 223;
	public static final int FUNCTION_TYPE_DATE_ADD = 224;
	public static final int FUNCTION_TYPE_DATE_FORMAT = 225;
	public static final int FUNCTION_TYPE_DATE_SUB = 226;
	public static final int FUNCTION_TYPE_EXTRACT = 227;
	public static final int FUNCTION_TYPE_FROM_DAYS = 228;
	public static final int FUNCTION_TYPE_FROM_UNIXTIME = 229;
	public static final int FUNCTION_TYPE_GET_FORMAT = 230;
	public static final int FUNCTION_TYPE_LAST_DAY = 231;
	public static final int FUNCTION_TYPE_LOCALTIME = 232;
	public static final int FUNCTION_TYPE_LOCALTIMESTAMP = 233;
	public static final int FUNCTION_TYPE_MAKEDATE = 234;
	public static final int FUNCTION_TYPE_MAKETIME = 235;
	public static final int FUNCTION_TYPE_MICROSECOND = 236;
	public static final int FUNCTION_TYPE_PERIOD_ADD = 237;
	public static final int FUNCTION_TYPE_PERIOD_DIFF = 238;
	public static final int FUNCTION_TYPE_SEC_TO_TIME = 239;
	public static final int FUNCTION_TYPE_STR_TO_DATE = 240;
	public static final int FUNCTION_TYPE_SUBDATE = 241;
	public static final int FUNCTION_TYPE_SUBTIME = 242;
	public static final int FUNCTION_TYPE_SYSDATE = 243;
	public static final int FUNCTION_TYPE_TIMEDIFF = 244;
	public static final int FUNCTION_TYPE_TIME_FORMAT = 245;
	public static final int FUNCTION_TYPE_TIME_TO_SEC = 246;
	public static final int FUNCTION_TYPE_TO_DAYS = 247;
	public static final int FUNCTION_TYPE_TO_SECONDS = 248;
	public static final int FUNCTION_TYPE_UNIX_TIMESTAMP = 249;
	public static final int FUNCTION_TYPE_UTC_DATE = 250;
	public static final int FUNCTION_TYPE_UTC_TIME = 251;
	public static final int FUNCTION_TYPE_UTC_TIMESTAMP = 252;
	public static final int FUNCTION_TYPE_WEEKDAY = 253;
	
	/**
	 * Each of these name strings equals its constant's name, except DATETRUNC. These strings are
	 * the case labels in getDataType. Several of them, such as CONCAT, UPPER, TO_CHAR and
	 * GREATEST, have no case there and so fall to the default result.
	 */
	public static final String ABS = "ABS";
	public static final String ACOS = "ACOS";
	public static final String ASIN = "ASIN";
	public static final String ATAN = "ATAN";
	public static final String ATAN2 = "ATAN2";
	public static final String BITAND = "BITAND";
	public static final String CEIL = "CEIL";
	public static final String COS = "COS";
	public static final String COSH = "COSH";
	public static final String EXP = "EXP";
	public static final String FLOOR = "FLOOR";
	public static final String LN = "LN";
	public static final String LOG = "LOG";
	public static final String MOD = "MOD";
	public static final String NANVL = "NANVL";
	public static final String POWER = "POWER";
	public static final String REMAINDER = "REMAINDER";
	public static final String ROUND = "ROUND";
	public static final String SIGN = "SIGN";
	public static final String SIN = "SIN";
	public static final String SINH = "SINH";
	public static final String SQRT = "SQRT";
	public static final String TAN = "TAN";
	public static final String TANH = "TANH";
	public static final String TRUNC = "TRUNC";
	
	/**
	 * The value contains an underscore, "DATE_TRUNC", while the field name does not. Input must
	 * use the underscore spelling (in any letter case) to match this case in getDataType.
	 */
	public static final String DATETRUNC = "DATE_TRUNC";

	public static final String WIDTH_BUCKET = "WIDTH_BUCKET";

	public static final String CHR = "CHR";
	public static final String CONCAT = "CONCAT";
	public static final String INITCAP = "INITCAP";
	public static final String LOWER = "LOWER";
	public static final String LPAD = "LPAD";
	public static final String LTRIM = "LTRIM";
	public static final String SORT = "SORT";
	public static final String UPPER = "UPPER";
	public static final String REPLACE = "REPLACE";
	public static final String SUBSTR = "SUBSTR";
	public static final String RPAD = "RPAD";
	public static final String RTRIM = "RTRIM";
	public static final String SOUNDEX = "SOUNDEX";
	public static final String TRANSLATE = "TRANSLATE";
	public static final String TREAT = "TREAT";
	
	public static final String ASCII = "ASCII";
	
	public static final String INSTR = "INSTR";
	public static final String LENGTH = "LENGTH";
	public static final String ADD_MONTHS = "ADD_MONTHS";
	
	public static final String DATE_PART = "DATE_PART";
	
	public static final String CURRENT_DATE = "CURRENT_DATE";
	public static final String CURRENT_TIMESTAMP = "CURRENT_TIMESTAMP";
	public static final String EXTRACT = "EXTRACT";
	public static final String LAST_DAY = "LAST_DAY";
	public static final String MONTHS_BETWEEN = "MONTHS_BETWEEN";
	public static final String NEXT_DAY = "NEXT_DAY";
	public static final String SYSDATE = "SYSDATE";
	public static final String TO_CHAR = "TO_CHAR";
	public static final String TO_TIMESTAMP = "TO_TIMESTAMP";
	
	public static final String GREATEST = "GREATEST";
	public static final String LEAST = "LEAST";
	
	public static final String ASCIISTR = "ASCIISTR";
	public static final String BIN_TO_NUM = "BIN_TO_NUM";
	public static final String CAST = "CAST";
	public static final String CHARTOROWID = "CHARTOROWID";
	public static final String COMPOSE = "COMPOSE";
	public static final String CONVERT = "CONVERT";
	public static final String DECOMPOSE = "DECOMPOSE";
	
	public static final String TO_DATE = "TO_DATE";
	public static final String TO_NUMBER = "TO_NUMBER";
	
	/**
	 * SUM and COUNT take part in the lookup like the scalar names: COUNT shares the result 2 with
	 * the math names, and SUM has its own code, 6.
	 */
	public static final String SUM = "SUM";
	public static final String COUNT = "COUNT";
	
	/**
	 * Returns the result code for a function name by exact, case-insensitive match against the
	 * String constants above. Example: "sqrt" becomes "SQRT", which matches a case and returns 2.
	 * "to_char" becomes "TO_CHAR", which has no case, so it returns 9. Surrounding spaces are not
	 * trimmed, so " SQRT" also returns 9.
	 */
	public static int getDataType(String functionName) {
		// Upper-casing makes the match ignore letter case. A null functionName throws
		// NullPointerException here, before the switch is reached.
		String useName = functionName.toUpperCase();
		switch (useName) {
		// These three names return the same code as the larger group that follows. They could be
		// merged with it without changing any result.
		case EXTRACT:
		case LENGTH:
		case DATETRUNC:
			return 2;
		// Math names, ASCII, COUNT, INSTR, TO_NUMBER and DATE_PART all return 2.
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
		case COUNT:
		case INSTR:
		case TO_NUMBER:
		case DATE_PART:
			return 2;
		// The current-date names plus TO_DATE and NEXT_DAY return 4. LAST_DAY and TO_TIMESTAMP are
		// not listed here, so they reach the default.
		case CURRENT_DATE:
		case CURRENT_TIMESTAMP:
		case SYSDATE:
		case TO_DATE:
		case NEXT_DAY:
			return 4;
			
		// MONTHS_BETWEEN is the only name mapped to 10.
		case MONTHS_BETWEEN:
			return 10;
		case SUM:
			return 6;
		// Any name not listed, including empty strings, gets 9.
		default:
			return 9;
		}
	}
	
}
