/*
 * Holds a text content string, a byte array payload and file info together; content and data start
 * empty rather than null, and file info starts null.
 */
package delicacy.common;

public class PackageWithBinaryData {

	private String __content = "";
	private byte[] __data = new byte[0];
	private BaseFileInfo __fileInfo = null;

	public String getContent() {
		return __content;
	}

	public void setContent(String __content) {
		this.__content = __content;
	}

	public byte[] getData() {
		return __data;
	}

	public void setData(byte[] __data) {
		this.__data = __data;
	}

	public BaseFileInfo getFileInfo() {
		return __fileInfo;
	}

	public void setFileInfo(BaseFileInfo __fileInfo) {
		this.__fileInfo = __fileInfo;
	}

}
