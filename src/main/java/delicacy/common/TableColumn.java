/*
 * Holds the metadata of one database column (name, type code, size, scale, nullability, key and
 * identity flags, default value and caption) and turns it into SQL column definitions for several
 * database kinds, chosen by an integer dbtype. Values come in through setters, through XML
 * attributes in setFromXml, or through a map in setDataFromMap. generateColumnDefinition builds
 * one column clause around the type text from generateTypeName, and generateColumnList joins many
 * such clauses. toMap and toJSONString export only the fields that are non-null. setColumnName
 * keeps formattedName in step with columnName.
 */
package delicacy.common;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class TableColumn extends GenericBase {
	private String tableName; // 表名
	private String columnName; // 列名
	private String typeName; // 列类型名称
	private String caption;
	/**
	 * Type code compared against the DataTypes constants; it starts as null, so it must be set
	 * before any type check or generateTypeName call, because their switches unbox it.
	 */
	private Integer dataType; // 列类型
	/**
	 * Starts at 0, which string columns turn into an unbounded text type rather than varchar.
	 */
	private Integer columnSize = 0; // 列大小
	/**
	 * Scale of decimal and float columns; the XML attribute "scale" writes here, not to the scale
	 * field.
	 */
	private Integer decimalDigits = 0; // 保留小数点位数
	private Integer numPrecRadix = 0;
	/**
	 * Starts as true, so a column is nullable unless told otherwise; generateColumnDefinition
	 * unboxes it.
	 */
	private Boolean nullable = true; // 是否为空
	private Boolean isPrimaryKey = false;
	private Integer scale = 0;
	/**
	 * Java-style name derived from columnName by setColumnName, unless overwritten through
	 * setFormattedName.
	 */
	private String formattedName;
	private String remark;
	private String columnDef;
	private String defaultValue;
	private Integer charOctetLength;
	private String tableCatalog;
	private String tableSchema;
	private Integer originalPosition;
	/**
	 * Starts as null; every check uses Boolean.TRUE.equals, so null acts as false.
	 */
	private Boolean isAutoincreasment;
	private Integer originalTypeId = 0;

	// 根据列名查找一个列对象
	public static TableColumn findNamedColumn(String name,
			List<TableColumn> cols) {
		// Linear scan using GenericBase.compareColumnName; the first match wins when names repeat,
		// and null comes back when there is no match or the list is empty.
		for (TableColumn tc : cols)
			if (GenericBase.compareColumnName(tc.getColumnName(), name))
				return tc;
		return null;
	}

	// 生成表列列表
	public static String generateColumnList(List<TableColumn> cols, int dbtype) {
		StringBuilder sb = new StringBuilder();
		int count = 0;
		for (TableColumn c : cols) {
			// The comma goes before every item except the first, so columns a and b give "a int,b
			// int"; an empty list gives "".
			if (count++ > 0)
				sb.append(",");
			sb.append(c.generateColumnDefinition(dbtype));
		}
		return sb.toString();
	}

	// get column names
	public static String[] getColumnNameArray(List<TableColumn> source) {
		// The array is sized to the list and keeps its order.
		String[] res = new String[source.size()];
		int cc = 0;
		for (TableColumn tc : source) {
			res[cc++] = tc.getColumnName();
		}
		return res;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		// Caption passes through BaseHelpUtils.trimForCSV here, but setFromXml assigns the field
		// directly and skips this step.
		this.caption = BaseHelpUtils.trimForCSV(caption);
	}

	// 是否是数值量？
	public boolean isNumberColumn() {
		// Counts smallint, integer and bigint as whole numbers, plus decimal only with zero scale.
		// decimal(10,0) gives true and decimal(10,2) gives false. Tinyint is left out here, unlike
		// in isIntegerType.
		switch (getDataType()) {
		case DataTypes.DATATYPE_SMALLINT: // short
		case DataTypes.DATATYPE_INTEGER: // integer
		case DataTypes.DATATYPE_BIGINT: // long
			return true;
		case DataTypes.DATATYPE_DECIMAL: // decimal
			if (decimalDigits == 0)
				return true;
			else
				return false;
		default:
			return false;
		}
	}

	// 是否是字符串？
	public boolean isStringType() {
		switch (getDataType()) {
		case DataTypes.DATATYPE_STRING: // string
			return true;
		default:
			return false;
		}
	}

	// 根据数据类型名字给出数据类型代码
	public int getDataTypeFromName(String name) {
		// Matching is exact and case-sensitive, and unknown names fall back to string, so
		// "Integer" yields DATATYPE_STRING. A null name throws, because a switch on a String
		// throws on null.
		switch (name) {
		case "string":
			return DataTypes.DATATYPE_STRING;
		case "guid":
			return DataTypes.DATATYPE_GUID;
		case "short":
			return DataTypes.DATATYPE_SMALLINT;
		case "decimal":
			return DataTypes.DATATYPE_DECIMAL;
		case "integer":
			return DataTypes.DATATYPE_INTEGER;
		case "long":
			return DataTypes.DATATYPE_BIGINT;
		case "double":
			return DataTypes.DATATYPE_DOUBLE;
		case "float":
			return DataTypes.DATATYPE_SINGLE;
		case "datetime":
			return DataTypes.DATATYPE_DATETIME;
		case "bytes":
			return DataTypes.DATATYPE_BYTES;
		case "boolean":
			return DataTypes.DATATYPE_BOOLEAN;
		case "byte":
			return DataTypes.DATATYPE_TINYINT;
		default:
			return DataTypes.DATATYPE_STRING;
		}
	}

	// DOM初始化
	public void setFromXml(Node node) {
		// Walks every attribute of the node and ignores names it does not know; fields whose
		// attribute is missing keep their current values.
		NamedNodeMap attrs = node.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			Node nnm = attrs.item(i);
			String name = nnm.getNodeName();
			switch (name) {
			case "name":
				setColumnName(nnm.getNodeValue());
				break;
			case "caption":
				caption = nnm.getNodeValue();
				break;
			case "datatype":
				dataType = getDataTypeFromName(nnm.getNodeValue());
				break;
			case "length":
				// Integer.parseInt throws NumberFormatException on a non-numeric or empty length
				// or scale.
				columnSize = Integer.parseInt(nnm.getNodeValue());
				break;
			case "scale":
				decimalDigits = Integer.parseInt(nnm.getNodeValue());
				break;
			case "nullable":
				// Boolean.parseBoolean gives true only for "true" in any case; any other text,
				// such as "yes", sets false.
				nullable = Boolean.parseBoolean(nnm.getNodeValue());
				break;
			case "primary":
				isPrimaryKey = Boolean.parseBoolean(nnm.getNodeValue());
				break;
			case "issequence":
				isAutoincreasment = Boolean.parseBoolean(nnm.getNodeValue());
				break;
			case "defaultValue":
				defaultValue = nnm.getNodeValue();
				break;
			case "datatypename":
				typeName = nnm.getNodeValue();
				break;
			}
		}
	}

	// 生成与数据类型对应的数据库类型名字
	public String generateTypeName() {
		// Uses dbtype 0, which the branches below mark as POSTGRESQL.
		return generateTypeName(0);
	}

	// 是否是日期类型？
	public boolean isDateType() {
		// intValue throws if dataType is still null.
		if (getDataType().intValue() == DataTypes.DATATYPE_DATETIME)
			return true;
		return false;
	}

	// 是否是数值类型？
	public boolean isNumericType() {
		// Broader than isNumberColumn: it also counts tinyint, float, double, and decimal of any
		// scale.
		switch (getDataType()) {
		case DataTypes.DATATYPE_INTEGER: // integer
		case DataTypes.DATATYPE_DECIMAL: // decimal
		case DataTypes.DATATYPE_BIGINT: // long
		case DataTypes.DATATYPE_TINYINT: // byte
		case DataTypes.DATATYPE_SINGLE: // float
		case DataTypes.DATATYPE_DOUBLE: // double
		case DataTypes.DATATYPE_SMALLINT: // short
			return true;
		default:
			return false;
		}
	}

	// 是否是整数类型？
	public boolean isIntegerType() {
		switch (getDataType()) {
		case DataTypes.DATATYPE_INTEGER: // integer
		case DataTypes.DATATYPE_BIGINT: // long
		case DataTypes.DATATYPE_TINYINT: // byte
		case DataTypes.DATATYPE_SMALLINT: // short
			return true;
		default:
			return false;
		}
	}

	// 生成与数据类型对应的数据库类型名字
	public String generateTypeName(int dbtype) {
		// The outer switch picks the data type and the inner switch picks the database kind. A
		// type code that no case matches leaves the builder empty.
		StringBuilder sb = new StringBuilder();
		switch (getDataType()) {
		case DataTypes.DATATYPE_STRING: // 字符串类型:varchar,text,LONG
			switch (dbtype) {
			case 1: // MYSQL
				// The upper limit is exclusive and differs per database. columnSize 100 gives
				// varchar(100) on MySQL, while 0 or 70000 gives text. On Oracle, 4000 already
				// gives LONG.
				if (columnSize > 0 && columnSize < 65535) {
					sb.append("varchar");
					sb.append("(");
					sb.append(columnSize);
					sb.append(")");
				} else
					sb.append("text");
				break;
			case 2: // ORACLE
				if (columnSize > 0 && columnSize < 4000) {
					sb.append("VARCHAR2(");
					sb.append(columnSize);
					sb.append(")");
				} else
					sb.append("LONG");
				break;
			case 0: // POSTGRESQL
				if (columnSize > 0 && columnSize < 65535) {
					sb.append("varchar");
					sb.append("(");
					sb.append(columnSize);
					sb.append(")");
				} else
					sb.append("text");
				break;
			case 3: // SQLSERVER
				if (columnSize > 0 && columnSize < 8000) {
					sb.append("varchar");
					sb.append("(");
					sb.append(columnSize);
					sb.append(")");
				} else
					sb.append("text");
				break;
			case 6:
				sb.append("text");
				break;
			default:
				// Database kinds without their own case use a limit of 2048.
				if (columnSize > 0 && columnSize < 2048) {
					sb.append("varchar");
					sb.append("(");
					sb.append(columnSize);
					sb.append(")");
				} else
					sb.append("text");
				break;
			}
			break;
		case DataTypes.DATATYPE_BOOLEAN: // 布尔类型
			switch (dbtype) {
			case 1: // MYSQL
				sb.append("TINYINT(1)");
				break;
			case 2: // ORACLE
				sb.append("boolean");
				break;
			case 0: // POSTGRESQL
				sb.append("boolean");
				break;
			case 3: // SQLSERVER
				sb.append("boolean");
				break;
			case 6:
				sb.append("INTEGER");
				break;
			default:
				sb.append("boolean");
				break;
			}
			break;
		case DataTypes.DATATYPE_DATETIME: // 日期类型
			switch (dbtype) {
			case 1: // MYSQL
				sb.append("DATETIME");
				break;
			case 2: // ORACLE
				sb.append("TIMESTAMP WITH TIME ZONE");
				break;
			case 0: // POSTGRESQL
				sb.append("timestamp");
				break;
			case 3: // SQLSERVER
				sb.append("datetime");
				break;
			case 6:
				sb.append("text");
				break;
			default:
				sb.append("timestamp");
				break;
			}
			break;
		case DataTypes.DATATYPE_DECIMAL: // 实型
			switch (dbtype) {
			case 1: // MYSQL
				// columnSize and decimalDigits are written as they are: 18 and 2 give
				// decimal(18,2), and the defaults 0 and 0 give decimal(0,0).
				sb.append("decimal(");
				sb.append(columnSize);
				sb.append(",");
				sb.append(decimalDigits);
				sb.append(")");
				break;
			case 2: // ORACLE
				sb.append("decimal(");
				sb.append(columnSize);
				sb.append(",");
				sb.append(decimalDigits);
				sb.append(")");
				break;
			case 0: // POSTGRESQL
				sb.append("decimal(");
				sb.append(columnSize);
				sb.append(",");
				sb.append(decimalDigits);
				sb.append(")");
				break;
			case 3: // SQLSERVER
				sb.append("decimal(");
				sb.append(columnSize);
				sb.append(",");
				sb.append(decimalDigits);
				sb.append(")");
				break;
			case 6:
				sb.append("REAL");
				break;
			default:
				sb.append("decimal(");
				sb.append(columnSize);
				sb.append(",");
				sb.append(decimalDigits);
				sb.append(")");
				break;
			}
			break;
		case DataTypes.DATATYPE_SINGLE: // 单精度浮点型
			switch (dbtype) {
			case 1: // MYSQL
				// Only the MySQL branch passes precision and scale to float.
				sb.append("float(");
				sb.append(columnSize);
				sb.append(",");
				sb.append(decimalDigits);
				sb.append(")");
				break;
			case 2: // ORACLE
				sb.append("float");
				break;
			case 0: // POSTGRESQL
				sb.append("real");
				break;
			case 3: // SQLSERVER
				sb.append("float");
				break;
			case 6:
				sb.append("REAL");
				break;
			default:
				sb.append("float");
				break;
			}
			break;
		case DataTypes.DATATYPE_DOUBLE: // 双精度浮点类型
			switch (dbtype) {
			case 1: // MYSQL
				sb.append("double");
				break;
			case 2: // ORACLE
				sb.append("double precision");
				break;
			case 0: // POSTGRESQL
				sb.append("double precision");
				break;
			case 3: // SQLSERVER
				sb.append("double precision");
				break;
			case 6:
				sb.append("REAL");
				break;
			default:
				sb.append("double");
				break;
			}
			break;
		case DataTypes.DATATYPE_INTEGER: // 整型
			// Identity columns get a database-specific auto-increment type. For dbtype 6 the type
			// stays INTEGER, and generateColumnDefinition appends "autoincrement" after PRIMARY
			// KEY instead.
			if (Boolean.TRUE.equals(isAutoincreasment))
				switch (dbtype) {
				case 1: // MYSQL
					sb.append("int AUTO_INCREMENT");
					break;
				case 2: // ORACLE
					sb.append("INT GENERATED ALWAYS as IDENTITY(START with 1 INCREMENT by 1)");
					break;
				case 0: // POSTGRESQL
					sb.append("serial");
					break;
				case 3: // SQLSERVER
					sb.append("int IDENTITY(1,1)");
					break;
				case 6:
					sb.append("INTEGER");
					break;
				default:
					sb.append("int AUTO_INCREMENT");
					break;
				}
			else
				switch (dbtype) {
				case 1: // MYSQL
					sb.append("int");
					break;
				case 2: // ORACLE
					sb.append("int");
					break;
				case 0: // POSTGRESQL
					sb.append("int");
					break;
				case 3: // SQLSERVER
					sb.append("int");
					break;
				case 6:
					sb.append("INTEGER");
					break;
				default:
					sb.append("int");
					break;
				}
			break;
		case DataTypes.DATATYPE_BIGINT: // 长整型
			switch (dbtype) {
			case 1: // MYSQL
				if (Boolean.TRUE.equals(isAutoincreasment))
					sb.append("BIGINT AUTO_INCREMENT");
				else
					sb.append("BIGINT");
				break;
			case 2: // ORACLE
				if (Boolean.TRUE.equals(isAutoincreasment))
					sb.append("NUMBER GENERATED BY DEFAULT ON NULL AS IDENTITY");
				else
					sb.append("NUMBER(38)");
				break;
			case 0: // POSTGRESQL
				if (Boolean.TRUE.equals(isAutoincreasment))
					sb.append("BIGSERIAL");
				else
					sb.append("BIGINT");
				break;
			case 3: // SQLSERVER
				if (Boolean.TRUE.equals(isAutoincreasment))
					sb.append("bigint IDENTITY(1,1)");
				else
					sb.append("bigint");
				break;
			case 6:
				if (Boolean.TRUE.equals(isAutoincreasment))
					sb.append("INTEGER");
				else
					sb.append("INTEGER");
				break;
			default:
				// The default branch ignores isAutoincreasment and always gives plain bigint.
				sb.append("bigint");
				break;
			}
			break;
		case DataTypes.DATATYPE_SMALLINT: // 短整型
		// Smallint and tinyint share one mapping, so byte columns are stored as smallint outside
		// dbtype 6.
		case DataTypes.DATATYPE_TINYINT: // 字节型
			switch (dbtype) {
			case 6:
				sb.append("INTEGER");
				break;
			default:
				sb.append("smallint");
				break;
			}
			break;
		// GUIDs are kept as 36-character strings, which fits the hyphenated text form.
		case DataTypes.DATATYPE_GUID: // GUID,按字符串保存
			switch (dbtype) {
			case 2: // ORACLE
				sb.append("VARCHAR2(36)");
				break;
			case 6:
				sb.append("text");
				break;
			default:
				sb.append("varchar(36)");
				break;
			}
			break;
		case DataTypes.DATATYPE_BYTES: // 二进制类型
			switch (dbtype) {
			case 1: // MYSQL
				sb.append("LONGBLOB");
				break;
			case 0: // POSTGRESQL
				sb.append("bytea");
				break;
			case 3: // SQLSERVER
				sb.append("varbinary(max)");
				break;
			// Oracle (2) and dbtype 6 have no case here and get BLOB.
			default:
				sb.append("BLOB");
				break;
			}
			break;
		default:
			break;
		}
		String dataType = sb.toString();
		// An empty result is not an error: the code is printed to standard output and the empty
		// string is still returned.
		if (BaseHelpUtils.isNullOrEmpty(dataType))
			System.out.printf("data type : [%1$d]\n", getDataType());
		return sb.toString();
	}

	// 根据数据类型生成数据库列定义
	public String generateColumnDefinition() {
		return generateColumnDefinition(0);
	}

	// 根据数据类型生成数据库列定义
	public String generateColumnDefinition(int dbtype) {
		// Parts are appended in a fixed order: name, type, NOT NULL, PRIMARY KEY, autoincrement,
		// default, comment. For MySQL, id as an integer identity key that is not nullable gives
		// "`id` int AUTO_INCREMENT NOT NULL PRIMARY KEY".
		StringBuilder sb = new StringBuilder();
		// Only MySQL gets backtick quoting; other databases receive the name exactly as stored.
		if (dbtype == 1)
			sb.append("`");
		sb.append(getColumnName());
		if (dbtype == 1)
			sb.append("`");
		sb.append(" ");
		sb.append(generateTypeName(dbtype));
		// Both flags are unboxed, so setting either to null through the Boolean setters makes this
		// throw.
		if (!nullable) {
			sb.append(" ");
			sb.append("NOT NULL");
		}
		if (isPrimaryKey) {
			sb.append(" ");
			sb.append("PRIMARY KEY");
		}
		if (dbtype == 6 && Boolean.TRUE.equals(isAutoincreasment)) {
			sb.append(" ");
			sb.append("autoincrement");
		}

		// The default is appended as raw SQL, so string defaults must carry their own quotes.
		// Primary keys never get a default clause.
		if (!BaseHelpUtils.isNullOrEmpty(defaultValue) && !isPrimaryKey) {
			sb.append(" ");
			sb.append("default ");
			sb.append(defaultValue);
		}
		// The comment clause is for MySQL only. Single quotes in the caption are doubled, so
		// "it's" becomes 'it''s'.
		if (dbtype == 1
				&& !BaseHelpUtils.isNullOrEmpty(caption)) {
			sb.append(" ");
			sb.append("COMMENT '");
			sb.append(caption.replace("'", "''"));
			sb.append("'");
		}
		return sb.toString();
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	/**
	 * Returns the wrapper, which can be null when the Boolean setter was given null.
	 */
	public Boolean isPrimaryKey() {
		return isPrimaryKey;
	}

	public void setPrimaryKey(Boolean isPrimaryKey) {
		this.isPrimaryKey = isPrimaryKey;
	}

	public void setPrimaryKey(boolean isPrimaryKey) {
		this.isPrimaryKey = isPrimaryKey;
	}

	public String getColumnDef() {
		return columnDef;
	}

	public void setColumnDef(String columnDef) {
		this.columnDef = columnDef;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		// formattedName is recomputed only for a non-null name; setting null leaves the old
		// formattedName in place.
		if (columnName != null)
			formattedName = CommonUtils.formatJavaName(columnName);
		this.columnName = columnName;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public Integer getDataType() {
		return dataType;
	}

	public void setDataType(Integer dataType) {
		this.dataType = dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public Integer getColumnSize() {
		return columnSize;
	}

	public void setColumnSize(Integer columnSize) {
		this.columnSize = columnSize;
	}

	public void setColumnSize(int columnSize) {
		this.columnSize = columnSize;
	}

	public Integer getDecimalDigits() {
		return decimalDigits;
	}

	public void setDecimalDigits(Integer decimalDigits) {
		this.decimalDigits = decimalDigits;
	}

	public void setDecimalDigits(int decimalDigits) {
		this.decimalDigits = decimalDigits;
	}

	public Integer getNumPrecRadix() {
		return numPrecRadix;
	}

	public void setNumPrecRadix(Integer numPrecRadix) {
		this.numPrecRadix = numPrecRadix;
	}

	public void setNumPrecRadix(int numPrecRadix) {
		this.numPrecRadix = numPrecRadix;
	}

	public Boolean isNullable() {
		return nullable;
	}

	public void setNullable(Boolean nullable) {
		this.nullable = nullable;
	}

	public void setNullable(boolean nullable) {
		this.nullable = nullable;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		// Trimmed through BaseHelpUtils.trimForCSV, like caption.
		this.remark = BaseHelpUtils.trimForCSV(remark);
	}

	public Integer getCharOctetLength() {
		return charOctetLength;
	}

	public void setCharOctetLength(Integer charOctetLength) {
		this.charOctetLength = charOctetLength;
	}

	public void setCharOctetLength(int charOctetLength) {
		this.charOctetLength = charOctetLength;
	}

	public String getTableCatalog() {
		return tableCatalog;
	}

	public void setTableCatalog(String tableCatalog) {
		this.tableCatalog = tableCatalog;
	}

	public String getTableSchema() {
		return tableSchema;
	}

	public void setTableSchema(String tableSchema) {
		this.tableSchema = tableSchema;
	}

	public Integer getOriginalPosition() {
		return originalPosition;
	}

	public void setOriginalPosition(Integer originalPosition) {
		this.originalPosition = originalPosition;
	}

	public void setOriginalPosition(int originalPosition) {
		this.originalPosition = originalPosition;
	}

	public Boolean isAutoincreasment() {
		return isAutoincreasment;
	}

	public void setAutoincreasment(Boolean isAutoincreasment) {
		this.isAutoincreasment = isAutoincreasment;
	}

	public void setAutoincreasment(boolean isAutoincreasment) {
		this.isAutoincreasment = isAutoincreasment;
	}

	// 以Map的方式提供数据，以实现数据格式无关化
	@Override
	public Map<String, Object> toMap() {
		// Only non-null values are added, under these seven keys. columnSize, decimalDigits and
		// originalPosition are not exported, so passing this map to setDataFromMap leaves those
		// fields unchanged.
		Map<String, Object> res = new HashMap<>();
		if (getColumnName() != null)
			res.put("columnName", getColumnName());
		if (getDataType() != null)
			res.put("dataType", getDataType());
		if (getTypeName() != null)
			res.put("typeName", getTypeName());
		if (getCaption() != null)
			res.put("caption", getCaption());
		if (isPrimaryKey() != null)
			res.put("isPrimaryKey", isPrimaryKey());
		if (isAutoincreasment() != null)
			res.put("isAutoincreasment", isAutoincreasment());
		if (isNullable() != null)
			res.put("nullable", isNullable());
		return res;
	}

	// 以Map的方式设置数据
	@Override
	public void setDataFromMap(Map<String, Object> data) {
		Object val = null;
		String name = null;
		// BaseHelpUtils.getMapKeyName returns the key to read, or null when the entry is absent;
		// absent entries leave their fields untouched. The setters run, so caption is trimmed and
		// formattedName is recomputed.
		if ((name = BaseHelpUtils.getMapKeyName(data, "columnName")) != null)
			setColumnName(__getString(data.get(name)));
		if ((name = BaseHelpUtils.getMapKeyName(data, "dataType")) != null)
			setDataType(__getInt(data.get(name)));
		if ((name = BaseHelpUtils.getMapKeyName(data, "typeName")) != null)
			setTypeName(__getString(data.get(name)));
		if ((name = BaseHelpUtils.getMapKeyName(data, "caption")) != null)
			setCaption(__getString(data.get(name)));
		if ((name = BaseHelpUtils.getMapKeyName(data, "isPrimaryKey")) != null)
			setPrimaryKey(__getBoolean(data.get(name)));
		if ((name = BaseHelpUtils.getMapKeyName(data, "isAutoincreasment")) != null)
			setAutoincreasment(__getBoolean(data.get(name)));
		if ((name = BaseHelpUtils.getMapKeyName(data, "nullable")) != null)
			setNullable(__getBoolean(data.get(name)));
		if ((name = BaseHelpUtils.getMapKeyName(data, "columnSize")) != null)
			setColumnSize(__getInt(data.get(name)));
		if ((name = BaseHelpUtils.getMapKeyName(data, "decimalDigits")) != null)
			setDecimalDigits(__getInt(data.get(name)));
		if ((name = BaseHelpUtils.getMapKeyName(data, "originalPosition")) != null)
			setOriginalPosition(__getInt(data.get(name)));
	}

	// 从对象自动生成一个JSON字符串
	@Override
	public String toJSONString() {
		// Each non-null field is appended through the GenericBase __wrap helpers. The running
		// count tells each helper how many fields came before it. Catalog and schema are written
		// under the shorter keys "catalog" and "schema".
		StringBuilder sb = new StringBuilder();
		int count = 0;
		if (tableCatalog != null)
			sb.append(__wrapString(count++, "catalog", tableCatalog));
		if (tableSchema != null)
			sb.append(__wrapString(count++, "schema", tableSchema));
		if (getColumnName() != null)
			sb.append(__wrapString(count++, "columnName", columnName));
		if (getCaption() != null)
			sb.append(__wrapString(count++, "caption", caption));
		if (getRemark() != null)
			sb.append(__wrapString(count++, "remark", remark));
		if (formattedName != null)
			sb.append(__wrapString(count++, "formattedName", formattedName));
		if (getDataType() != null)
			sb.append(__wrapNumber(count++, "dataType", dataType));
		if (getTypeName() != null)
			sb.append(__wrapString(count++, "typeName", typeName));
		if (isPrimaryKey() != null)
			sb.append(__wrapBoolean(count++, "isPrimaryKey", isPrimaryKey));
		if (isAutoincreasment() != null)
			sb.append(__wrapBoolean(count++, "isAutoincreasment",
					isAutoincreasment));
		if (isNullable() != null)
			sb.append(__wrapBoolean(count++, "nullable", nullable));
		if (getColumnSize() != null)
			sb.append(__wrapNumber(count++, "columnSize", columnSize));
		if (getDecimalDigits() != null)
			sb.append(__wrapNumber(count++, "decimalDigits", decimalDigits));
		// scale is a separate field from decimalDigits, and both are written.
		if (scale != null)
			sb.append(__wrapNumber(count++, "scale", scale));
		if (getOriginalPosition() != null)
			sb.append(__wrapNumber(count++, "originalPosition",
					originalPosition));
		return sb.toString();
	}

	// 输出JSON字符串
	@Override
	public String toString() {
		// Delegates to GenericBase.toJSON, which is inherited.
		return toJSON();
	}

	public Integer getScale() {
		return scale;
	}

	public void setScale(Integer scale) {
		this.scale = scale;
	}

	public String getFormattedName() {
		return formattedName;
	}

	public void setFormattedName(String formattedName) {
		// Overrides the derived name until the next setColumnName call with a non-null name.
		this.formattedName = formattedName;
	}

	public Integer getOriginalTypeId() {
		return originalTypeId;
	}

	public void setOriginalTypeId(Integer originalTypeId) {
		this.originalTypeId = originalTypeId;
	}
}
