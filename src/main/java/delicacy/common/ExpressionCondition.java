/*
 * Holds one parsed SQL condition (its operand list, an integer operator code, the operator text
 * and the raw tokens) and renders it back as SQL text. getString chooses a layout from
 * operateType. For relation, like, is, between, null tests and in, it first asks isExistsCondition
 * for a bitmask of which operands carry a variable and whether that variable exists. From that
 * mask it either renders the whole condition, returns an empty string, or narrows a BETWEEN to a
 * one-sided comparison. Codes without a dedicated layout are emitted from the raw tokens through
 * SelectStatement.concatTokenNames. The static helpers cover 8-bit binary text, unsigned byte
 * handling, inheriting parameters from a parent statement and wrapping a subselect operand in
 * parentheses.
 */
package delicacy.common;

import java.util.List;

public class ExpressionCondition
{
	public static final int OPERATE_TYPE_RELATION = 0;

	public static final int OPERATE_TYPE_IN = 1;

	public static final int OPERATE_TYPE_BETWEEN = 2;

	public static final int OPERATE_TYPE_EXISTS = 3;

	public static final int OPERATE_TYPE_LIKE = 4;

	public static final int OPERATE_TYPE_IS = 5;

	public static final int OPERATE_TYPE_NOTNULL = 6;

	public static final int OPERATE_TYPE_ISNULL = 7;

	/**
	 * NOT is 9 while OTHER is 8, so the codes do not follow declaration order; compare by
	 * constant, not by position.
	 */
	public static final int OPERATE_TYPE_NOT = 9;

	public static final int OPERATE_TYPE_OTHER = 8;

	public static final int OPERATE_TYPE_CASE = 10;
	
	public static final int OPERATE_TYPE_SELECT = 11;

	/**
	 * Operands in condition order; getString reads indexes 0, 1 or 2 by operator type without
	 * checking the list size.
	 */
	private List<NormalExpression> operateNumbers;

	private int operateType = OPERATE_TYPE_RELATION;

	/**
	 * Operator text written verbatim: between two operands, after the operand for null tests, or
	 * before the subquery for EXISTS.
	 */
	private String operateTypeString;

	/**
	 * Raw tokens, used by toString and by getString for NOT, OTHER and any unlisted code.
	 */
	private List<Token> tokens;

	/**
	 * When false, isExistsCondition returns 0 and every variable check in getString is skipped, so
	 * the condition renders in full.
	 */
	private boolean hasVariable = false;

	private SqlStatement statement;

	private String fullCondition;

	/**
	 * Always returns exactly 8 characters: shorter binary text is left-padded with zeros, longer
	 * text keeps its lowest 8 bits. Example: 5 gives "101" and then "00000101"; 300 gives
	 * "100101100" and then "00101100"; a negative int yields 32 digits, of which the last 8 are
	 * kept.
	 */
	public static String generateBinaryString(int source)
	{
		String bs1 = Integer.toBinaryString(source);
		int len = bs1.length();
		if( len > 8 ) {
			bs1 = bs1.substring(len - 8, len);
			return bs1;
		}
		StringBuilder sb = new StringBuilder();
		for( int i = 0; i < 8 - len; i++ ) {
			sb.append('0');
		}
		sb.append(bs1);
		return sb.toString();
	}

	/**
	 * Reads the 8 bits of the byte as an unsigned value from 0 to 255, adding 2^i for each set bit
	 * i. The shift acts on the sign-extended int, but only 8 rounds run, so copied sign bits are
	 * never counted. Example: (byte)-128 gives 128 and (byte)-1 gives 255.
	 */
	public static int convertToInt(byte s)
	{
		byte mask = 1;
		int res = 0;
		int numto = 1;
		for( int i = 0; i < 8; i++ ) {
			if( (mask & s) == 1 ) {
				res += numto;
			}
			s >>= 1;
			numto *= 2;
		}
		return res;
	}

	public static byte shiftRight(byte s, int num)
	{
		// Converting to unsigned first means zeros, not sign bits, are shifted in: -128 shifted by
		// 1 gives 64, where a plain shift would give -64.
		int ii = convertToInt(s);
		ii >>>= num;
		s = (byte) ii;
		return s;
	}

	/**
	 * if the sql statement has no parameters,
	 * get them from the parent statement
	 */
	public static void checkSqlParameters(SqlStatement ss)
	{
		// A statement's own non-null parameters always win; the parent's are used only when the
		// statement has none.
		if( ss.getParameters() != null ) {
			return;
		}
		if( ss.getParent() == null ) {
			return;
		}
		// If the parent has none either, the statement is left with null parameters.
		if( ss.getParent().getParameters() != null ) {
			ss.setParameters(ss.getParent().getParameters());
			return;
		}
	}

	/**
	 * Operand i uses bit 7-2i for "has a variable" and bit 6-2i for "variable exists". A fifth or
	 * later operand has both masks shifted to zero, so its flags are lost. Example: operand 0 with
	 * a missing variable and operand 1 with an existing one give 0b10110000.
	 */
	public static int isExistsCondition(ExpressionCondition ec)
	{
		if( !ec.isHasVariable() ) {
			return 0;
		}
		// each operand takes two bits from the top: has variable, variable exists
		int res = 0;
		int mask = 0b10000000;
		int vm = 0b1000000;
		for( NormalExpression oo : ec.getOperateNumbers() ) {
			// The masks shift even for operands without a variable, so each bit pair stays tied to
			// the operand's index.
			if( !oo.hasVariable() ) {
				mask >>= 2;
				vm >>= 2;
				continue;
			}
			res |= mask;
			if( oo.isVariableExists() ) {
				res |= vm;
			}
			mask >>= 2;
			vm >>= 2;
		}
		return res;
	}
	
	/**
	 * Convenience overload with no indentation.
	 */
	public static String generateString(OperateNumber opn1, boolean javaStyle)
			throws java.sql.SQLException
	{
		return generateString(opn1, null, javaStyle);
	}

	public static String generateString(OperateNumber opn1, String spaces)
			throws java.sql.SQLException
	{
		return generateString(opn1, spaces, false);
	}

	public static String generateString(OperateNumber opn1)
			throws java.sql.SQLException
	{
		return generateString(opn1, null, false);
	}
	
	/**
	 * A subselect operand is wrapped in parentheses. When spaces is given, a newline precedes the
	 * indent and the opening parenthesis, another newline follows it, and the inner query is
	 * indented two more spaces. Any other operand renders directly through its own getString.
	 */
	public static String generateString(OperateNumber opn1, String spaces, boolean javaStyle)
			throws java.sql.SQLException
	{
		StringBuilder sb = new StringBuilder();
		if( opn1.getOperateType() == OperateNumber.OPERATE_SELECT ) {
			if( spaces != null ) {
				sb.append("\n");
			}
			sb.append(spaces == null ? "" : spaces);
			sb.append('(');
			if( spaces != null ) {
				sb.append("\n");
			}
			sb.append(opn1.getString(spaces == null ? null
					: spaces + "  ", javaStyle));
			sb.append(spaces == null ? "" : spaces);
			sb.append(')');
		} else {
			sb.append(opn1.getString(spaces, javaStyle));
		}
		return sb.toString();
	}

	public String getFullCondition()
	{
		return fullCondition;
	}

	public void setFullCondition(String fullCondition)
	{
		this.fullCondition = fullCondition;
	}

	public SqlStatement getStatement()
	{
		return statement;
	}

	public void setStatement(SqlStatement statement)
	{
		this.statement = statement;
	}

	public boolean isHasVariable()
	{
		return hasVariable;
	}

	public void setHasVariable(boolean hasVariable)
	{
		this.hasVariable = hasVariable;
	}

	public List<NormalExpression> getOperateNumbers()
	{
		return operateNumbers;
	}

	public void setOperateNumbers(List<NormalExpression> operateNumbers)
	{
		this.operateNumbers = operateNumbers;
	}

	public int getOperateType()
	{
		return operateType;
	}

	public void setOperateType(int operateType)
	{
		this.operateType = operateType;
	}

	public String getOperateTypeString()
	{
		return operateTypeString;
	}

	public void setOperateTypeString(String operateTypeString)
	{
		this.operateTypeString = operateTypeString;
	}

	public List<Token> getTokens()
	{
		return tokens;
	}

	public void setTokens(List<Token> tokens)
	{
		this.tokens = tokens;
	}

	public String getString()
			throws java.sql.SQLException
	{
		return getString(null, false);
	}
	public String getString(boolean javaStyle)
			throws java.sql.SQLException
	{
		return getString(null, javaStyle);
	}

	public String getString(String spaces)
			throws java.sql.SQLException
	{
		return getString(spaces, false);
	}
	
	/**
	 * Returns an empty string whenever a referenced variable does not exist, so callers can drop
	 * that condition. With spaces null, the output stays on one line except after EXISTS.
	 */
	public String getString(String spaces, boolean javaStyle)
			throws java.sql.SQLException
	{
		StringBuilder sb = new StringBuilder();
		NormalExpression opn1 = null;
		NormalExpression opn2 = null;
		NormalExpression opn3 = null;
		int varmask = 0;
		switch( operateType ) {
			case OPERATE_TYPE_RELATION:
			case OPERATE_TYPE_LIKE:
			case OPERATE_TYPE_IS:
				varmask = isExistsCondition(this);
				if( varmask != 0 ) {
					// Bit 6 is only set together with bit 7, so this means operand 0 has a
					// variable that does not exist. Example: mask 0b10110000 returns "".
					if( ((varmask & 0b11000000) != 0)
							&& ((varmask & 0b01000000) == 0) ) {
						break;
					}
					// The same test for operand 1 (bits 5 and 4).
					if( ((varmask & 0b00110000) != 0)
							&& ((varmask & 0b00010000) == 0) ) {
						break;
					}
				}
				// Relation, like and is need at least two operands.
				opn1 = operateNumbers.get(0);
				opn2 = operateNumbers.get(1);
				sb.append(opn1.getString(spaces, javaStyle));
				sb.append(' ');
				sb.append(operateTypeString);
				sb.append(' ');
				sb.append(opn2.getString(spaces, javaStyle));
				break;
			case OPERATE_TYPE_BETWEEN:
				// A variable in the tested value (operand 0) decides alone; otherwise each bound
				// is kept or dropped by its own variable.
				varmask = isExistsCondition(this);
				opn1 = operateNumbers.get(0);
				opn2 = operateNumbers.get(1);
				opn3 = operateNumbers.get(2);
				if( varmask == 0 ) {
					sb.append(opn1.getString(spaces, javaStyle));
					sb.append(' ');
					sb.append(operateTypeString);
					sb.append(' ');
					sb.append(opn2.getString(spaces, javaStyle));
					sb.append(" AND ");
					sb.append(opn3.getString(spaces, javaStyle));
					break;
				}
				if( (varmask & 0b10000000) != 0 ) {
					// exists var in 1
					if( (varmask & 0b01000000) == 0 ) {
						// var is not exists
						break;
					}
					// var is exists
					sb.append(opn1.getString(spaces, javaStyle));
					sb.append(' ');
					sb.append(operateTypeString);
					sb.append(' ');
					sb.append(opn2.getString(spaces, javaStyle));
					sb.append(" AND ");
					sb.append(opn3.getString(spaces, javaStyle));
					break;
				}
				// no var in 1
				if( ((varmask & 0b00100000) != 0)
						&& ((varmask & 0b00001000) != 0) ) {
					// var in 2 and 3
					if( ((varmask & 0b00010000) == 0)
							&& ((varmask & 0b00000100) == 0) ) {
						break;
						// both var in 2 and 3 are not exists
					}
					if( ((varmask & 0b00010000) != 0)
							&& ((varmask & 0b00000100) != 0) ) {
						// both var in 2 and 3 are exists
						sb.append(opn1.getString(spaces, javaStyle));
						sb.append(' ');
						sb.append(operateTypeString);
						sb.append(' ');
						sb.append(opn2.getString(spaces, javaStyle));
						sb.append(" AND ");
						sb.append(opn3.getString(spaces, javaStyle));
						break;
					}
					if( (varmask & 0b00010000) != 0 ) {
						// only var in 2 exists
						sb.append(opn1.getString(spaces, javaStyle));
						sb.append(' ');
						// A fixed >= replaces operateTypeString because only the lower bound
						// survives.
						sb.append(">=");
						sb.append(' ');
						sb.append(opn2.getString(spaces, javaStyle));
						break;
					}
					// only var in 3 exists
					sb.append(opn1.getString(spaces, javaStyle));
					sb.append(' ');
					// A fixed <= keeps only the upper bound.
					sb.append("<=");
					sb.append(' ');
					sb.append(opn3.getString(spaces, javaStyle));
					break;
				}
				// var only in 2
				if( (varmask & 0b00100000) != 0 ) {
					// var in 2 exists
					if( (varmask & 0b00010000) != 0 ) {
						sb.append(opn1.getString(spaces, javaStyle));
						sb.append(' ');
						sb.append(operateTypeString);
						sb.append(' ');
						sb.append(opn2.getString(spaces, javaStyle));
						sb.append(" AND ");
						sb.append(opn3.getString(spaces, javaStyle));
						break;
					}
					// The lower bound's variable is missing, so only the upper bound remains.
					sb.append(opn1.getString(spaces, javaStyle));
					sb.append(' ');
					sb.append("<=");
					sb.append(' ');
					sb.append(opn3.getString(spaces, javaStyle));
					break;
				}
				// var only in 3
				if( (varmask & 0b00001000) != 0 ) {
					// var in 3 exists
					if( (varmask & 0b00000100) != 0 ) {
						sb.append(opn1.getString(spaces, javaStyle));
						sb.append(' ');
						sb.append(operateTypeString);
						sb.append(' ');
						sb.append(opn2.getString(spaces, javaStyle));
						sb.append(" AND ");
						sb.append(opn3.getString(spaces, javaStyle));
						break;
					}
					// The upper bound's variable is missing, so only the lower bound remains.
					sb.append(opn1.getString(spaces, javaStyle));
					sb.append(' ');
					sb.append(">=");
					sb.append(' ');
					sb.append(opn2.getString(spaces, javaStyle));
				}
				break;
			case OPERATE_TYPE_EXISTS:
				// No variable check here; with spaces null, a single space separates the operator
				// line from the subquery.
				opn1 = operateNumbers.get(0);
				sb.append(operateTypeString);
				sb.append("\n");
				sb.append(spaces == null ? " " : spaces);
				sb.append(opn1.getString(spaces, javaStyle));
				break;
			case OPERATE_TYPE_NOTNULL:
			case OPERATE_TYPE_ISNULL:
				// Same two variable checks as the relation case, but only operand 0 is printed,
				// followed by the operator text.
				varmask = isExistsCondition(this);
				if( varmask != 0 ) {
					if( ((varmask & 0b11000000) != 0)
							&& ((varmask & 0b01000000) == 0) ) {
						break;
					}
					if( ((varmask & 0b00110000) != 0)
							&& ((varmask & 0b00010000) == 0) ) {
						break;
					}
				}
				opn1 = operateNumbers.get(0);
				sb.append(opn1.getString(spaces, javaStyle));
				sb.append(' ');
				sb.append(operateTypeString);
				break;
			case OPERATE_TYPE_IN:
				varmask = isExistsCondition(this);
				// Tests only the "has variable" bits 7 and 5, reaching the same outcome as the
				// two-bit masks used for relation.
				if( varmask != 0 ) {
					if( ((varmask & 0b10000000) != 0)
							&& ((varmask & 0b01000000) == 0) ) {
						break;
					}
					if( ((varmask & 0b00100000) != 0)
							&& ((varmask & 0b00010000) == 0) ) {
						break;
					}
				}
				opn1 = operateNumbers.get(0);
				opn2 = operateNumbers.get(1);
				sb.append(opn1.getString(spaces, javaStyle));
				sb.append(' ');
				sb.append(operateTypeString);
				sb.append(' ');
				sb.append(opn2.getString(spaces, javaStyle));
				break;
			case OPERATE_TYPE_CASE:
			case OPERATE_TYPE_SELECT:
				// Only operand 0 is rendered; operateTypeString is not used.
				opn1 = operateNumbers.get(0);
				sb.append(opn1.getString(spaces, javaStyle));
				break;
			case OPERATE_TYPE_NOT:
			case OPERATE_TYPE_OTHER:
			default:
				// Raw tokens are rejoined with the given indentation.
				sb.append(SelectStatement.concatTokenNames(tokens, spaces));
				break;
		}
		return sb.toString();
	}

	@Override
	public String toString()
	{
		// Always joins the raw tokens regardless of operateType, so it can differ from getString,
		// which drops or narrows conditions.
		return SelectStatement.concatTokenNames(tokens);
	}
}
