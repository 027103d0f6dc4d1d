/*
 * Carries one row's values as nullable wrapper types, so null means the value is absent rather
 * than zero or false. The DAO FileTransferProgress fills it from query results and from its own
 * current data, and reads it back when loading data or filling a buffer. toJSONString walks the
 * fields in declaration order and emits only the non-null ones. The getters and setters hold no
 * logic, so whatever value is set is returned unchanged.
 */
package delicacy.system.bean;

import delicacy.common.GenericBase;

import java.math.BigDecimal;
import java.util.Date;

// Bean of a file_transfer_progress row: the progress of one file transfer
public class BaseFileTransferProgress extends GenericBase {
	/**
	 * Every field starts as null. toJSONString skips null fields, and the DAO's setDataFromBase
	 * also skips them, so a null leaves the DAO's current value in place.
	 */
	private Integer __file_transfer_progress_id;
	private String __file_transfer_key;
	private String __full_file_name;
	private String __file_key;
	private Long __file_size;
	private Long __transfered_size;
	/**
	 * Nothing in this class computes this value from __transfered_size and __file_size; it holds
	 * whatever is set.
	 */
	private BigDecimal __transfer_percent;
	private Integer __request_user_id;
	private Integer __request_company_id;
	private Integer __request_workplace_id;
	private String __request_mac_address;
	private String __request_ip_address;
	private String __request_public_address;
	private String __request_machine_name;
	private String __request_processor_name;
	private String __temp_file_name;
	/**
	 * A Boolean rather than a boolean, so it has three states: null (unset), true and false.
	 */
	private Boolean __is_upload;
	private Integer __project_id;
	/**
	 * Both times are held as java.util.Date. The DAO converts them to and from java.sql.Timestamp
	 * at its boundary.
	 */
	private Date __start_transfer_time;
	private Date __end_transfer_time;
	private Integer __status;

	public Integer getFileTransferProgressId() {
		return __file_transfer_progress_id;
	}

	public void setFileTransferProgressId(Integer value) {
		__file_transfer_progress_id = value;
	}

	public String getFileTransferKey() {
		return __file_transfer_key;
	}

	public void setFileTransferKey(String value) {
		__file_transfer_key = value;
	}

	public String getFullFileName() {
		return __full_file_name;
	}

	public void setFullFileName(String value) {
		__full_file_name = value;
	}

	public String getFileKey() {
		return __file_key;
	}

	public void setFileKey(String value) {
		__file_key = value;
	}

	public Long getFileSize() {
		return __file_size;
	}

	public void setFileSize(Long value) {
		__file_size = value;
	}

	public Long getTransferedSize() {
		return __transfered_size;
	}

	public void setTransferedSize(Long value) {
		__transfered_size = value;
	}

	public BigDecimal getTransferPercent() {
		return __transfer_percent;
	}

	public void setTransferPercent(BigDecimal value) {
		__transfer_percent = value;
	}

	public Integer getRequestUserId() {
		return __request_user_id;
	}

	public void setRequestUserId(Integer value) {
		__request_user_id = value;
	}

	public Integer getRequestCompanyId() {
		return __request_company_id;
	}

	public void setRequestCompanyId(Integer value) {
		__request_company_id = value;
	}

	public Integer getRequestWorkplaceId() {
		return __request_workplace_id;
	}

	public void setRequestWorkplaceId(Integer value) {
		__request_workplace_id = value;
	}

	public String getRequestMacAddress() {
		return __request_mac_address;
	}

	public void setRequestMacAddress(String value) {
		__request_mac_address = value;
	}

	public String getRequestIpAddress() {
		return __request_ip_address;
	}

	public void setRequestIpAddress(String value) {
		__request_ip_address = value;
	}

	public String getRequestPublicAddress() {
		return __request_public_address;
	}

	public void setRequestPublicAddress(String value) {
		__request_public_address = value;
	}

	public String getRequestMachineName() {
		return __request_machine_name;
	}

	public void setRequestMachineName(String value) {
		__request_machine_name = value;
	}

	public String getRequestProcessorName() {
		return __request_processor_name;
	}

	public void setRequestProcessorName(String value) {
		__request_processor_name = value;
	}

	public String getTempFileName() {
		return __temp_file_name;
	}

	public void setTempFileName(String value) {
		__temp_file_name = value;
	}

	public Boolean getIsUpload() {
		return __is_upload;
	}

	public void setIsUpload(Boolean value) {
		__is_upload = value;
	}

	public Integer getProjectId() {
		return __project_id;
	}

	public void setProjectId(Integer value) {
		__project_id = value;
	}

	public Date getStartTransferTime() {
		return __start_transfer_time;
	}

	public void setStartTransferTime(Date value) {
		__start_transfer_time = value;
	}

	public Date getEndTransferTime() {
		return __end_transfer_time;
	}

	public void setEndTransferTime(Date value) {
		__end_transfer_time = value;
	}

	public Integer getStatus() {
		return __status;
	}

	public void setStatus(Integer value) {
		__status = value;
	}

	/**
	 * Appends one wrapped name/value pair for each non-null field, in declaration order, picking
	 * __wrapNumber, __wrapString, __wrapBoolean or __wrapDate by the field's type. If every field
	 * is null, nothing is appended and the result is an empty string.
	 */
	@Override
	public String toJSONString() {
		StringBuilder sb = new StringBuilder();
		// Passed as the position of each emitted pair and incremented only when a field is
		// written, so positions count non-null fields alone. For example, if only fileKey and
		// status are set, they get 0 and 1.
		int count = 0;
		if (__file_transfer_progress_id != null) {
			sb.append(__wrapNumber(count++, "fileTransferProgressId", __file_transfer_progress_id));
		}
		if (__file_transfer_key != null) {
			sb.append(__wrapString(count++, "fileTransferKey", __file_transfer_key));
		}
		if (__full_file_name != null) {
			sb.append(__wrapString(count++, "fullFileName", __full_file_name));
		}
		if (__file_key != null) {
			sb.append(__wrapString(count++, "fileKey", __file_key));
		}
		if (__file_size != null) {
			sb.append(__wrapNumber(count++, "fileSize", __file_size));
		}
		if (__transfered_size != null) {
			sb.append(__wrapNumber(count++, "transferedSize", __transfered_size));
		}
		if (__transfer_percent != null) {
			sb.append(__wrapNumber(count++, "transferPercent", __transfer_percent));
		}
		if (__request_user_id != null) {
			sb.append(__wrapNumber(count++, "requestUserId", __request_user_id));
		}
		if (__request_company_id != null) {
			sb.append(__wrapNumber(count++, "requestCompanyId", __request_company_id));
		}
		if (__request_workplace_id != null) {
			sb.append(__wrapNumber(count++, "requestWorkplaceId", __request_workplace_id));
		}
		if (__request_mac_address != null) {
			sb.append(__wrapString(count++, "requestMacAddress", __request_mac_address));
		}
		if (__request_ip_address != null) {
			sb.append(__wrapString(count++, "requestIpAddress", __request_ip_address));
		}
		if (__request_public_address != null) {
			sb.append(__wrapString(count++, "requestPublicAddress", __request_public_address));
		}
		if (__request_machine_name != null) {
			sb.append(__wrapString(count++, "requestMachineName", __request_machine_name));
		}
		if (__request_processor_name != null) {
			sb.append(__wrapString(count++, "requestProcessorName", __request_processor_name));
		}
		if (__temp_file_name != null) {
			sb.append(__wrapString(count++, "tempFileName", __temp_file_name));
		}
		if (__is_upload != null) {
			sb.append(__wrapBoolean(count++, "isUpload", __is_upload));
		}
		if (__project_id != null) {
			sb.append(__wrapNumber(count++, "projectId", __project_id));
		}
		if (__start_transfer_time != null) {
			// Dates go through __wrapDate rather than being formatted here.
			sb.append(__wrapDate(count++, "startTransferTime", __start_transfer_time));
		}
		if (__end_transfer_time != null) {
			sb.append(__wrapDate(count++, "endTransferTime", __end_transfer_time));
		}
		if (__status != null) {
			sb.append(__wrapNumber(count++, "status", __status));
		}
		// The JSON property names are the camel-case names used by the getters, not the snake_case
		// column names.
		return sb.toString();
	}
}
