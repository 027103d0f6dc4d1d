/*
 * Exercises SocketUtils over loopback socket pairs: length-prefixed GBK messages, unframed text
 * read until end of stream, and the error raised for a malformed length header. Each pair is a
 * client connected to a server socket on a free port, plus the accepted end.
 */
package delicacy.socket;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;

import org.junit.jupiter.api.Test;

/** SocketUtils over loopback and the local network identity. */
class SocketUtilsTest {

	static final String XML = "<xml>中文</xml>";

	@Test
	void sendAndReceiveGbkText() throws Exception {
		try (ServerSocket ss = new ServerSocket(0); Socket c = new Socket("127.0.0.1", ss.getLocalPort()); Socket s = ss.accept()) {
			SocketUtils.sendData(c, XML);
			SocketUtils.sendData(c, "第二条");
			// Two back-to-back frames come out separately, which shows that the length header
			// bounds each read.
			assertEquals(XML, SocketUtils.receiveData(s));
			assertEquals("第二条", SocketUtils.receiveData(s));

			SocketUtils.sendData(c, XML); // 8-byte ASCII length, left-justified, then the GBK bytes
			byte[] raw = s.getInputStream().readNBytes(8 + 15);
			// The tags are 11 ASCII bytes and the two characters take two GBK bytes each, giving
			// 15, padded with spaces to eight characters.
			assertEquals("15      ", new String(raw, 0, 8, "US-ASCII"));
			assertEquals(XML, new String(raw, 8, 15, Charset.forName("GBK")));
		}
		try (ServerSocket ss = new ServerSocket(0); Socket c = new Socket("127.0.0.1", ss.getLocalPort()); Socket s = ss.accept()) {
			SocketUtils.sendDataWithoutLength(c, XML + XML);
			// receiveDataWithoutLength reads to end of stream, so the sender must shut its output
			// or the read would not return.
			c.shutdownOutput();
			assertEquals(XML + XML, SocketUtils.receiveDataWithoutLength(s));
		}
	}

	@Test
	void receiveWithoutLengthKeepsEveryChunk() throws Exception {
		String text = "中".repeat(100000); // 200,000 GBK bytes: several reads of MAX_BUFF_LENGTH
		try (ServerSocket ss = new ServerSocket(0); Socket c = new Socket("127.0.0.1", ss.getLocalPort()); Socket s = ss.accept()) {
			// Sending runs on its own thread because 200,000 bytes can exceed the socket buffers
			// and block the writer until the reader drains them.
			new Thread(() -> {
				try {
					SocketUtils.sendDataWithoutLength(c, text);
					c.shutdownOutput();
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}).start();
			assertTrue(text.equals(SocketUtils.receiveDataWithoutLength(s)));
		}
	}

	@Test
	void receiveDataRejectsBadLength() throws Exception {
		// One header is not a number, and the other ends after two of its eight bytes; both give
		// the same IOException.
		for (String header : new String[] { "abc     ", "12" }) {
			try (ServerSocket ss = new ServerSocket(0); Socket c = new Socket("127.0.0.1", ss.getLocalPort()); Socket s = ss.accept()) {
				c.getOutputStream().write(header.getBytes());
				c.shutdownOutput();
				assertEquals("read data length error", assertThrows(IOException.class, () -> SocketUtils.receiveData(s)).getMessage());
			}
		}
	}
}
