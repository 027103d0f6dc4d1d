/*
 * Holds a table's name, caption, columns and indexes, and builds tables from a schema XML file.
 * generateTable reads every <table> element and fills columns through TableColumn.setFromXml and
 * indexes from name/def attributes. The resulting objects give the key column and PostgreSQL
 * column-comment statements.
 */
package delicacy.common;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

// A database table: name, caption, columns and indexes; also read from a schema XML file
public class Table {
	private String tableName;
	private String caption;
	private List<TableColumn> columns = new ArrayList<>();
	private List<TableIndex> indexes = new ArrayList<>();

	// <tables><table name=".." caption=".."><column .../><index name=".." def=".."/></table></tables>
	public static List<Table> generateTable(String xmlFile) throws Exception {
		List<Table> res = new ArrayList<>();
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(xmlFile));
		// getElementsByTagName finds <table> elements at any depth, in document order. A missing
		// name or caption attribute reads as "".
		NodeList tables = doc.getElementsByTagName("table");
		for (int i = 0; i < tables.getLength(); i++) {
			Element te = (Element) tables.item(i);
			Table t = new Table();
			t.setTableName(te.getAttribute("name"));
			t.setCaption(te.getAttribute("caption"));
			NodeList children = te.getChildNodes();
			for (int j = 0; j < children.getLength(); j++) {
				Node n = children.item(j);
				// Whitespace text and comment nodes between elements are skipped. Only direct
				// children named column or index are used, and other elements are ignored.
				if (n.getNodeType() != Node.ELEMENT_NODE) {
					continue;
				}
				Element e = (Element) n;
				if ("column".equals(e.getNodeName())) {
					TableColumn tc = new TableColumn();
					// The defaults are set first, so setFromXml, which runs last, can replace them
					// from the element's attributes.
					tc.setDataType(DataTypes.DATATYPE_STRING);
					tc.setAutoincreasment(false);
					tc.setFromXml(e);
					t.getColumns().add(tc);
				} else if ("index".equals(e.getNodeName())) {
					TableIndex ti = new TableIndex();
					ti.setIndexName(e.getAttribute("name"));
					ti.setIndexDef(e.getAttribute("def"));
					t.getIndexes().add(ti);
				}
			}
			res.add(t);
		}
		return res;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public List<TableColumn> getColumns() {
		return columns;
	}

	public void setColumns(List<TableColumn> columns) {
		// A null list is replaced, so getColumns callers do not need a null check after this
		// setter.
		this.columns = columns == null ? new ArrayList<>() : columns;
	}

	public List<TableIndex> getIndexes() {
		return indexes;
	}

	// the primary-key column, null when the table has none
	public TableColumn getKeyColumn() {
		for (TableColumn tc : columns) {
			// Boolean.TRUE.equals also handles a null flag. Only the first key column is returned,
			// even if several are marked.
			if (Boolean.TRUE.equals(tc.isPrimaryKey())) {
				return tc;
			}
		}
		return null;
	}

	// PostgreSQL: COMMENT ON COLUMN from the column caption, empty when there is none
	public String generateColumnCommentSQL(TableColumn tc) {
		String text = tc.getCaption();
		if (BaseHelpUtils.isNullOrEmpty(text)) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		sb.append("COMMENT ON COLUMN ");
		sb.append(tableName);
		sb.append('.');
		sb.append(tc.getColumnName());
		sb.append(" IS '");
		// Single quotes are doubled for the SQL literal, so it's becomes 'it''s'. Table and column
		// names are written as given.
		sb.append(text.replace("'", "''"));
		sb.append("'");
		return sb.toString();
	}
}
