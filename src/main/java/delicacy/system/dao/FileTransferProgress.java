/*
 * Maps the 21 columns of file_transfer_progress onto an array-backed row inherited from
 * AbstractTable. Each column is addressed by a fixed index from 0 to 20, and that same index order
 * is used by the column names, the buffer, the select flags and the getters. Values pass through
 * the per-column setters into __current_data and are converted back through GenericBase helpers on
 * read. BaseFileTransferProgress is the transfer object: setDataFromBase pulls its non-null fields
 * in, setDataToBase and generateBase push the current row out, and setQueryResultToBase reads a
 * ResultSet into it. The two time columns are stored internally as Timestamp.
 */
package delicacy.system.dao;

import delicacy.common.AbstractTable;
import delicacy.common.GenericBase;
import delicacy.system.bean.BaseFileTransferProgress;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

// DAO of the file_transfer_progress table
public class FileTransferProgress extends AbstractTable<BaseFileTransferProgress> {

	/**
	 * Describes the table to the base class: the column count, the table name, column 0 as the
	 * key, the names in index order, the select flags, the insert flags and the serial column.
	 */
	public FileTransferProgress() throws SQLException {
		// Set before initTables() and before any indexed array is written. The insert-flag loop
		// below also runs up to this count.
		__columnCount = 21;
		initTables();
		__tableName = "file_transfer_progress";
		// Column 0, file_transfer_progress_id, is the only key column.
		__key_columns = new int[] { 0 };
		__column_names[0] = "file_transfer_progress_id";
		__column_names[1] = "file_transfer_key";
		__column_names[2] = "full_file_name";
		__column_names[3] = "file_key";
		__column_names[4] = "file_size";
		__column_names[5] = "transfered_size";
		__column_names[6] = "transfer_percent";
		__column_names[7] = "request_user_id";
		__column_names[8] = "request_company_id";
		__column_names[9] = "request_workplace_id";
		__column_names[10] = "request_mac_address";
		__column_names[11] = "request_ip_address";
		__column_names[12] = "request_public_address";
		__column_names[13] = "request_machine_name";
		__column_names[14] = "request_processor_name";
		__column_names[15] = "temp_file_name";
		__column_names[16] = "is_upload";
		__column_names[17] = "project_id";
		__column_names[18] = "start_transfer_time";
		__column_names[19] = "end_transfer_time";
		__column_names[20] = "status";
		resetSelectFlags();
		// Marks all 21 columns for insert; the next line then clears column 0.
		for (int i = 0; i < __columnCount; i++) {
			__insert_flags[i] = true;
		}
		// Must come after the loop, or the loop would set the flag back to true. Column 0 is both
		// the key and the serial column, and it is left out of inserts.
		__insert_flags[0] = false;
		__serial_column = 0;
	}

	/**
	 * Builds a new bean from the current row through setDataToBase, so the bean reflects any
	 * unsaved setter changes.
	 */
	@Override
	public BaseFileTransferProgress generateBase() {
		BaseFileTransferProgress b = new BaseFileTransferProgress();
		setDataToBase(b);
		return b;
	}

	/**
	 * Copies only the bean's non-null fields. A null in the bean keeps whatever the DAO already
	 * holds rather than clearing it.
	 */
	@Override
	public void setDataFromBase(BaseFileTransferProgress bean) {
		// The key skips setFileTransferProgressId. It is written into both __current_data and
		// __backup_data, and its modified flag is cleared, so it is not recorded as a change.
		if (bean.getFileTransferProgressId() != null) {
			// the key goes to the WHERE of update(), never to its SET
			__current_data[0] = bean.getFileTransferProgressId();
			__backup_data[0] = bean.getFileTransferProgressId();
			__modified_flags[0] = false;
		}
		// All other columns go through their setters, which call setCurrentData.
		if (bean.getFileTransferKey() != null) {
			setFileTransferKey(bean.getFileTransferKey());
		}
		if (bean.getFullFileName() != null) {
			setFullFileName(bean.getFullFileName());
		}
		if (bean.getFileKey() != null) {
			setFileKey(bean.getFileKey());
		}
		if (bean.getFileSize() != null) {
			setFileSize(bean.getFileSize());
		}
		if (bean.getTransferedSize() != null) {
			setTransferedSize(bean.getTransferedSize());
		}
		if (bean.getTransferPercent() != null) {
			setTransferPercent(bean.getTransferPercent());
		}
		if (bean.getRequestUserId() != null) {
			setRequestUserId(bean.getRequestUserId());
		}
		if (bean.getRequestCompanyId() != null) {
			setRequestCompanyId(bean.getRequestCompanyId());
		}
		if (bean.getRequestWorkplaceId() != null) {
			setRequestWorkplaceId(bean.getRequestWorkplaceId());
		}
		if (bean.getRequestMacAddress() != null) {
			setRequestMacAddress(bean.getRequestMacAddress());
		}
		if (bean.getRequestIpAddress() != null) {
			setRequestIpAddress(bean.getRequestIpAddress());
		}
		if (bean.getRequestPublicAddress() != null) {
			setRequestPublicAddress(bean.getRequestPublicAddress());
		}
		if (bean.getRequestMachineName() != null) {
			setRequestMachineName(bean.getRequestMachineName());
		}
		if (bean.getRequestProcessorName() != null) {
			setRequestProcessorName(bean.getRequestProcessorName());
		}
		if (bean.getTempFileName() != null) {
			setTempFileName(bean.getTempFileName());
		}
		if (bean.getIsUpload() != null) {
			setIsUpload(bean.getIsUpload());
		}
		if (bean.getProjectId() != null) {
			setProjectId(bean.getProjectId());
		}
		if (bean.getStartTransferTime() != null) {
			setStartTransferTime(bean.getStartTransferTime());
		}
		if (bean.getEndTransferTime() != null) {
			setEndTransferTime(bean.getEndTransferTime());
		}
		if (bean.getStatus() != null) {
			setStatus(bean.getStatus());
		}
	}

	/**
	 * Writes all 21 bean values into the buffer by column index, including the key and any nulls.
	 * The buffer must hold at least 21 slots, or an ArrayIndexOutOfBoundsException is thrown.
	 */
	@Override
	public void setBaseToBuffer(BaseFileTransferProgress bean, Object[] buffer) {
		buffer[0] = bean.getFileTransferProgressId();
		buffer[1] = bean.getFileTransferKey();
		buffer[2] = bean.getFullFileName();
		buffer[3] = bean.getFileKey();
		buffer[4] = bean.getFileSize();
		buffer[5] = bean.getTransferedSize();
		buffer[6] = bean.getTransferPercent();
		buffer[7] = bean.getRequestUserId();
		buffer[8] = bean.getRequestCompanyId();
		buffer[9] = bean.getRequestWorkplaceId();
		buffer[10] = bean.getRequestMacAddress();
		buffer[11] = bean.getRequestIpAddress();
		buffer[12] = bean.getRequestPublicAddress();
		buffer[13] = bean.getRequestMachineName();
		buffer[14] = bean.getRequestProcessorName();
		buffer[15] = bean.getTempFileName();
		buffer[16] = bean.getIsUpload();
		buffer[17] = bean.getProjectId();
		// The two times are converted to Timestamp here, matching how the setters store them in
		// __current_data.
		buffer[18] = generateTimestampFromDate(bean.getStartTransferTime());
		buffer[19] = generateTimestampFromDate(bean.getEndTransferTime());
		buffer[20] = bean.getStatus();
	}

	/**
	 * Unlike setDataFromBase, this copies every column, including nulls. A column that is unset in
	 * the DAO overwrites the bean's field with null.
	 */
	@Override
	public void setDataToBase(BaseFileTransferProgress bean) {
		bean.setFileTransferProgressId(getFileTransferProgressId());
		bean.setFileTransferKey(getFileTransferKey());
		bean.setFullFileName(getFullFileName());
		bean.setFileKey(getFileKey());
		bean.setFileSize(getFileSize());
		bean.setTransferedSize(getTransferedSize());
		bean.setTransferPercent(getTransferPercent());
		bean.setRequestUserId(getRequestUserId());
		bean.setRequestCompanyId(getRequestCompanyId());
		bean.setRequestWorkplaceId(getRequestWorkplaceId());
		bean.setRequestMacAddress(getRequestMacAddress());
		bean.setRequestIpAddress(getRequestIpAddress());
		bean.setRequestPublicAddress(getRequestPublicAddress());
		bean.setRequestMachineName(getRequestMachineName());
		bean.setRequestProcessorName(getRequestProcessorName());
		bean.setTempFileName(getTempFileName());
		bean.setIsUpload(getIsUpload());
		bean.setProjectId(getProjectId());
		bean.setStartTransferTime(getStartTransferTime());
		bean.setEndTransferTime(getEndTransferTime());
		bean.setStatus(getStatus());
	}

	/**
	 * Reads only the columns whose select flag is set, and advances the ResultSet position just
	 * for those. The query's column order must therefore match the flag order. For example, with
	 * only flags 0, 3 and 20 set, the key is read from position 1, fileKey from 2 and status from
	 * 3.
	 */
	@Override
	public void setQueryResultToBase(BaseFileTransferProgress bean, ResultSet rs) throws SQLException {
		int count = 0;
		if (__select_flags[0]) {
			// Values come in through getObject and are converted by GenericBase helpers, so the
			// driver's numeric type does not need to match Integer exactly.
			bean.setFileTransferProgressId(GenericBase.__getInt(rs.getObject(++count)));
		}
		if (__select_flags[1]) {
			bean.setFileTransferKey(GenericBase.__getString(rs.getObject(++count)));
		}
		if (__select_flags[2]) {
			bean.setFullFileName(GenericBase.__getString(rs.getObject(++count)));
		}
		if (__select_flags[3]) {
			bean.setFileKey(GenericBase.__getString(rs.getObject(++count)));
		}
		if (__select_flags[4]) {
			bean.setFileSize(GenericBase.__getLong(rs.getObject(++count)));
		}
		if (__select_flags[5]) {
			bean.setTransferedSize(GenericBase.__getLong(rs.getObject(++count)));
		}
		if (__select_flags[6]) {
			bean.setTransferPercent(GenericBase.__getDecimal(rs.getObject(++count)));
		}
		if (__select_flags[7]) {
			bean.setRequestUserId(GenericBase.__getInt(rs.getObject(++count)));
		}
		if (__select_flags[8]) {
			bean.setRequestCompanyId(GenericBase.__getInt(rs.getObject(++count)));
		}
		if (__select_flags[9]) {
			bean.setRequestWorkplaceId(GenericBase.__getInt(rs.getObject(++count)));
		}
		if (__select_flags[10]) {
			bean.setRequestMacAddress(GenericBase.__getString(rs.getObject(++count)));
		}
		if (__select_flags[11]) {
			bean.setRequestIpAddress(GenericBase.__getString(rs.getObject(++count)));
		}
		if (__select_flags[12]) {
			bean.setRequestPublicAddress(GenericBase.__getString(rs.getObject(++count)));
		}
		if (__select_flags[13]) {
			bean.setRequestMachineName(GenericBase.__getString(rs.getObject(++count)));
		}
		if (__select_flags[14]) {
			bean.setRequestProcessorName(GenericBase.__getString(rs.getObject(++count)));
		}
		if (__select_flags[15]) {
			bean.setTempFileName(GenericBase.__getString(rs.getObject(++count)));
		}
		if (__select_flags[16]) {
			bean.setIsUpload(GenericBase.__getBoolean(rs.getObject(++count)));
		}
		if (__select_flags[17]) {
			bean.setProjectId(GenericBase.__getInt(rs.getObject(++count)));
		}
		if (__select_flags[18]) {
			// The time columns use rs.getTimestamp instead of getObject and are converted to Date
			// for the bean.
			bean.setStartTransferTime(generateDateFromTimestamp(rs.getTimestamp(++count)));
		}
		if (__select_flags[19]) {
			bean.setEndTransferTime(generateDateFromTimestamp(rs.getTimestamp(++count)));
		}
		if (__select_flags[20]) {
			bean.setStatus(GenericBase.__getInt(rs.getObject(++count)));
		}
	}

	/**
	 * Unselected fields stay null in the returned bean, because setQueryResultToBase leaves them
	 * untouched.
	 */
	@Override
	public BaseFileTransferProgress generateBaseFromResultSet(ResultSet rs) throws SQLException {
		BaseFileTransferProgress b = new BaseFileTransferProgress();
		setQueryResultToBase(b, rs);
		return b;
	}

	/**
	 * Each getter converts the raw Object in __current_data with the GenericBase helper for its
	 * type. Setters store the value at the same index through setCurrentData.
	 */
	public Integer getFileTransferProgressId() {
		return GenericBase.__getInt(__current_data[0]);
	}

	public void setFileTransferProgressId(Integer value) {
		setCurrentData(0, value);
	}

	public String getFileTransferKey() {
		return GenericBase.__getString(__current_data[1]);
	}

	public void setFileTransferKey(String value) {
		setCurrentData(1, value);
	}

	/**
	 * The only condition setter shown. It passes the operator and value for column 1 straight to
	 * addSingleCondition.
	 */
	public void setConditionFileTransferKey(String op, String value) {
		addSingleCondition(1, op, value);
	}

	public String getFullFileName() {
		return GenericBase.__getString(__current_data[2]);
	}

	public void setFullFileName(String value) {
		setCurrentData(2, value);
	}

	public String getFileKey() {
		return GenericBase.__getString(__current_data[3]);
	}

	public void setFileKey(String value) {
		setCurrentData(3, value);
	}

	public Long getFileSize() {
		return GenericBase.__getLong(__current_data[4]);
	}

	public void setFileSize(Long value) {
		setCurrentData(4, value);
	}

	public Long getTransferedSize() {
		return GenericBase.__getLong(__current_data[5]);
	}

	public void setTransferedSize(Long value) {
		setCurrentData(5, value);
	}

	public BigDecimal getTransferPercent() {
		return GenericBase.__getDecimal(__current_data[6]);
	}

	public void setTransferPercent(BigDecimal value) {
		setCurrentData(6, value);
	}

	public Integer getRequestUserId() {
		return GenericBase.__getInt(__current_data[7]);
	}

	public void setRequestUserId(Integer value) {
		setCurrentData(7, value);
	}

	public Integer getRequestCompanyId() {
		return GenericBase.__getInt(__current_data[8]);
	}

	public void setRequestCompanyId(Integer value) {
		setCurrentData(8, value);
	}

	public Integer getRequestWorkplaceId() {
		return GenericBase.__getInt(__current_data[9]);
	}

	public void setRequestWorkplaceId(Integer value) {
		setCurrentData(9, value);
	}

	public String getRequestMacAddress() {
		return GenericBase.__getString(__current_data[10]);
	}

	public void setRequestMacAddress(String value) {
		setCurrentData(10, value);
	}

	public String getRequestIpAddress() {
		return GenericBase.__getString(__current_data[11]);
	}

	public void setRequestIpAddress(String value) {
		setCurrentData(11, value);
	}

	public String getRequestPublicAddress() {
		return GenericBase.__getString(__current_data[12]);
	}

	public void setRequestPublicAddress(String value) {
		setCurrentData(12, value);
	}

	public String getRequestMachineName() {
		return GenericBase.__getString(__current_data[13]);
	}

	public void setRequestMachineName(String value) {
		setCurrentData(13, value);
	}

	public String getRequestProcessorName() {
		return GenericBase.__getString(__current_data[14]);
	}

	public void setRequestProcessorName(String value) {
		setCurrentData(14, value);
	}

	public String getTempFileName() {
		return GenericBase.__getString(__current_data[15]);
	}

	public void setTempFileName(String value) {
		setCurrentData(15, value);
	}

	public Boolean getIsUpload() {
		return GenericBase.__getBoolean(__current_data[16]);
	}

	public void setIsUpload(Boolean value) {
		setCurrentData(16, value);
	}

	public Integer getProjectId() {
		return GenericBase.__getInt(__current_data[17]);
	}

	public void setProjectId(Integer value) {
		setCurrentData(17, value);
	}

	/**
	 * Casts the slot to Timestamp. If anything other than a Timestamp or null were stored at index
	 * 18, this would throw ClassCastException; the setter below always stores the converted
	 * Timestamp.
	 */
	public Date getStartTransferTime() {
		return generateDateFromTimestamp((Timestamp) __current_data[18]);
	}

	/**
	 * Converts the Date to a Timestamp before storing, so the getter's cast holds.
	 */
	public void setStartTransferTime(Date value) {
		setCurrentData(18, generateTimestampFromDate(value));
	}

	/**
	 * Same Timestamp cast as the start time, for index 19.
	 */
	public Date getEndTransferTime() {
		return generateDateFromTimestamp((Timestamp) __current_data[19]);
	}

	public void setEndTransferTime(Date value) {
		setCurrentData(19, generateTimestampFromDate(value));
	}

	public Integer getStatus() {
		return GenericBase.__getInt(__current_data[20]);
	}

	/**
	 * Status is stored as a plain Integer; this class gives no meaning to its values.
	 */
	public void setStatus(Integer value) {
		setCurrentData(20, value);
	}
}
