package delicacy.common;

public class SQLProcessor {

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
