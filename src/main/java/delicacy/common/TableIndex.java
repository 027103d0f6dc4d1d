package delicacy.common;

// An index of a table: its name and its full CREATE INDEX statement
public class TableIndex {
	private String indexName;
	private String indexDef;

	public String getIndexName() {
		return indexName;
	}

	public void setIndexName(String indexName) {
		this.indexName = indexName;
	}

	public String getIndexDef() {
		return indexDef;
	}

	public void setIndexDef(String indexDef) {
		this.indexDef = indexDef;
	}
}
