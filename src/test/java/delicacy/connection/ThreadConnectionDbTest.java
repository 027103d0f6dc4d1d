/*
 * Verifies ThreadConnection's per-thread connections: the default connection from the properties
 * file, replacement and closing of idle or failed connections, reloading of properties, named
 * connections bound to a thread, and transaction commit and rollback. current_database() shows
 * which database each connection reaches. The system tables are checked once before any test runs.
 */
package delicacy.connection;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import delicacy.common.CommonUtils;
import delicacy.common.DatabaseSchema;
import delicacy.common.Table;
import delicacy.system.dao.FileTransferProgress;

// Connections from connection.properties, named connections and transactions on the PostgreSQL of scripts/with-postgres.sh
class ThreadConnectionDbTest {
	/**
	 * nanoTime makes the key unique for each run, so rows left by earlier runs never match. The
	 * "r" and "c" suffixes separate the rollback row from the commit row.
	 */
	static final String KEY = "t7c" + System.nanoTime();

	@BeforeAll
	static void systemTables() throws Exception {
		// The schema resource is turned into a file path. Paths.get(URI) needs a file: URI, so the
		// resource must sit on disk rather than inside a jar.
		DatabaseSchema.checkSystemTables(Table.generateTable(Paths.get(ThreadConnectionDbTest.class.getResource("/delicacy/system/system-schema.xml").toURI()).toString()));
	}

	static String database(Connection c) throws Exception {
		// The query returns a single row; next() moves onto it before column 1 is read.
		try (ResultSet rs = c.createStatement().executeQuery("select current_database()")) {
			rs.next();
			return rs.getString(1);
		}
	}

	@Test
	void threadConnectionFromProperties() throws Exception {
		DelicacyConnection dc = ThreadConnection.getConnection();
		// Database type 0 and schema "delicacy" come from connection.properties. A second call on
		// the same thread returns the same object.
		assertEquals(0, dc.getDatabaseType());
		assertEquals("delicacy", dc.getSchemaName());
		assertSame(dc, ThreadConnection.getConnection());
		assertEquals("delicacy", database(dc.getConnection()));
	}

	@Test
	void replacedConnectionIsClosed() throws Exception {
		// one idle for over two hours, then one whose test query fails in an aborted transaction
		Connection idle = ThreadConnection.getConnection().getConnection();
		// Setting the checkout time 7,200,001 ms back, one millisecond past two hours, makes the
		// next getConnection replace the connection and close the old one.
		ThreadConnection.getConnection().setCheckoutTime(System.currentTimeMillis() - 7200001);
		Connection fresh = ThreadConnection.getConnection().getConnection();
		assertTrue(idle.isClosed());
		// Inside a transaction, the failing query leaves PostgreSQL refusing every further
		// statement until rollback. The connection's test query therefore fails, and getConnection
		// hands out a new connection and closes this one.
		ThreadConnection.beginTransaction();
		assertThrows(SQLException.class, () -> fresh.createStatement().executeQuery("select no_such_column"));
		assertNotSame(fresh, ThreadConnection.getConnection().getConnection());
		assertTrue(fresh.isClosed());
	}

	@Test
	void reloadedPropertiesChangeANamedConnection() throws Exception {
		Path original = Paths.get(ThreadConnectionDbTest.class.getResource("/connection.properties").toURI());
		Path file = Files.createTempFile("t7conn", ".properties");
		// The named connection "t7reload" is added with its driver, user and empty password. The
		// url is appended separately, so the two loads differ only in the database name.
		String base = Files.readString(original) + "\nconnection.t7reload=org.postgresql.Driver\nconnection.t7reload.uid=postgres\nconnection.t7reload.pwd=\n";
		try {
			Files.writeString(file, base + "connection.t7reload.url=jdbc:postgresql://127.0.0.1:54329/delicacy\n");
			ThreadConnection.loadProperties(file.toString());
			Files.writeString(file, base + "connection.t7reload.url=jdbc:postgresql://127.0.0.1:54329/postgres\n");
			ThreadConnection.loadProperties(file.toString());
			// Reaching "postgres" shows that the second load replaced the first url.
			try (Connection c = ThreadConnection.createNewConnection("t7reload").getConnection()) {
				assertEquals("postgres", database(c));
			}
		} finally {
			// The original properties are restored so later tests use the default connection
			// again.
			ThreadConnection.loadProperties(original.toString());
			Files.delete(file);
		}
	}

	@Test
	void namedConnectionStaysOnItsDatabase() throws Exception {
		ThreadConnection.addConnection("t7other", "org.postgresql.Driver", "jdbc:postgresql://127.0.0.1:54329/postgres", "postgres", "");
		assertEquals("postgres", database(ThreadConnection.getConnection("t7other")));
		String thread = Thread.currentThread().getName();
		// The thread-name entry makes getConnection, and CommonUtils calls that go through it, use
		// "t7other" on this thread.
		ThreadConnection.THREADDEFAULTCONNECTIONNAMES.put(thread, "t7other");
		try {
			assertEquals("postgres", CommonUtils.executeScalar("select current_database()"));
			// a closed connection is rebuilt on the thread's named connection, not on the default one
			ThreadConnection.getConnection().getConnection().close();
			assertEquals("postgres", database(ThreadConnection.getConnection().getConnection()));
		} finally {
			// Removing the entry in finally restores the default database, as the check below
			// confirms.
			ThreadConnection.THREADDEFAULTCONNECTIONNAMES.remove(thread);
		}
		assertEquals("delicacy", CommonUtils.executeScalar("select current_database()"));
	}

	@Test
	void rollbackDropsTheInsertAndCommitKeepsIt() throws Exception {
		ThreadConnection.beginTransaction();
		FileTransferProgress dao = new FileTransferProgress();
		dao.setFileTransferKey(KEY + "r");
		dao.save();
		// Before rollback, the same connection can see the uncommitted row.
		assertEquals(1, CommonUtils.count("select 1 from file_transfer_progress where file_transfer_key = ?", KEY + "r"));
		ThreadConnection.rollback();
		assertEquals(0, CommonUtils.count("select 1 from file_transfer_progress where file_transfer_key = ?", KEY + "r"));

		ThreadConnection.beginTransaction();
		dao = new FileTransferProgress();
		dao.setFileTransferKey(KEY + "c");
		dao.save();
		ThreadConnection.commit();
		// After commit, auto-commit is back on, so the following rollback has nothing to undo and
		// the row survives.
		assertTrue(ThreadConnection.getConnection().getConnection().getAutoCommit());
		ThreadConnection.rollback();
		assertEquals(1, CommonUtils.count("select 1 from file_transfer_progress where file_transfer_key = ?", KEY + "c"));
		// Removes the committed row so repeated runs leave no data behind.
		CommonUtils.executeUpdate("delete from file_transfer_progress where file_transfer_key = ?", KEY + "c");
	}
}
