/*
 * Network helpers that find this machine's MAC address, IPv4 address and host name once at class
 * load and keep them in static fields. They also send and receive string messages over sockets in
 * GBK. Interface discovery is cached in ACTIVE_INTERFACES, which both getLocalMac and
 * getLocalHostAddress read. sendData puts an 8-byte decimal length before the payload for
 * receiveData to parse, while the WithoutLength pair writes raw bytes and reads until the peer
 * closes.
 */
package delicacy.socket;

import delicacy.common.GenericBase;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SocketUtils {

	public static final int MAX_BUFF_LENGTH = 65536;
	// 系统日志输出对象
	private static final Logger LOGGER = LogManager.getLogger(SocketUtils.class);
	/**
	 * Filled by init, which skips its work once this is non-empty.
	 */
	public static String MACADDRESS = "";
	public static String LOCALADDRESS = "";
	public static String LOCALMACHINE = "";
	/**
	 * Cache for getAvaiableInterfaces; only a non-empty list counts as cached, so an empty result
	 * is searched for again on each call.
	 */
	public static List<NetworkInterface> ACTIVE_INTERFACES = new ArrayList<>();

	static {
		init();
	}

	public static void main(String[] args) throws SocketException {
		try {
			System.out.println(getLocalMac());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void init() {
		try {
			if (!MACADDRESS.isEmpty()) {
				return;
			}

			long time0 = System.currentTimeMillis();
			SocketUtils.MACADDRESS = getLocalMac();
			SocketUtils.LOCALADDRESS = getLocalHostAddress();

			SocketUtils.LOCALMACHINE = "";

			// A failed host-name lookup is caught on its own, leaving LOCALMACHINE empty while the
			// addresses stay set.
			try {
				SocketUtils.LOCALMACHINE = getLocalHostName();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			long time1 = System.currentTimeMillis();
			LOGGER.debug(String.format("get mac address time used : [%1$d]", time1 - time0));
		} catch (Exception ee) {
			ee.printStackTrace();
		}
	}

	public static boolean isSocketPortOpen(int port) {
		try {
			Socket client = new Socket();
			String address = "127.0.0.1";

			System.out.printf("connect to [%3$s] %1$s:%2$d\n", address, port, Thread.currentThread().getName());

			client.connect(new InetSocketAddress(address, port), 3000);
			client.close();
			return true;
		} catch (IOException ex) {
			return false;
		}
	}

	public static boolean registerSoftware() {

		return true;
	}

	/**
	 * Returns the first address without a colon, so the first IPv4-style one, from the cached
	 * interfaces in order, or null when there is none.
	 */
	public static String getLocalHostAddress() throws UnknownHostException, SocketException {
		List<NetworkInterface> networkInterfaces = getAvaiableInterfaces();
		for (NetworkInterface network : networkInterfaces) {
			Enumeration<InetAddress> ias = network.getInetAddresses();
			while (ias.hasMoreElements()) {
				InetAddress ia = ias.nextElement();
				String hostAddress = ia.getHostAddress();

				if (hostAddress.contains(":")) {
					continue;
				}

				return hostAddress;
			}
		}

		return null;
	}

	/**
	 * Strings that do not start with http pass through unchanged; URLs are cut down to their host,
	 * dropping scheme, port and path. A malformed URL throws.
	 */
	public static String formatServerAddress(String src) throws Exception {
		if (src == null) {
			return null;
		}

		if (!src.startsWith("http")) {
			return src;
		}

		URL ub = new URL(src);

		return ub.getHost();
	}

	public static String getLocalHostName() throws UnknownHostException {
		InetAddress ipAddr = InetAddress.getLocalHost();
		return ipAddr.getHostName();
	}

	/**
	 * With no socket, falls back to the local address. For an InetSocketAddress it returns the
	 * host string without a reverse lookup; otherwise it takes the text from the second character
	 * up to the first colon.
	 */
	public static String getRemoteAddress(Socket s) throws UnknownHostException, SocketException {
		if (s == null) {
			return getLocalHostAddress();
		}

		SocketAddress peerAddress = s.getRemoteSocketAddress();
		if (peerAddress instanceof InetSocketAddress) {
			InetSocketAddress isa = (InetSocketAddress) peerAddress;
			return isa.getHostString();
		} else {
			String ss = peerAddress.toString();
			int idx = ss.indexOf(':');

			return idx == -1 ? ss : ss.substring(1, idx);
		}
	}

	/**
	 * Keeps interfaces that are up and not loopback, point-to-point or virtual, not named docker
	 * or shown as Virtual, and that have a 6-byte hardware address and at least one IPv4 address.
	 */
	public static List<NetworkInterface> getAvaiableInterfaces() throws SocketException, UnknownHostException {
		if (ACTIVE_INTERFACES.size() > 0) {//已经初始化过
			return ACTIVE_INTERFACES;
		}

		List<NetworkInterface> res = new ArrayList<>();
		Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
		while (networkInterfaces.hasMoreElements()) {
			NetworkInterface network = networkInterfaces.nextElement();

			if (network.isLoopback() || network.isPointToPoint() || !network.isUp() || network.isVirtual()) {
				continue;
			}

			Enumeration<InetAddress> addresses = network.getInetAddresses();
			if (!addresses.hasMoreElements()) {
				continue;
			}

			//跳过docker和虚拟网卡
			if (network.getName().startsWith("docker")
					|| network.getDisplayName().contains("Virtual")) {
				continue;
			}

			boolean hasInet4Address = false;

			byte[] hwa = network.getHardwareAddress();

			String mac = convertToMacAddress(hwa);
			// convertToMacAddress returns empty for a null or non-6-byte address, so this drops
			// such interfaces.
			if (mac.isEmpty()) {
				continue;
			}

			while (addresses.hasMoreElements()) {
				InetAddress ia = addresses.nextElement();
				if (ia instanceof Inet4Address) {
					hasInet4Address = true;
					break;
				}

			}

			if (hasInet4Address) {//至少有一个ipv4地址
				res.add(network);
			}
		}

		ACTIVE_INTERFACES = res;
		return res;
	}

	/**
	 * Formats exactly 6 bytes as 12 uppercase hex digits with no separators; %02X prints a byte
	 * unsigned, so -1 becomes FF. Null or any other length gives an empty string.
	 */
	public static String convertToMacAddress(byte[] bmac) {
		StringBuilder sb = new StringBuilder();

		if (bmac != null && bmac.length == 6) {
			for (int i = 0; i < bmac.length; i++) {
				String s = String.format("%02X", bmac[i]);
				sb.append(s);
			}

			return sb.toString();
		}

		return sb.toString();
	}

	/**
	 * Returns the MAC of the first cached interface with a 6-byte address, or null.
	 */
	public static String getLocalMac() throws SocketException, UnknownHostException {
		List<NetworkInterface> networkInterfaces = getAvaiableInterfaces();
		for (NetworkInterface network : networkInterfaces) {
			byte[] mac = network.getHardwareAddress();

			if (mac != null && mac.length == 6) {
				return convertToMacAddress(mac);
			}
		}

		return null;
	}

	/**
	 * Sends the GBK bytes with no length prefix, so the receiver must read until the stream ends.
	 */
	public static void sendDataWithoutLength(Socket s, String xml) throws UnsupportedEncodingException, IOException {
		byte[] sendBytes = xml.getBytes("GBK");
		OutputStream os = s.getOutputStream();
		os.write(sendBytes);

		os.flush();
	}

	/**
	 * Blocks until the peer closes or shuts down its output, and copies the whole array again for
	 * each chunk read.
	 */
	public static String receiveDataWithoutLength(Socket s) throws UnsupportedEncodingException, IOException {
		InputStream is = s.getInputStream();
		byte[] finalBuff = new byte[0];

		byte[] buff = new byte[MAX_BUFF_LENGTH];
		int receivedLen;

		while ((receivedLen = is.read(buff, 0, MAX_BUFF_LENGTH)) != -1) {
			byte[] tmpBuff = new byte[finalBuff.length + receivedLen];
			System.arraycopy(finalBuff, 0, tmpBuff, 0, finalBuff.length);
			System.arraycopy(buff, 0, tmpBuff, finalBuff.length, receivedLen);
			finalBuff = tmpBuff;

		}

		String res = new String(finalBuff, 0, finalBuff.length, Charset.forName("GBK"));

		return res;
	}

	public static void sendData(Socket s, String xml) throws UnsupportedEncodingException, IOException {
		byte[] sendBytes = xml.getBytes("GBK");
		// The header counts bytes, not characters, left-aligned and space-padded to 8, so 42 bytes
		// gives 42 followed by six spaces.
		byte[] sendDataLength = String.format("%1$-8d", sendBytes.length).getBytes();

		OutputStream os = s.getOutputStream();
		os.write(sendDataLength);
		os.write(sendBytes);

		os.flush();
	}

	/**
	 * Needs all 8 header bytes from a single read, then reads exactly that many body bytes in
	 * chunks of at most 65536 and decodes them as GBK.
	 */
	public static String receiveData(Socket s) throws UnsupportedEncodingException, IOException {
		InputStream is = s.getInputStream();
		byte[] buff = new byte[10];

		if (is.read(buff, 0, 8) != 8) {
			throw new IOException("read data length error");
		}
		String sl = new String(buff, 0, 8);

		// 1. 读取数据内容
		int len = sl.trim().matches("\\d+") ? GenericBase.__getInt(sl) : -1;
		// A header that is not all digits after trimming becomes -1 and is rejected, as is a
		// stream that ends before that many bytes arrive.
		if (len < 0) {
			throw new IOException("read data length error");
		}
		int pos = 0;
		ByteArrayOutputStream finalBuff = new ByteArrayOutputStream(Math.min(len, MAX_BUFF_LENGTH));

		buff = new byte[MAX_BUFF_LENGTH];
		int receivedLen;
		//循环读取每次发送到buff的数据，直到读取指定长度的数据
		while (pos < len && (receivedLen = is.read(buff, 0, Math.min(MAX_BUFF_LENGTH, len - pos))) != -1) {
			finalBuff.write(buff, 0, receivedLen);

			pos += receivedLen;
		}
		if (pos < len) {
			throw new IOException("read data error");
		}

		String res = new String(finalBuff.toByteArray(), Charset.forName("GBK"));

		return res;
	}

	/**
	 * Returns a new array holding original followed by the first len bytes of appended; a null
	 * original gives just those len bytes.
	 */
	public static byte[] appendBytes(byte[] original, byte[] appended, int len) {
		byte[] buff;

		if (original == null) {
			buff = new byte[len];
			System.arraycopy(appended, 0, buff, 0, len);
		} else {
			buff = new byte[original.length + len];
			System.arraycopy(original, 0, buff, 0, original.length);
			System.arraycopy(appended, 0, buff, original.length, len);
		}

		return buff;
	}
}
