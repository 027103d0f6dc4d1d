/*
 * Runs once to register this installation with a remote registry over a socket, reporting progress
 * through the static REGISTER_STATUS. It sends an action string with a JSON body describing this
 * machine, taken from SocketUtils, and then reads binary data back. If data arrives, it is written
 * to a temp file as a schema, the local database connection is added and selected, tables are
 * parsed from the file, and the system tables are checked against them.
 */
package delicacy.socket;

import delicacy.common.CommonUtils;
import delicacy.common.DatabaseSchema;
import delicacy.common.JsonParser;
import delicacy.common.PackageWithBinaryData;
import delicacy.common.Table;
import delicacy.connection.ThreadConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegisterWorker implements Runnable {

	/**
	 * 0 before any run, 1 while running, 2 on success, -1 after any exception.
	 */
	public static int REGISTER_STATUS = 0;

	private String sourceApp = "";

	public RegisterWorker(String sp) {
		sourceApp = sp;
	}

	public String getSourceApp() {
		return sourceApp;
	}

	public void setSourceApp(String sourceApp) {
		this.sourceApp = sourceApp;
	}

	@Override
	public void run() {
		try {
			REGISTER_STATUS = 1;

			Socket client = new Socket();
			client.connect(new InetSocketAddress("www.registry-server.example", 7137), 1000);

			StringBuilder sb = new StringBuilder();
			sb.append("action=BD_SoftwareRegistration");
			sb.append("&");
			sb.append("content=");

			Map<String, Object> entities = new HashMap<String, Object>();
			entities.put("softwareType", 4);
			entities.put("macAddress", SocketUtils.MACADDRESS);
			entities.put("ipAddress", SocketUtils.LOCALADDRESS);
			entities.put("ipAddress", SocketUtils.LOCALADDRESS);
			entities.put("MachineName", SocketUtils.LOCALMACHINE);
			entities.put("remark", sourceApp);
			entities.put("productId", 2);
			entities.put("comeFrom", 1);
			entities.put("version", "2024.2");

			sb.append(JsonParser.pack(entities));

			CommonUtils.sendToPeer(client, sb.toString());

			PackageWithBinaryData res = CommonUtils.readBinaryFromPeer(client);
			client.close();

			if (res.getData() != null) {
				File schemaFile = File.createTempFile("schema", "xml");
				FileOutputStream fos = new FileOutputStream(schemaFile);
				fos.write(res.getData());
				fos.close();

				CommonUtils.addLocalDbConnection();
				// The local connection must be current on this thread before the tables are parsed
				// and the system tables checked below.
				ThreadConnection.setCurrentConnection("localdb");

				List<Table> tables = Table.generateTable(schemaFile.getAbsolutePath());
				schemaFile.delete();

				//需要检查系统表
				DatabaseSchema.checkSystemTables(tables);
			}

			REGISTER_STATUS = 2;

		} catch (Exception ee) {
			ee.printStackTrace();
			REGISTER_STATUS = -1;
		}
	}
}
