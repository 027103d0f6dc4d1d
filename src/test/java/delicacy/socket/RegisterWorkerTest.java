/*
 * Runs RegisterWorker against a stub registry on port 7137 and checks both the request it sent and
 * the SQLite config database it created under user.home. Before each test, user.home is pointed at
 * a temporary folder, so the database is written there and read back from there. After each test,
 * user.home and the thread's current connection name are restored.
 */
package delicacy.socket;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import delicacy.common.CommonUtils;
import delicacy.connection.ThreadConnection;
import delicacy.stubs.RegistryServer;

import java.io.InputStream;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * RegisterWorker against the stub registry. Runs in the surefire execution "registry-test", whose JVM
 * resolves www.registry-server.example to 127.0.0.1 through stubs/hosts (jdk.net.hosts.file).
 */
class RegisterWorkerTest {

	@TempDir
	Path home;
	String savedHome;

	@BeforeEach
	void pointHome() {
		// Outside that execution the host name does not resolve to the stub, so the test is
		// skipped rather than failed.
		assumeTrue(System.getProperty("jdk.net.hosts.file") != null, "runs in the registry-test execution");
		savedHome = System.getProperty("user.home");
		System.setProperty("user.home", home.toString());
	}

	@AfterEach
	void restore() {
		if (savedHome != null) {
			System.setProperty("user.home", savedHome);
		}
		// Resets the current connection name, so later tests on this thread use the default one
		// whatever registration selected.
		ThreadConnection.setCurrentConnection(ThreadConnection.DEFAULT_NAME);
	}

	static int register() throws Exception {
		Thread t = new Thread(new RegisterWorker("t8 注册"));
		t.start();
		// The join gives up after 20 seconds and the result is read from the static
		// REGISTER_STATUS, so a hung worker yields whatever status it had set by then.
		t.join(20000);
		return RegisterWorker.REGISTER_STATUS;
	}

	@Test
	void registrationCreatesLocalConfigDatabase() throws Exception {
		byte[] schema;
		try (InputStream in = getClass().getResourceAsStream(RegistryServer.SCHEMA)) {
			schema = in.readAllBytes();
		}
		try (RegistryServer registry = new RegistryServer(7137, schema)) {
			assertEquals(2, register());
			assertEquals(4, registry.lastRequest.get("softwareType"));
			assertEquals("t8 注册", registry.lastRequest.get("remark"));
			assertEquals(SocketUtils.MACADDRESS, registry.lastRequest.get("macAddress"));
		}
		String db = CommonUtils.getLocalDbFileName();
		assertEquals(home.resolve(".codegen/config/config.db").toString(), db);
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + db)) {
			List<String> tables = new ArrayList<>();
			// Tables whose names start with sqlite belong to SQLite itself and are left out.
			try (ResultSet rs = c.createStatement().executeQuery("select name from sqlite_master where type = 'table' and name not like 'sqlite%' order by name")) {
				while (rs.next()) {
					tables.add(rs.getString(1));
				}
			}
			assertEquals(List.of("file_transfer_progress", "system_data_types"), tables);
			List<String> seeds = new ArrayList<>();
			// Each seed row is joined in SQL as class:type:remark and ordered by id, so a single
			// list comparison checks all six rows and their order.
			try (ResultSet rs = c.createStatement().executeQuery("select data_type_class || ':' || data_type || ':' || remark from system_data_types order by system_data_type_id")) {
				while (rs.next()) {
					seeds.add(rs.getString(1));
				}
			}
			assertEquals(List.of("0:0:员工编码", "1:0:机构编码", "2:0:部门编码", "3:0:角色编码", "4:0:岗位编码", "5:0:备用"), seeds);
		}
	}
}
