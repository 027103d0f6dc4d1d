/*
 * Plain holder for one file's transfer progress: id, key name, file name, total size, current size
 * and percentage.
 */
package delicacy.common;

public class FileProgressEvent
{
	private int __fileID;

	private String __fileKeyName;

	private String __fileName;

	private long __fileSize;

	/**
	 * The current size is an int while the total is a long; the percentage is set separately, and
	 * nothing here computes it from the two sizes.
	 */
	private int __currentSize;

	private double __progressPercentage;

	public int getFileID()
	{
		return __fileID;
	}

	public void setFileID(int __fileID)
	{
		this.__fileID = __fileID;
	}

	public String getFileKeyName()
	{
		return __fileKeyName;
	}

	public void setFileKeyName(String __fileKeyName)
	{
		this.__fileKeyName = __fileKeyName;
	}

	public String getFileName()
	{
		return __fileName;
	}

	public void setFileName(String __fileName)
	{
		this.__fileName = __fileName;
	}

	public long getFileSize()
	{
		return __fileSize;
	}

	public void setFileSize(long __fileSize)
	{
		this.__fileSize = __fileSize;
	}

	public int getCurrentSize()
	{
		return __currentSize;
	}

	public void setCurrentSize(int __currentSize)
	{
		this.__currentSize = __currentSize;
	}

	public double getProgressPercentage()
	{
		return __progressPercentage;
	}

	public void setProgressPercentage(double __progressPercentage)
	{
		this.__progressPercentage = __progressPercentage;
	}
	
}
