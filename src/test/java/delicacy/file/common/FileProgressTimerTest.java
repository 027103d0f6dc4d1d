/*
 * Starts a FileProgressTimer servlet through init, sends two uploads to a local PeerServer and
 * polls file_transfer_progress until the row for the file upload reports every byte transferred.
 * System tables are created from the schema file before the servlet starts. Whether or not the
 * assertions pass, the servlet is destroyed and the rows for both keys are deleted.
 */
package delicacy.file.common;

import static org.junit.jupiter.api.Assertions.*;

import delicacy.common.BaseFileInfo;
import delicacy.common.CommonUtils;
import delicacy.common.DatabaseSchema;
import delicacy.common.PackageWithBinaryData;
import delicacy.common.Table;
import delicacy.stubs.PeerServer;

import java.io.File;
import java.math.BigDecimal;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** With FileProgressTimer started as a container starts it, a transfer leaves its progress row. */
class FileProgressTimerTest {

	/**
	 * Builds a BS_Upload frame whose file info makes PeerServer copy the received temp file into
	 * its store and reply stored:<path>:<size>. Data is attached only when it is given; otherwise
	 * the bytes come from the file the info names.
	 */
	static String upload(int port, BaseFileInfo fi, byte[] data) throws Exception {
		PackageWithBinaryData p = new PackageWithBinaryData();
		p.setContent("action=BS_Upload&content=");
		p.setFileInfo(fi);
		if (data != null) {
			p.setData(data);
		}
		try (Socket s = new Socket("127.0.0.1", port)) {
			CommonUtils.sendBinaryToPeer(s, p);
			return CommonUtils.readFromPeer(s);
		}
	}

	static Map<String, Object> waitForRow(String key, long size) throws Exception {
		Map<String, Object> row = null;
		// Makes up to 100 reads 100 ms apart, about ten seconds. A row that never reaches the size
		// is still returned, or null if none appeared, so the assertions report what was actually
		// seen.
		for (int i = 0; i < 100; i++) {
			List<Map<String, Object>> rows = CommonUtils.executeQuery(
					"select file_size, transfered_size, transfer_percent, status, full_file_name from file_transfer_progress where file_transfer_key = ?", key);
			if (!rows.isEmpty()) {
				row = rows.get(0);
				// Result maps use camel-case keys for the snake-case columns; the Number cast
				// accepts whichever integer type the driver returns.
				if (Long.valueOf(size).equals(((Number) row.get("transferedSize")).longValue())) {
					return row;
				}
			}
			Thread.sleep(100);
		}
		return row;
	}

	@Test
	void transferLeavesCompletedProgressRow(@TempDir Path dir) throws Exception {
		DatabaseSchema.checkSystemTables(Table.generateTable(new File("src/main/resources/delicacy/system/system-schema.xml").getAbsolutePath()));
		FileProgressCommon.FILEPROGRESSEVENTS.clear(); // a fresh container: no events queued by earlier tests
		FileProgressTimer servlet = new FileProgressTimer();
		servlet.init(new ServletConfig() { // as a container does for loadOnStartup
			public String getServletName() { return "FileProgressTimer"; }
			public ServletContext getServletContext() { return null; }
			public String getInitParameter(String name) { return null; }
			public Enumeration<String> getInitParameterNames() { return Collections.emptyEnumeration(); }
		});
		// The nanoTime suffixes keep both keys apart from rows left by other runs, and the finally
		// block deletes exactly these two.
		String memoryKey = "memory-" + System.nanoTime(), fileKey = "file-" + System.nanoTime();
		try (PeerServer peer = new PeerServer(0, dir.resolve("store").toFile())) {
			// bytes sent from memory with a file info that names no size
			BaseFileInfo mem = new BaseFileInfo();
			mem.setFileName("memory.txt");
			mem.setTransferKey(memoryKey);
			// The two characters take three UTF-8 bytes each, and the ten ASCII bytes after them
			// bring the stored size to 16.
			assertTrue(upload(peer.getPort(), mem, "中文 in memory".getBytes("UTF-8")).endsWith("memory.txt:16"));
			Thread.sleep(400);

			byte[] content = new byte[200_000];
			new Random(5).nextBytes(content);
			Path f = dir.resolve("progress.bin");
			Files.write(f, content);
			BaseFileInfo fi = new BaseFileInfo();
			fi.setFileName(f.toString());
			fi.setTransferKey(fileKey);
			fi.setSrcUserId(8);
			// No data is attached, so a stored size of 200,000 shows that the whole named file was
			// sent.
			assertTrue(upload(peer.getPort(), fi, null).endsWith("progress.bin:200000"));

			Map<String, Object> row = waitForRow(fileKey, 200_000);
			assertNotNull(row);
			assertEquals(200_000L, ((Number) row.get("fileSize")).longValue());
			assertEquals(200_000L, ((Number) row.get("transferedSize")).longValue());
			// compareTo ignores BigDecimal scale, so both 100 and 100.00 pass.
			assertEquals(0, new BigDecimal("100").compareTo((BigDecimal) row.get("transferPercent")));
			assertEquals(1, ((Number) row.get("status")).intValue());
			assertEquals(f.toString(), row.get("fullFileName"));
		} finally {
			servlet.destroy();
			CommonUtils.executeUpdate("delete from file_transfer_progress where file_transfer_key in (?, ?)", memoryKey, fileKey);
		}
	}
}
