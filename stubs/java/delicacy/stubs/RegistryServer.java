/*
 * Stands in for the software registry server www.registry-server.example:7137 that RegisterWorker talks to.
 * That server is not part of this project. This one reads the request frame (CommonUtils.readBinaryFromPeer),
 * accepts only action=BD_SoftwareRegistration with a JSON content naming softwareType and productId, and answers
 * with the schema XML it serves as the binary part (by default the system schema
 * src/main/resources/delicacy/system/system-schema.xml from the classpath, or the file given as second argument),
 * or with a frame without binary part whose text is the error.
 * RegisterWorker resolves the fixed host name, so point it at 127.0.0.1 with -Djdk.net.hosts.file=stubs/hosts.
 * Start: mvn exec:java -Dexec.classpathScope=test -Dexec.mainClass=delicacy.stubs.RegistryServer -Dexec.args="7137 [schema.xml]"
 */
package delicacy.stubs;

import delicacy.common.CommonUtils;
import delicacy.common.JsonParser;
import delicacy.common.PackageWithBinaryData;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;

public class RegistryServer implements AutoCloseable {

	public static final String SCHEMA = "/delicacy/system/system-schema.xml";

	private final ServerSocket server;
	private final byte[] schema;
	/** the last registration request received, as parsed JSON */
	public volatile Map<String, Object> lastRequest;

	public RegistryServer(int port, byte[] schema) throws IOException {
		this.schema = schema;
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(this::acceptLoop, "registry-stub-" + port);
		t.setDaemon(true);
		t.start();
	}

	@SuppressWarnings("unchecked")
	private void acceptLoop() {
		while (!server.isClosed()) {
			try (Socket s = server.accept()) {
				String text = CommonUtils.readBinaryFromPeer(s).getContent();
				PackageWithBinaryData res = new PackageWithBinaryData();
				String prefix = "action=BD_SoftwareRegistration&content=";
				Map<String, Object> req = text.startsWith(prefix)
						? (Map<String, Object>) JsonParser.parse(text.substring(prefix.length())) : null;
				if (req == null || req.get("softwareType") == null || req.get("productId") == null) {
					res.setContent("error:not a registration request");
				} else {
					lastRequest = req;
					res.setData(schema);
					res.setContent("registered");
				}
				CommonUtils.sendBinaryToPeer(s, res);
			} catch (Exception ex) {
				if (!server.isClosed()) {
					ex.printStackTrace();
				}
			}
		}
	}

	@Override
	public void close() throws IOException {
		server.close();
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 7137;
		byte[] schema;
		try (InputStream in = args.length > 1 ? new FileInputStream(args[1]) : RegistryServer.class.getResourceAsStream(SCHEMA)) {
			schema = in.readAllBytes();
		}
		new RegistryServer(port, schema);
		System.out.println("registry stub listening on 127.0.0.1:" + port);
		Thread.currentThread().join();
	}
}
