/*
 * Holds the parts of an IF … THEN … ELSE … ENDIF construct and renders it as text. getString reads
 * only the condition and the two expressions; statement and hasBracket are stored but not used
 * there.
 */
package delicacy.common;

import java.sql.SQLException;

public class IfStatement {
	private NormalExpression thenExpression;
	private NormalExpression elseExpression;
	private SqlStatement statement;
	private boolean hasBracket = false;
	private QueryCondition ifcondition;
	
	public NormalExpression getThenExpression() {
		return thenExpression;
	}
	public void setThenExpression(NormalExpression thenExpression) {
		this.thenExpression = thenExpression;
	}
	public NormalExpression getElseExpression() {
		return elseExpression;
	}
	public void setElseExpression(NormalExpression elseExpression) {
		this.elseExpression = elseExpression;
	}
	public QueryCondition getIfcondition() {
		return ifcondition;
	}
	public void setIfcondition(QueryCondition ifcondition) {
		this.ifcondition = ifcondition;
	}
	public SqlStatement getStatement() {
		return statement;
	}
	public void setStatement(SqlStatement statement) {
		this.statement = statement;
	}
	public boolean isHasBracket() {
		return hasBracket;
	}
	public void setHasBracket(boolean hasBracket) {
		this.hasBracket = hasBracket;
	}

	/**
	 * A null spaces value renders on one line with single spaces. A non-null value uses newlines,
	 * with the nested parts indented by two extra spaces. For example, spaces "  " puts ELSE at
	 * four spaces and ENDIF at two.
	 */
	public String getString(String spaces, boolean javaStyle) throws SQLException {
		StringBuilder sb = new StringBuilder();

		sb.append("IF ");
		String condition = SelectStatement.printConditions(ifcondition, (spaces != null ? spaces + "  " : " "), javaStyle);
		// An empty or missing condition becomes 1=1, so the output is always a syntactically
		// complete IF.
		if (BaseHelpUtils.isNullOrEmpty(condition)) {
			condition = "1=1";
		}
		sb.append(BaseHelpUtils.removeStartEndSpace(condition));
		sb.append(" THEN ");
		SelectStatement.resetStringBuilderLength(sb);
		// thenExpression must be set; a null here throws NullPointerException. ELSE is optional.
		sb.append(thenExpression.getString((spaces != null ? spaces + "  " : " "), javaStyle));
		if (elseExpression != null) {
			if (!BaseHelpUtils.endWithReturn(sb)) {
				sb.append((spaces != null ? "\n" : " "));
			}
			// Ensures ELSE begins on its own line in multi-line mode without leaving blank lines
			// before it.
			BaseHelpUtils.removeMultiReturn(sb);
			sb.append((spaces != null ? spaces + "  " : " "));
			sb.append("ELSE ");
			SelectStatement.resetStringBuilderLength(sb);
			sb.append(elseExpression.getString((spaces != null ? spaces + "  " : " "), javaStyle));
		}

		if (!BaseHelpUtils.endWithReturn(sb)) {
			sb.append((spaces != null ? "\n" : " "));
		}
		BaseHelpUtils.removeMultiReturn(sb);

		sb.append((spaces != null ? spaces : " "));
		sb.append("ENDIF");

		return sb.toString();
	}
	
}
