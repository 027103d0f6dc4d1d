package delicacy.common;

// A name and its comment, or the result-set position of the name column (-1 when not found)
public class ColumnComment {
	private String columnName;
	private String comment;
	private int columnNameIndex = -1;

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public int getColumnNameIndex() {
		return columnNameIndex;
	}

	public void setColumnNameIndex(int columnNameIndex) {
		this.columnNameIndex = columnNameIndex;
	}

	// the comment column's position is not kept: nothing reads it
	public void setCommentIndex(int commentIndex) {
	}
}
