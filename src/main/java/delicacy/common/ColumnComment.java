package delicacy.common;

// A name and its comment, or the result-set positions of the name and comment columns (-1 when not found)
public class ColumnComment {
	private String columnName;
	private String comment;
	private int columnNameIndex = -1;
	private int commentIndex = -1;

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

	public void setCommentIndex(int commentIndex) {
		this.commentIndex = commentIndex;
	}
}
