package delicacy.common;

// One column value of a row saved from a map: the column, the map key it came from, the new and the old value
public class FieldValue {
	private TableColumn column;
	private String dataName;
	private Object value;
	private Object oldValue;

	public TableColumn getColumn() {
		return column;
	}

	public void setColumn(TableColumn column) {
		this.column = column;
	}

	public void setDataName(String dataName) {
		this.dataName = dataName;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public void setOldValue(Object oldValue) {
		this.oldValue = oldValue;
	}

	// log line: column(dataName) = value [old: oldValue]
	public String getString() {
		StringBuilder sb = new StringBuilder();
		sb.append(column == null ? null : column.getColumnName());
		sb.append('(');
		sb.append(dataName);
		sb.append(") = ");
		sb.append(GenericBase.toStringValue(value));
		if (oldValue != null) {
			sb.append(" [old: ");
			sb.append(GenericBase.toStringValue(oldValue));
			sb.append(']');
		}
		return sb.toString();
	}
}
