package delicacy.common;

import static org.junit.jupiter.api.Assertions.*;

import delicacy.file.common.DefaultFileTransferProgressHandler;
import delicacy.stubs.PeerServer;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CompletableFuture;
import java.util.zip.DataFormatException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The framed socket protocol against the stub peer, file transfer, compression. */
class SocketProtocolTest {

	static PeerServer peer;
	static Path store;

	@BeforeAll
	static void start() throws Exception {
		DatabaseSchema.checkSystemTables(Table.generateTable(new File("src/main/resources/delicacy/system/system-schema.xml").getAbsolutePath()));
		store = Files.createTempDirectory("peer-store");
		peer = new PeerServer(0, store.toFile());
	}

	@AfterAll
	static void stop() throws Exception {
		peer.close();
	}

	static byte[] randomBytes(int n, long seed) {
		byte[] b = new byte[n];
		new Random(seed).nextBytes(b);
		return b;
	}

	@Test
	void rpcCallsToPeer(@TempDir Path dir) throws Exception {
		String sql = "select a.id, b.name from t_user a, t_dept b where a.dept_id = b.id and b.code = 'x&y'";
		assertEquals(SQLProcessor.formatSQL(sql), CommonUtils.callFormatter("127.0.0.1", peer.getPort(), sql));

		@SuppressWarnings("unchecked")
		Map<String, Object> json = (Map<String, Object>) JsonParser.parse(CommonUtils.callJsonFormatter("127.0.0.1", peer.getPort(), "select a from b where c = 1"));
		assertEquals(SQLProcessor.formatSQL("select a from b where c = 1"), json.get("sql"));

		// a text over 8192 bytes each way (sent deflated)
		String big = "中文 text 0123456789 ".repeat(800);
		assertEquals("Echo:" + big, CommonUtils.callSocketOperation("127.0.0.1", peer.getPort(), "Echo", big).getContent());

		Path f = dir.resolve("down.bin");
		Files.write(f, randomBytes(1000, 1));
		assertArrayEquals(Files.readAllBytes(f), CommonUtils.callBinaryDownloadOperation("127.0.0.1", peer.getPort(), "Get", f.toString()).getData());
	}

	@Test
	void uploadFileIsStoredWhole(@TempDir Path dir) throws Exception {
		byte[] content = randomBytes(200_000, 2);
		Path f = dir.resolve("up.bin");
		Files.write(f, content);
		BaseFileInfo fi = new BaseFileInfo();
		fi.setFileName(f.toString());
		PackageWithBinaryData p = new PackageWithBinaryData();
		p.setContent("action=BS_Upload&content=");
		p.setFileInfo(fi);
		try (Socket s = new Socket("127.0.0.1", peer.getPort())) {
			CommonUtils.sendBinaryToPeer(s, p);
			String stored = store.resolve("up.bin").toString();
			assertEquals("stored:" + stored + ":200000", CommonUtils.readFromPeer(s));
			assertArrayEquals(content, Files.readAllBytes(Path.of(stored)));
		}
		assertEquals(200_000L, fi.getFileSize());
	}

	/** sends on one end of a loopback connection and reads the frame on the other */
	static PackageWithBinaryData transfer(PackageWithBinaryData p) throws Exception {
		try (ServerSocket ss = new ServerSocket(0)) {
			CompletableFuture<Void> sent = CompletableFuture.runAsync(() -> {
				try (Socket c = new Socket("127.0.0.1", ss.getLocalPort())) {
					CommonUtils.sendBinaryToPeer(c, p);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			try (Socket s = ss.accept()) {
				PackageWithBinaryData r = CommonUtils.readBinaryFromPeer(s);
				sent.get();
				return r;
			}
		}
	}

	static byte[] rawFrame(PackageWithBinaryData p) throws Exception {
		try (ServerSocket ss = new ServerSocket(0)) {
			CompletableFuture.runAsync(() -> {
				try (Socket c = new Socket("127.0.0.1", ss.getLocalPort())) {
					CommonUtils.sendBinaryToPeer(c, p);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			try (Socket s = ss.accept(); InputStream in = s.getInputStream()) {
				return in.readAllBytes();
			}
		}
	}

	@Test
	void frameHeaderAndCompression() throws Exception {
		PackageWithBinaryData p = new PackageWithBinaryData();
		p.setContent("hello");
		p.setData(new byte[] { 1, 2, 3 });
		assertEquals("000000050000000000000000000003hello\u0001\u0002\u0003", new String(rawFrame(p), StandardCharsets.ISO_8859_1));

		String big = "x".repeat(8193);
		p = new PackageWithBinaryData();
		p.setContent(big);
		byte[] frame = rawFrame(p);
		byte[] deflated = CommonUtils.compress(big.getBytes(StandardCharsets.UTF_8));
		assertEquals(String.format("1%07d%07d%015d", deflated.length, 0, 0), new String(frame, 0, 30, StandardCharsets.US_ASCII));
		assertEquals(30 + deflated.length, frame.length);
		p.setContent("x".repeat(8192));
		assertEquals('0', rawFrame(p)[0]);

		try (ServerSocket ss = new ServerSocket(0); Socket c = new Socket("127.0.0.1", ss.getLocalPort()); Socket s = ss.accept()) {
			c.getOutputStream().write("00000005000000000000000000000Xhello".getBytes());
			assertEquals("Data format error", assertThrows(Exception.class, () -> CommonUtils.readBinaryFromPeer(s)).getMessage());
		}
		// a binary length past what arrives is read as the bytes come
		try (ServerSocket ss = new ServerSocket(0); Socket c = new Socket("127.0.0.1", ss.getLocalPort()); Socket s = ss.accept()) {
			c.getOutputStream().write("000000050000000999999999999999hello\u0001\u0002\u0003".getBytes(StandardCharsets.ISO_8859_1));
			c.shutdownOutput();
			PackageWithBinaryData r = CommonUtils.readBinaryFromPeer(s);
			assertEquals("hello", r.getContent());
			assertArrayEquals(new byte[] { 1, 2, 3 }, Arrays.copyOf(r.getData(), 3));
		}
	}

	@Test
	void resumedTransferContinuesTheTempFile(@TempDir Path dir) throws Exception {
		byte[] content = randomBytes(200_000, 3);
		Path f = dir.resolve("resume.bin");
		Files.write(f, content);
		String key = "resume-" + System.nanoTime();

		// first transfer stops after 120000 bytes; the receiver's progress is saved for the key
		BaseFileInfo first = new BaseFileInfo();
		first.setFileName(f.toString());
		first.setTransferKey(key);
		first.setFileSize(120_000L);
		PackageWithBinaryData p = new PackageWithBinaryData();
		p.setFileInfo(first);
		PackageWithBinaryData r1 = transfer(p);
		assertEquals(120_000, r1.getData().length);
		String temp = r1.getFileInfo().getTempFileName();
		new DefaultFileTransferProgressHandler().onProgressChanged(r1.getFileInfo());

		// the resumed transfer sends the rest into the same temp file
		BaseFileInfo rest = new BaseFileInfo();
		rest.setFileName(f.toString());
		rest.setTransferKey(key);
		rest.setContinuePosition(120_000L);
		p = new PackageWithBinaryData();
		p.setFileInfo(rest);
		PackageWithBinaryData r2 = transfer(p);
		try {
			assertEquals(200_000L, rest.getFileSize());
			assertTrue(r2.getFileInfo().getIsContinueTransfer());
			assertEquals(temp, r2.getFileInfo().getTempFileName());
			assertArrayEquals(java.util.Arrays.copyOfRange(content, 120_000, 200_000), r2.getData());
			assertArrayEquals(content, Files.readAllBytes(Path.of(temp)));
		} finally {
			CommonUtils.executeUpdate("delete from file_transfer_progress where file_transfer_key = ?", key);
		}
	}

	@Test
	void compressionRoundTrips(@TempDir Path dir) throws Exception {
		for (byte[] data : new byte[][] { new byte[0], "中文abc".repeat(5000).getBytes(StandardCharsets.UTF_8), randomBytes(70_000, 4) }) {
			byte[] z = CommonUtils.compress(data);
			assertEquals(0x78, z[0] & 0xff); // zlib wrapper
			assertArrayEquals(data, CommonUtils.decompress(z));

			Path src = dir.resolve("src.bin"), gz = dir.resolve("src.bin.gz"), back = dir.resolve("back.bin");
			Files.write(src, data);
			CommonUtils.compressGzipFile(src.toString(), gz.toString());
			byte[] g = Files.readAllBytes(gz);
			assertEquals(0x1f, g[0] & 0xff);
			assertEquals(0x8b, g[1] & 0xff);
			CommonUtils.decompressGzipFile(gz.toString(), back.toString());
			assertArrayEquals(data, Files.readAllBytes(back));
		}
		byte[] cut = Arrays.copyOf(CommonUtils.compress(randomBytes(70_000, 4)), 1000); // deflate data cut short
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> assertThrows(DataFormatException.class, () -> CommonUtils.decompress(cut)));
	}
}
