/*
 * Names a list of fields or tables and holds its contents as an untyped object.
 */
package delicacy.common;

public class ListWrapper {
	public static final int LISTOFFIELDS = 0;
	public static final int LISTOFTABLES = LISTOFFIELDS + 1;
	
	private String listName;
	private int listType = LISTOFFIELDS;
	private Object listOf;
	
	public String getListName() {
		return listName;
	}
	public void setListName(String listName) {
		this.listName = listName;
	}
	public int getListType() {
		return listType;
	}
	public void setListType(int listType) {
		this.listType = listType;
	}
	public Object getListOf() {
		return listOf;
	}
	public void setListOf(Object listOf) {
		this.listOf = listOf;
	}
	
	@Override
	public String toString() {
		// Falls back to "Tables" for LISTOFTABLES and to "Fields" for any other type, including
		// unknown values.
		if (listName != null) {
			return listName;
		} else {
			switch (this.listType) {
			case LISTOFTABLES:
				return "Tables";
			default:
				return "Fields";
			}
		}
	}
	
}
