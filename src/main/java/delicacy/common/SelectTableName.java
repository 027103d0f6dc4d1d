/*
 * Holds a table name, an alias and a list of child entries (starting empty), and toString renders
 * the whole tree recursively.
 */
package delicacy.common;

import java.util.ArrayList;
import java.util.List;

public class SelectTableName {
	private String tableName;
	private String alias;

	public List<SelectTableName> getChildren() {
		return children;
	}

	public void setChildren(List<SelectTableName> children) {
		this.children = children;
	}

	private List<SelectTableName> children = new ArrayList<SelectTableName>();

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

	/**
	 * Joins the parts with commas and children with semicolons inside brackets: name t, alias a
	 * and one child u give "name:t,alias:a,children:[name:u]"; an unset name or alias is simply
	 * skipped.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		if (this.tableName != null) {
			sb.append("name:");
			sb.append(this.tableName);
		}
		if (this.alias != null) {
			if (this.tableName != null) {
				sb.append(",");
			}
			sb.append("alias:");
			sb.append(this.alias);
		}
		if (this.children.size() > 0) {
			int c = 0;
			sb.append(",");
			sb.append("children:[");
			for (SelectTableName stn : this.children) {
				if (c++ > 0) {
					sb.append(";");
				}
				sb.append(stn.toString());
			}
			sb.append("]");
		}
		return sb.toString();
	}
}
