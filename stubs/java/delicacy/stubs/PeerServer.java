/*
 * Stands in for the peer server that delicacy's socket client talks to (CommonUtils.callSocketOperation,
 * callBinaryDownloadOperation, callFormatter, callJsonFormatter and file uploads through sendBinaryToPeer).
 * That server is not part of this project. This one speaks the same framed protocol (CommonUtils.readBinaryFromPeer
 * and sendBinaryToPeer), one request and one reply per connection:
 *   action=SP_Formatter&content=<URL-encoded SQL>      -> the SQL formatted by SQLProcessor.formatSQL
 *   action=SP_JsonFormatter&content=<URL-encoded SQL>  -> {"sql":<formatted SQL>,"tokens":[<SQL tokens>]}
 *   action=BS_<op>&content=<text>                       -> "<op>:" followed by the content
 *   action=BD_<op>&content=<path of a file>             -> the file, with its BaseFileInfo (isTransferFile)
 *   any frame with a file info (an upload)              -> the received temp file is copied into the store
 *                                                          folder; reply "stored:<path>:<size>"
 * Start: mvn exec:java -Dexec.classpathScope=test -Dexec.mainClass=delicacy.stubs.PeerServer -Dexec.args="7138 [store folder]"
 */
package delicacy.stubs;

import delicacy.common.BaseFileInfo;
import delicacy.common.CommonUtils;
import delicacy.common.JsonParser;
import delicacy.common.PackageWithBinaryData;
import delicacy.common.SQLProcessor;
import delicacy.common.Token;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PeerServer implements AutoCloseable {

	private final ServerSocket server;
	private final File store;

	public PeerServer(int port, File store) throws IOException {
		this.store = store;
		store.mkdirs();
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(this::acceptLoop, "peer-stub-" + getPort());
		t.setDaemon(true);
		t.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	private void acceptLoop() {
		while (!server.isClosed()) {
			try (Socket s = server.accept()) {
				PackageWithBinaryData req = CommonUtils.readBinaryFromPeer(s);
				PackageWithBinaryData res;
				try {
					res = answer(req);
				} catch (Exception ex) {
					res = new PackageWithBinaryData();
					res.setContent("error:" + ex);
				}
				CommonUtils.sendBinaryToPeer(s, res);
			} catch (Exception ex) {
				if (!server.isClosed()) {
					ex.printStackTrace();
				}
			}
		}
	}

	PackageWithBinaryData answer(PackageWithBinaryData req) throws Exception {
		PackageWithBinaryData res = new PackageWithBinaryData();
		if (req.getFileInfo() != null) {
			BaseFileInfo fi = req.getFileInfo();
			File target = new File(store, new File(fi.getFileName()).getName());
			Files.copy(new File(fi.getTempFileName()).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			res.setContent("stored:" + target.getAbsolutePath() + ":" + target.length());
			return res;
		}
		String text = req.getContent();
		int amp = text.indexOf('&');
		String action = text.substring("action=".length(), amp);
		String content = text.substring(amp + 1 + "content=".length());
		if (action.equals("SP_Formatter")) {
			res.setContent(SQLProcessor.formatSQL(URLDecoder.decode(content, "UTF-8")));
		} else if (action.equals("SP_JsonFormatter")) {
			String sql = URLDecoder.decode(content, "UTF-8");
			List<Object> tokens = new ArrayList<>();
			for (Token t : SQLProcessor.findAllTokens(sql)) {
				tokens.add(t.getToken());
			}
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("sql", SQLProcessor.formatSQL(sql));
			m.put("tokens", tokens);
			res.setContent(JsonParser.pack(m));
		} else if (action.startsWith("BS_")) {
			res.setContent(action.substring(3) + ":" + content);
		} else if (action.startsWith("BD_")) {
			File f = new File(content);
			if (!f.isFile()) {
				throw new IOException("no such file: " + content);
			}
			BaseFileInfo fi = new BaseFileInfo();
			fi.setFileName(f.getAbsolutePath());
			fi.setIsUpload(false);
			res.setContent("file:" + f.getName());
			res.setFileInfo(fi);
		} else {
			throw new IOException("unknown action " + action);
		}
		return res;
	}

	@Override
	public void close() throws IOException {
		server.close();
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 7138;
		File store = new File(args.length > 1 ? args[1] : System.getProperty("java.io.tmpdir") + "/delicacy-peer-store");
		PeerServer p = new PeerServer(port, store);
		System.out.println("peer stub listening on 127.0.0.1:" + p.getPort() + ", storing uploads in " + store);
		Thread.currentThread().join();
	}
}
