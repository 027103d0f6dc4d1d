/*
 * Single-method query contract: string in, string out.
 */
package delicacy.common;

public interface GenericQuery {
	public String find(String data) throws Exception;
}
