/*
 * Pairs a table name and alias with the table's metadata, and resolves a column name to a new
 * instance that carries the matching column.
 */
package delicacy.common;

//为了将某个SQL赋值到Model，这里要对Select语句来一个分析，找到实际的Column
public class QueryTableName {
	private String tableName;
	private String alias;
	private Table tableInfo;
	private TableColumn column;
	
	public TableColumn getColumn() {
		return column;
	}
	public void setColumn(TableColumn column) {
		this.column = column;
	}
	public String getTableName() {
		return tableName;
	}
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	public String getAlias() {
		return alias;
	}
	public void setAlias(String alias) {
		this.alias = alias;
	}
	public Table getTableInfo() {
		return tableInfo;
	}
	public void setTableInfo(Table tableInfo) {
		this.tableInfo = tableInfo;
	}
	/**
	 * Loads the metadata lazily from CommonUtils.getCachedTable and keeps it on this object. It
	 * returns null when there is no table name, the table is not cached, or no column matches
	 * under GenericBase.compareColumnName. The first match wins, and the result copies this
	 * object's alias and table name.
	 */
	public QueryTableName getTableColumn(String alias,String name){
		if(tableName == null) return null;
		if(tableInfo == null) {
			tableInfo = CommonUtils.getCachedTable(tableName);
		}
		if(tableInfo == null) return null;
		for(TableColumn tc : tableInfo.getColumns()) {
			if(GenericBase.compareColumnName(name,tc.getColumnName())) {
				QueryTableName ntn = new QueryTableName();
				ntn.setAlias(this.alias);
				ntn.setTableName(tableName);
				ntn.setColumn(tc);
				return ntn;
			}
		}
		return null;
	}
}
