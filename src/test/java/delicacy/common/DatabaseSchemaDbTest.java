/*
 * Covers schema reading and table creation on the live database. A schema file is parsed by
 * Table.generateTable and applied by checkSystemTables, which creates missing tables and, on a
 * later run, adds missing columns. The tests read columns, names and existence back through
 * DatabaseSchema, refreshing its cached table list after dropping tables with plain SQL.
 */
package delicacy.common;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import delicacy.connection.ThreadConnection;

// Reading the schema of the database, and creating or upgrading tables from a schema file
class DatabaseSchemaDbTest {

	/**
	 * Renders each column as name:dataType, with P added for a primary key, joined by blanks in
	 * column order, so a whole table compares as one string.
	 */
	static String columns(String table) {
		return DatabaseSchema.getTableColumns(table).stream()
				.map(c -> c.getColumnName() + ":" + c.getDataType() + (c.isPrimaryKey() ? "P" : "")).collect(Collectors.joining(" "));
	}

	@Test
	void systemTablesAreCreatedAndSeededOnce() throws Exception {
		List<Table> system = Table.generateTable(Paths.get(getClass().getResource("/delicacy/system/system-schema.xml").toURI()).toString());
		DatabaseSchema.checkSystemTables(system);
		// A second run must neither fail nor seed again, so the six rows counted below stay six.
		DatabaseSchema.checkSystemTables(system);
		assertEquals(6, CommonUtils.count("select * from system_data_types"));
		assertEquals("system_data_type_id:2P data_type_class:2 data_type:2 remark:0", columns("system_data_types"));
		assertEquals("file_transfer_progress_id:2P file_transfer_key:0 full_file_name:0 file_key:0 file_size:3 transfered_size:3 transfer_percent:6 "
				+ "request_user_id:2 request_company_id:2 request_workplace_id:2 request_mac_address:0 request_ip_address:0 request_public_address:0 "
				+ "request_machine_name:0 request_processor_name:0 temp_file_name:0 is_upload:10 project_id:2 start_transfer_time:7 end_transfer_time:7 status:2",
				columns("file_transfer_progress"));
		List<Table> found = DatabaseSchema.getDatabaseTables("file_transfer_progress");
		assertEquals(List.of("file_transfer_progress"), found.stream().map(Table::getTableName).toList());
		// A schema-qualified name is accepted.
		assertTrue(DatabaseSchema.isTableExists("public.system_data_types"));
		assertFalse(DatabaseSchema.isTableExists("t7_no_such_table"));
		// The cache lookup ignores the case of the name; an unknown table gives null.
		assertEquals("file_transfer_progress", DatabaseSchema.getTableFromCache("FILE_TRANSFER_PROGRESS").getTableName());
		assertNull(DatabaseSchema.getTableFromCache("t7_no_such_table"));
	}

	@Test
	void laterRunAddsTheMissingColumn(@TempDir Path dir) throws Exception {
		CommonUtils.executeSql("drop table if exists t7_upgrade");
		// Refreshed after the drop so the cache no longer lists the table and v1 creates it.
		DatabaseSchema.updateCachedDatabaseTables();
		// The %s takes the extra column: nothing for v1, the amount column for v2.
		String table = "<tables><table name=\"t7_upgrade\" caption=\"t7\">"
				+ "<column name=\"t7_upgrade_id\" datatype=\"integer\" primary=\"true\" issequence=\"true\" nullable=\"false\" caption=\"主键\"/>"
				+ "<column name=\"name\" datatype=\"string\" length=\"20\" caption=\"名称\"/>%s</table></tables>";
		Path v1 = Files.writeString(dir.resolve("v1.xml"), String.format(table, ""));
		Path v2 = Files.writeString(dir.resolve("v2.xml"), String.format(table, "<column name=\"amount\" datatype=\"decimal\" length=\"10\" scale=\"2\" caption=\"金额\"/>"));
		DatabaseSchema.checkSystemTables(Table.generateTable(v1.toString()));
		assertTrue(DatabaseSchema.isTableExists("t7_upgrade"));
		assertEquals("t7_upgrade_id:2P name:0", columns("t7_upgrade"));
		CommonUtils.saveMainTable("t7_upgrade", new HashMap<>(Map.of("name", "a"))); // caches the table's columns
		DatabaseSchema.checkSystemTables(Table.generateTable(v2.toString()));
		// v2 adds amount to the existing table and keeps its other columns.
		assertEquals("t7_upgrade_id:2P name:0 amount:6", columns("t7_upgrade"));
		// This save writes amount, so it must see the upgraded columns rather than those cached by
		// the earlier save; 2.5 reads back as 2.50 at scale 2.
		Object id = CommonUtils.saveMainTable("t7_upgrade", new HashMap<>(Map.of("name", "b", "amount", 2.5)));
		assertEquals(Map.of("name", "b", "amount", new BigDecimal("2.50")), CommonUtils.selectOne("select name, amount from t7_upgrade where t7_upgrade_id = ?", id));
		// The third column is amount, and its caption is kept as the column comment.
		assertEquals("金额", CommonUtils.executeScalar("select col_description('t7_upgrade'::regclass, 3)"));
	}

	@Test
	void everyDataTypeMakesAColumn(@TempDir Path dir) throws Exception {
		CommonUtils.executeSql("drop table if exists t23b_types");
		DatabaseSchema.updateCachedDatabaseTables();
		Path xml = Files.writeString(dir.resolve("t.xml"), "<tables><table name=\"t23b_types\">"
				+ "<column name=\"t23b_types_id\" datatype=\"integer\" primary=\"true\" issequence=\"true\"/><column name=\"s\" datatype=\"short\"/>"
				+ "<column name=\"g\" datatype=\"guid\"/><column name=\"b\" datatype=\"bytes\"/><column name=\"y\" datatype=\"byte\"/></table></tables>");
		DatabaseSchema.checkSystemTables(Table.generateTable(xml.toString()));
		assertEquals("t23b_types_id:2P s:1 g:0 b:8 y:1", columns("t23b_types"));
		// the column-domain columns: DataTypes codes, and an integer column whose auto-increment flag was never set
		assertEquals("CREATE TABLE d ( select_id varchar(64) PRIMARY KEY,table_name varchar(64),key_column varchar(64),value_column varchar(64),"
				+ "condition_column varchar(64),additional_condition varchar(64),is_basic_data boolean default true,application_id int,"
				+ "load_on_startup boolean default true,root_value varchar(32),load_on_server boolean default false,is_tree_data boolean default false ) ",
				DatabaseSchema.generateCreateTableSQL("d", DatabaseSchema.generateColumnDomainColumns(), 0));
	}

	@Test
	void schemaQualifiedAndQuotedTableNames() throws Exception {
		CommonUtils.executeSql("drop schema if exists t23b_s cascade");
		CommonUtils.executeSql("create schema t23b_s");
		// A same-named table without b or c in the default schema, so the assertions show the
		// qualified name picks the table in t23b_s.
		CommonUtils.executeSql("create table if not exists t23b_dup (a int)");
		CommonUtils.executeSql("create table t23b_s.t23b_dup (b int primary key, c int)");
		try {
			assertEquals("b:2P c:2", columns("t23b_s.t23b_dup"));
			// The schema part is stripped from the returned name.
			assertEquals("t23b_dup", DatabaseSchema.getDatabaseTableName("t23b_s.t23b_dup"));
		} finally {
			CommonUtils.executeSql("drop schema t23b_s cascade");
		}
		ThreadConnection.beginTransaction(); // the table is seen by this connection alone
		try {
			CommonUtils.executeSql("create table \"T23b Mixed\" (a int)");
			// The quoted name keeps its case and blank, and the lower-case t23b_dup made above is
			// not listed.
			assertEquals(List.of("T23b Mixed"), DatabaseSchema.getDatabaseTables("T23b").stream().map(Table::getTableName).toList());
		} finally {
			// Rollback removes the table, so nothing is left for later runs.
			ThreadConnection.rollback();
		}
	}

	@Test
	void aFailedListingIsNotCached() throws Exception {
		CommonUtils.executeSql("create table if not exists t23b_listed (a int)");
		// A connection to a server that cannot be reached, made current for the lookup below.
		ThreadConnection.addConnection("t23b_down", "org.postgresql.Driver", "jdbc:postgresql://127.0.0.1:1/delicacy", "postgres", "");
		ThreadConnection.setCurrentConnection("t23b_down");
		try {
			assertThrows(RuntimeException.class, () -> DatabaseSchema.isTableExists("t23b_listed"));
			ThreadConnection.USERDEFINEDCONNECTIONS.remove("t23b_down"); // the server is back: the name falls back to the default settings
			// The same lookup now succeeds, so the error of the first listing was not kept in the
			// cache.
			assertTrue(DatabaseSchema.isTableExists("t23b_listed"));
		} finally {
			// Reset in finally so later tests do not run on the t23b_down connection.
			ThreadConnection.resetCurrentName();
		}
	}
}
