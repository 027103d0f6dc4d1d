/*
 * Describes a single token of a JSON-like text: its type code, its start and stop offsets, its
 * text, two sequence numbers and a list of child tokens. The static getTokenType maps the literal
 * words true, false and null to codes. Callers elsewhere build and link the tokens, so this class
 * only stores them.
 */
package delicacy.common;

import java.util.ArrayList;
import java.util.List;

public class JsonToken {
	
	/**
	 * Codes run from 0 (LEFT_BRACE) to 14 (AND), each one above the previous. UNKNOW is set apart
	 * at 999, so inserting a code changes the values of all codes after it.
	 */
	public static final int LEFT_BRACE = 0;
	public static final int RIGHT_BRACE = LEFT_BRACE + 1;
	public static final int LEFT_BRACKET = RIGHT_BRACE + 1;
	public static final int RIGHT_BRACKET = LEFT_BRACKET + 1;
	public static final int COLON = RIGHT_BRACKET + 1;
	public static final int STRING = COLON + 1;
	public static final int NUMBER = STRING + 1;
	public static final int BOOLEAN = NUMBER + 1;
	public static final int TRUE = BOOLEAN + 1;
	public static final int FALSE = TRUE + 1;
	public static final int NULL = FALSE + 1;
	public static final int COMMA = NULL + 1;
	public static final int COMPLEX = COMMA + 1;
	public static final int EQUAL = COMPLEX + 1;
	public static final int AND = EQUAL + 1;
	public static final int UNKNOW = 999;
	
	/**
	 * Only the exact lower-case words match, so "TRUE" gives NULL, the same as any unmatched word.
	 * A null tokenName throws NullPointerException from the string switch.
	 */
	public static int getTokenType(String tokenName) {
		switch (tokenName) {
		case "true":
			return JsonToken.TRUE;
		case "false":
			return JsonToken.FALSE;
		case "null":
			return JsonToken.NULL;
			default:
				return JsonToken.NULL;
		}
	}
	
	private int startIndex = 0;
	private int stopIndex = 0;
	private String token;
	private int tokenType = 0;
	private int tokenNo = 0;
	private int anotherNo = 0;
	/**
	 * Starts as an empty mutable list, so children can be added without first calling setChildren.
	 */
	private List<JsonToken> children = new ArrayList<>();
	
	public int getStartIndex() {
		return startIndex;
	}
	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}
	public int getStopIndex() {
		return stopIndex;
	}
	public void setStopIndex(int stopIndex) {
		this.stopIndex = stopIndex;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public int getTokenType() {
		return tokenType;
	}
	public void setTokenType(int tokenType) {
		this.tokenType = tokenType;
	}
	public int getTokenNo() {
		return tokenNo;
	}
	public void setTokenNo(int tokenNo) {
		this.tokenNo = tokenNo;
	}
	public int getAnotherNo() {
		return anotherNo;
	}
	public void setAnotherNo(int anotherNo) {
		this.anotherNo = anotherNo;
	}
	public List<JsonToken> getChildren() {
		return children;
	}
	public void setChildren(List<JsonToken> children) {
		this.children = children;
	}

}
