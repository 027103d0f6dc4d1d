/*
 * Describes a file being moved or stored: its identity, the source machine and user, sizes, resume
 * position, and flags for upload, compression and transfer phase. toJSONString writes each
 * non-null serialized field under its NAME_ key, and setDataFromMap reads the same keys back, so
 * the constants fix the wire format in both directions. A few progress fields live only in memory
 * and are never serialized. Formatting and type conversion are delegated to GenericBase helpers.
 */
package delicacy.common;

import java.util.Date;
import java.util.Map;

public class BaseFileInfo extends GenericBase
{

    /**
     * Key names shared by toJSONString and setDataFromMap; changing one changes both the output
     * and the key expected on input.
     */
    public static final String NAME_FILE_ID = "fileId";
    public static final String NAME_SRC_USER_ID = "srcUserId";
    public static final String NAME_SRC_COMPANY_ID = "srcCompanyId";
    public static final String NAME_SRC_WORKPLACE_ID = "srcWorkplaceId";
    public static final String NAME_FILE_NAME = "fileName";
    public static final String NAME_TRANSFER_KEY = "transferKey";
    public static final String NAME_SRC_MAC_ADDRESS = "srcMacAddress";
    public static final String NAME_SRC_IP_ADDRESS = "srcIpAddress";
    public static final String NAME_SRC_PUBLIC_ADDRESS = "srcPublicAddress";
    public static final String NAME_SRC_MACHINE_NAME = "srcMachineName";
    public static final String NAME_REQUEST_PROCESSOR_NAME = "requestProcessorName";
    public static final String NAME_FILE_KEY = "fileKey";
    public static final String NAME_FILE_SIZE = "fileSize";
    public static final String NAME_ORIGINAL_SIZE = "originalSize";
    public static final String NAME_CONTINUE_POSITION = "continuePosition";
    public static final String NAME_PROJECT_ID = "projectId";
    public static final String NAME_TEMP_FILE_NAME = "tempFileName";

    /**
     * Keys for the four Boolean flags, written with __wrapBoolean and read with __getBoolean.
     */
    public static final String NAME_IS_TRANSFER_FILE = "isTransferFile";
    public static final String NAME_IS_UPLOAD = "isUpload";
    public static final String NAME_IS_COMPRESSED = "isCompressed";
    public static final String NAME_IS_CONTINUE_TRANSFER = "isContinueTransfer";

    /**
     * Boxed types let null mean not set; toJSONString leaves out any field that is null.
     */
    private Integer fileId;
    private String fileName;
    private String fileKey;//用于普通查找文件的关键词
    private Long fileSize; //在传输中代表压缩后的大小，在存储中代表解码后的大小（原始文件大小）
    private Long originalSize;//在传输中代表压缩前的文件大小

    //传送文件的ID号
    private String transferKey = CommonUtils.generate32UUID();

    //**********************************************************************************************
    //来源信息
    private String srcMacAddress;
    private String srcIpAddress;
    private String srcPublicAddress;
    private String srcMachineName;
    private String requestProcessorName;
    private Integer srcUserId;
    private Integer srcCompanyId;
    private Integer srcWorkplaceId;

    //文件传送过程的参数
    private Boolean isTransferFile = true; //是否是传送文件状态，否则就是进行压缩和解压缩步骤
    /**
     * Like whereFileIs, lastOperateTime and removeAfterSent, this is neither written by
     * toJSONString nor read by setDataFromMap, so it is lost on a JSON round trip.
     */
    private int completedSize = 0; //当前压缩、解压缩或传送完成的单元尺寸
    private Integer projectId; //文件所属项目Id
    private Boolean isContinueTransfer = false; //是从头传送还是续传

    //上次已传送完成的长度，以Byte为单位
    private Long continuePosition = 0L;

    private String tempFileName; //压缩或解压缩时需要使用的临时文件名
    private Boolean isUpload = true; //是否是上传，否则就是传送文件
    private Boolean isCompressed = false; //是否需要压缩，默认不压缩
    private int whereFileIs = 0; //文件在传送的哪个环节中

    private Date lastOperateTime; //缓冲区最后操作时间

    /**
     * Kept as a primitive, unlike the other flags, so it is never null and starts as false.
     */
    private boolean removeAfterSent = false;

    public boolean removeAfterSent()
    {
        return removeAfterSent;
    }

    public void setRemoveAfterSent(boolean val)
    {
        removeAfterSent = val;
    }

    /**
     * The setter accepts null, and unboxing a null result in a condition throws
     * NullPointerException.
     */
    public Boolean getIsCompressed()
    {
        return isCompressed;
    }

    public void setIsCompressed(Boolean isCompressed)
    {
        this.isCompressed = isCompressed;
    }

    /**
     * @return the originalSize
     */
    public Long getOriginalSize()
    {
        return originalSize;
    }

    /**
     * @param originalSize the originalSize to set
     */
    public void setOriginalSize(Long originalSize)
    {
        this.originalSize = originalSize;
    }

    /**
     * @return the requestProcessorName
     */
    public String getRequestProcessorName()
    {
        return requestProcessorName;
    }

    /**
     * @param requestProcessorName the requestProcessorName to set
     */
    public void setRequestProcessorName(String requestProcessorName)
    {
        this.requestProcessorName = requestProcessorName;
    }

    /**
     * @return the isContinueTransfer
     */
    public Boolean getIsContinueTransfer()
    {
        return isContinueTransfer;
    }

    /**
     * @param isContinueTransfer the isContinueTransfer to set
     */
    public void setIsContinueTransfer(Boolean isContinueTransfer)
    {
        this.isContinueTransfer = isContinueTransfer;
    }

    /**
     * @return the continuePosition
     */
    public Long getContinuePosition()
    {
        return continuePosition;
    }

    /**
     * @param continuePosition the continuePosition to set
     */
    public void setContinuePosition(Long continuePosition)
    {
        // Null here replaces the 0L default and drops continuePosition from toJSONString output.
        this.continuePosition = continuePosition;
    }

    /**
     * @return the lastOperateTime
     */
    public Date getLastOperateTime()
    {
        return lastOperateTime;
    }

    /**
     * @param lastOperateTime the lastOperateTime to set
     */
    public void setLastOperateTime(Date lastOperateTime)
    {
        this.lastOperateTime = lastOperateTime;
    }

    /**
     * @return the isUpload
     */
    public Boolean getIsUpload()
    {
        return isUpload;
    }

    /**
     * @param isUpload the isUpload to set
     */
    public void setIsUpload(Boolean isUpload)
    {
        this.isUpload = isUpload;
    }

    /**
     * @return the whereFileIs
     */
    public int getWhereFileIs()
    {
        return whereFileIs;
    }

    /**
     * @param whereFileIs the whereFileIs to set
     */
    public void setWhereFileIs(int whereFileIs)
    {
        this.whereFileIs = whereFileIs;
    }

    /**
     * @return the projectId
     */
    public Integer getProjectId()
    {
        return projectId;
    }

    /**
     * @param projectId the projectId to set
     */
    public void setProjectId(Integer projectId)
    {
        this.projectId = projectId;
    }

    /**
     * @return the tempFileName
     */
    public String getTempFileName()
    {
        return tempFileName;
    }

    /**
     * @param tempFileName the tempFileName to set
     */
    public void setTempFileName(String tempFileName)
    {
        this.tempFileName = tempFileName;
    }

    public int getCompletedSize()
    {
        return completedSize;
    }

    /**
     * As an int this unit count tops out at 2147483647, unlike the Long size fields.
     */
    public void setCompletedSize(int completedSize)
    {
        this.completedSize = completedSize;
    }

    public Integer getSrcWorkplaceId()
    {
        return srcWorkplaceId;
    }

    public void setSrcWorkplaceId(Integer srcWorkplaceId)
    {
        this.srcWorkplaceId = srcWorkplaceId;
    }

    /**
     * Each new instance starts with a key from CommonUtils.generate32UUID; setDataFromMap replaces
     * it with the incoming value.
     */
    public String getTransferKey()
    {
        return transferKey;
    }

    public void setTransferKey(String transferKey)
    {
        this.transferKey = transferKey;
    }

    public String getSrcMacAddress()
    {
        return srcMacAddress;
    }

    public void setSrcMacAddress(String srcMacAddress)
    {
        this.srcMacAddress = srcMacAddress;
    }

    public String getSrcIpAddress()
    {
        return srcIpAddress;
    }

    public void setSrcIpAddress(String srcIpAddress)
    {
        this.srcIpAddress = srcIpAddress;
    }

    public String getSrcPublicAddress()
    {
        return srcPublicAddress;
    }

    public void setSrcPublicAddress(String srcPublicAddress)
    {
        this.srcPublicAddress = srcPublicAddress;
    }

    public String getSrcMachineName()
    {
        return srcMachineName;
    }

    public void setSrcMachineName(String srcMachineName)
    {
        this.srcMachineName = srcMachineName;
    }

    public Integer getSrcUserId()
    {
        return srcUserId;
    }

    public void setSrcUserId(Integer srcUserId)
    {
        this.srcUserId = srcUserId;
    }

    public Integer getSrcCompanyId()
    {
        return srcCompanyId;
    }

    public void setSrcCompanyId(Integer srcCompanyId)
    {
        this.srcCompanyId = srcCompanyId;
    }

    /**
     * Appends fields in a fixed order and skips nulls; count rises only when a field is written
     * and is passed to each __wrap helper. For example, if fileId and srcUserId are null but
     * srcCompanyId is set, srcCompanyId is passed 0.
     */
    @Override
    public String toJSONString()
    {
        StringBuilder sb = new StringBuilder();
        int count = 0;
        if (getFileId() != null)
        {
            sb.append(__wrapNumber(count++, NAME_FILE_ID, getFileId()));
        }

        if (getSrcUserId() != null)
        {
            sb.append(__wrapNumber(count++, NAME_SRC_USER_ID, getSrcUserId()));
        }

        if (getSrcCompanyId() != null)
        {
            sb.append(__wrapNumber(count++, NAME_SRC_COMPANY_ID, getSrcCompanyId()));
        }

        if (getSrcWorkplaceId() != null)
        {
            sb.append(__wrapNumber(count++, NAME_SRC_WORKPLACE_ID, getSrcWorkplaceId()));
        }

        if (getFileName() != null)
        {
            sb.append(__wrapString(count++, NAME_FILE_NAME, getFileName()));
        }

        if (getTransferKey() != null)
        {
            sb.append(__wrapString(count++, NAME_TRANSFER_KEY, getTransferKey()));
        }

        if (getSrcMacAddress() != null)
        {
            sb.append(__wrapString(count++, NAME_SRC_MAC_ADDRESS, getSrcMacAddress()));
        }

        if (getSrcIpAddress() != null)
        {
            sb.append(__wrapString(count++, NAME_SRC_IP_ADDRESS, getSrcIpAddress()));
        }

        if (getSrcPublicAddress() != null)
        {
            sb.append(__wrapString(count++, NAME_SRC_PUBLIC_ADDRESS, getSrcPublicAddress()));
        }

        if (getSrcMachineName() != null)
        {
            sb.append(__wrapString(count++, NAME_SRC_MACHINE_NAME, getSrcMachineName()));
        }

        if (getRequestProcessorName() != null)
        {
            sb.append(__wrapString(count++, NAME_REQUEST_PROCESSOR_NAME, getRequestProcessorName()));
        }

        if (getFileKey() != null)
        {
            sb.append(__wrapString(count++, NAME_FILE_KEY, getFileKey()));
        }

        if (getFileSize() != null)
        {
            sb.append(__wrapNumber(count++, NAME_FILE_SIZE, getFileSize()));
        }

        if (getOriginalSize() != null)
        {
            sb.append(__wrapNumber(count++, NAME_ORIGINAL_SIZE, getOriginalSize()));
        }

        // continuePosition starts as 0L, so a fresh instance still writes it.
        if (getContinuePosition() != null)
        {
            sb.append(__wrapNumber(count++, NAME_CONTINUE_POSITION, getContinuePosition()));
        }

        if (getProjectId() != null)
        {
            sb.append(__wrapNumber(count++, NAME_PROJECT_ID, getProjectId()));
        }

        if (getTempFileName() != null)
        {
            sb.append(__wrapString(count++, NAME_TEMP_FILE_NAME, getTempFileName()));
        }

        // The four flags start with non-null values, so they are written unless cleared to null.
        if (getIsTransferFile() != null)
        {
            sb.append(__wrapBoolean(count++, NAME_IS_TRANSFER_FILE, getIsTransferFile()));
        }

        if (getIsUpload() != null)
        {
            sb.append(__wrapBoolean(count++, NAME_IS_UPLOAD, getIsUpload()));
        }

        if (getIsCompressed() != null)
        {
            sb.append(__wrapBoolean(count++, NAME_IS_COMPRESSED, getIsCompressed()));
        }

        if (getIsContinueTransfer() != null)
        {
            sb.append(__wrapBoolean(count++, NAME_IS_CONTINUE_TRANSFER, getIsContinueTransfer()));
        }

        return sb.toString();
    }

    /**
     * Assigns every serialized field from values in one pass, with no merging: each setter takes
     * whatever the __get helper returns for its key, replacing defaults such as the generated
     * transferKey and the flags that start as true. Fields outside the wire format keep their
     * current values.
     */
    @Override
    public void setDataFromMap(Map<String, Object> values)
    {
        setFileId(__getInt(values, NAME_FILE_ID));
        setSrcUserId(__getInt(values, NAME_SRC_USER_ID));
        setSrcCompanyId(__getInt(values, NAME_SRC_COMPANY_ID));
        setSrcWorkplaceId(__getInt(values, NAME_SRC_WORKPLACE_ID));
        setFileName(__getString(values, NAME_FILE_NAME));
        setFileKey(__getString(values, NAME_FILE_KEY));
        setTransferKey(__getString(values, NAME_TRANSFER_KEY));
        setSrcMacAddress(__getString(values, NAME_SRC_MAC_ADDRESS));
        setSrcIpAddress(__getString(values, NAME_SRC_IP_ADDRESS));
        setSrcPublicAddress(__getString(values, NAME_SRC_PUBLIC_ADDRESS));
        setSrcMachineName(__getString(values, NAME_SRC_MACHINE_NAME));
        setRequestProcessorName(__getString(values, NAME_REQUEST_PROCESSOR_NAME));
        // Sizes and the resume offset are read as Long, so lengths beyond the int range fit.
        setFileSize(__getLong(values, NAME_FILE_SIZE));
        setOriginalSize(__getLong(values, NAME_ORIGINAL_SIZE));
        setContinuePosition(__getLong(values, NAME_CONTINUE_POSITION));
        setProjectId(__getInt(values, NAME_PROJECT_ID));
        setTempFileName(__getString(values, NAME_TEMP_FILE_NAME));
        setIsTransferFile(__getBoolean(values, NAME_IS_TRANSFER_FILE));
        setIsUpload(__getBoolean(values, NAME_IS_UPLOAD));
        setIsCompressed(__getBoolean(values, NAME_IS_COMPRESSED));
        setIsContinueTransfer(__getBoolean(values, NAME_IS_CONTINUE_TRANSFER));
    }

    public Integer getFileId()
    {
        return fileId;
    }

    public void setFileId(Integer fileId)
    {
        this.fileId = fileId;
    }

    public String getFileName()
    {
        return fileName;
    }

    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    public String getFileKey()
    {
        return fileKey;
    }

    public void setFileKey(String fileKey)
    {
        this.fileKey = fileKey;
    }

    /**
     * May be null; callers that unbox it must check first.
     */
    public Long getFileSize()
    {
        return fileSize;
    }

    public void setFileSize(Long fileSize)
    {
        this.fileSize = fileSize;
    }

    public Boolean getIsTransferFile()
    {
        return isTransferFile;
    }

    /**
     * Setting null drops isTransferFile from toJSONString output.
     */
    public void setIsTransferFile(Boolean isTransferFile)
    {
        this.isTransferFile = isTransferFile;
    }
}
