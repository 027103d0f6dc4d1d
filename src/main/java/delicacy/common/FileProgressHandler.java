/*
 * Single-method callback that receives a BaseFileInfo on each progress change.
 */
package delicacy.common;

public interface FileProgressHandler
{
	public void onProgressChanged(BaseFileInfo fi);
}
