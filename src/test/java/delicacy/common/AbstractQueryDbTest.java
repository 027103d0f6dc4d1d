/*
 * Tests AbstractQuery against a real database through a subclass with two positional parameters: a
 * key pattern and a status. Five rows with a unique key prefix are inserted once. The tests then
 * check that a null argument drops its condition, that paging and totals work, and that wrong
 * argument counts, long values and page-count caching behave correctly.
 */
package delicacy.common;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Paths;
import java.sql.SQLException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import delicacy.connection.ThreadConnection;
import delicacy.system.bean.BaseFileTransferProgress;

// A stored query as a library user writes it: a subclass of AbstractQuery with two conditions
class AbstractQueryDbTest {
	/**
	 * The nanoTime suffix gives each run its own key prefix, so rows left from earlier runs do not
	 * match LIKE P%.
	 */
	static final String P = "t7q" + System.nanoTime();

	static class TransfersQuery extends AbstractQuery<BaseFileTransferProgress, GenericCondition> {
		TransfersQuery() throws SQLException {
			setParameterNumber(2);
			setConnection(ThreadConnection.getConnection());
		}

		@Override
		public String getSQLText() {
			return "select file_transfer_key, status from file_transfer_progress where file_transfer_key like ? and status = ? order by file_transfer_key";
		}

		@Override
		public BaseCollection<BaseFileTransferProgress> executeQuery(KeyValuePair[] replacements, GenericCondition c) throws SQLException {
			// The condition is ignored. The call always passes the prefix pattern and a null
			// status, so only the key filter applies.
			return executeQuery(replacements, P + "%", null);
		}

		@Override
		public BaseFileTransferProgress generateBase(Object[] data) {
			BaseFileTransferProgress b = new BaseFileTransferProgress();
			b.setFileTransferKey((String) data[0]);
			b.setStatus(GenericBase.__getInt(data[1]));
			return b;
		}

		@Override
		public String getFieldList() {
			return "file_transfer_key,status";
		}
	}

	@BeforeAll
	static void rows() throws Exception {
		// The system schema is read from the classpath and passed to checkSystemTables before any
		// row is inserted.
		DatabaseSchema.checkSystemTables(Table.generateTable(Paths.get(AbstractQueryDbTest.class.getResource("/delicacy/system/system-schema.xml").toURI()).toString()));
		for (int i = 0; i < 5; i++) {
			// Keys end in 0 to 4, with statuses 0,1,0,1,0. So status 1 matches rows 1 and 3, and
			// status 0 matches rows 0, 2 and 4.
			CommonUtils.executeUpdate("insert into file_transfer_progress (file_transfer_key, status) values (?, ?)", P + i, i % 2);
		}
	}

	static String row(int i) {
		return "{\"fileTransferKey\":\"" + P + i + "\",\"status\":" + (i % 2) + "}";
	}

	@Test
	void nullArgumentDropsItsCondition() throws Exception {
		// With the status null, only the key filter remains, so all 5 rows match.
		BaseCollection<BaseFileTransferProgress> all = new TransfersQuery().executeQuery(null, (GenericCondition) null);
		assertEquals(5, all.getRecordNumber());
		BaseCollection<BaseFileTransferProgress> ones = new TransfersQuery().executeQuery(null, P + "%", 1);
		// With no page set, every match is returned: totalPages stays 0 and pageLines shows 20.
		assertEquals("{\"ResultSet\":{\"status\":0,\"errors\":\"success\",\"success\":true,\"totalPages\":0,\"totalResultsAvailable\":2,\"currentPage\":0,"
				+ "\"recordNumber\":2,\"pageLines\":20,\"metadata\":{},\"Result\":[" + row(1) + "," + row(3) + "]}}", ones.toJSON());
	}

	@Test
	void pagesAndCounts() throws Exception {
		TransfersQuery q = new TransfersQuery();
		// Page 2 at 2 lines, ordered by key, holds rows 2 and 3. Five rows give 3 pages.
		q.setCurrentPage(2);
		q.setPageLines(2);
		BaseCollection<BaseFileTransferProgress> page = q.executeQuery(null, P + "%", null);
		assertEquals("{\"ResultSet\":{\"status\":0,\"errors\":\"success\",\"success\":true,\"totalPages\":3,\"totalResultsAvailable\":5,\"currentPage\":2,"
				+ "\"recordNumber\":2,\"pageLines\":2,\"metadata\":{},\"Result\":[" + row(2) + "," + row(3) + "]}}", page.toJSON());
		// Only one argument is passed while two are declared, so the query must fail.
		assertThrows(SQLException.class, () -> new TransfersQuery().executeQuery(null, P + "%"));
	}

	@Test
	void longArgumentOutsideTheIntRangeIsBoundWhole() throws Exception {
		// 2^32 + 1 cut to an int is 1
		assertEquals(0, new TransfersQuery().executeQuery(null, P + "%", 4294967297L).getRecordNumber());
	}

	@Test
	void pageCountsOfArgumentsWithTheSameHashSum() throws Exception {
		// hash(P + "$") + 1 == hash(P + "%") + 0: a sum of the argument hashes gives both one cache entry
		int[] totals = new int[2];
		for (int i = 0; i < 2; i++) {
			TransfersQuery q = new TransfersQuery();
			q.setCurrentPage(1);
			totals[i] = q.executeQuery(null, P + (i == 0 ? "%" : "$"), i).getTotalLines();
		}
		// P% with status 0 matches rows 0, 2 and 4. P$ matches nothing. Each total must be counted
		// for its own arguments.
		assertArrayEquals(new int[] { 3, 0 }, totals);
	}
}
