/*
 * Saves file-transfer progress events into a FileTransferProgress row keyed by transfer key,
 * inserting the row the first time a key is seen and updating it afterwards. A static map
 * remembers the completed size last written for each transfer key, so an event whose size has not
 * moved skips the database. The entry is dropped once the completed size equals the file size.
 * setDataFromFileInfo copies the event onto the bean and works out the percent and status before
 * each save or update. Exceptions are printed and swallowed.
 */
package delicacy.file.common;

import delicacy.common.BaseFileInfo;
import delicacy.common.FileProgressHandler;
import delicacy.common.GenericBase;
import delicacy.system.bean.BaseFileTransferProgress;
import delicacy.system.dao.FileTransferProgress;

import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

public class DefaultFileTransferProgressHandler implements FileProgressHandler {

	/**
	 * Maps each transfer key to the completed size last saved, shared by every instance and
	 * thread.
	 */
	public static ConcurrentHashMap<String, Integer> GLOBALEVENTS = new ConcurrentHashMap<>();

	@Override
	public void onProgressChanged(BaseFileInfo event) {
		try {
			Integer lastTransfered = GLOBALEVENTS.get(event.getTransferKey());

			if (lastTransfered != null && lastTransfered == event.getCompletedSize()) {
				//没有变化，不处理 
				return;
			}

			FileTransferProgress dao = new FileTransferProgress();
			dao.setConditionFileTransferKey("=", event.getTransferKey());
			BaseFileTransferProgress bean = dao.executeQueryOneRow();

			if (bean == null) {

				bean = new BaseFileTransferProgress();
				setDataFromFileInfo(bean, event);
				dao.setDataFromBase(bean);
				dao.setStartTransferTime(new Date());
				dao.save();

				// The id of the newly saved row is written back into the event as its file id.
				event.setFileId(dao.getFileTransferProgressId());
			} else {
				dao.setDataFromBase(bean);
				dao.clearModifiedFlags();

				setDataFromFileInfo(bean, event);
				dao.setDataFromBase(bean);
				dao.update();
			}

			GLOBALEVENTS.put(event.getTransferKey(), event.getCompletedSize());

			if (event.getCompletedSize() == event.getFileSize()) {
				//传输完成 
				GLOBALEVENTS.remove(event.getTransferKey());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Percent is transferred size over file size times 100, so 512 of 2048 gives 25. When the file
	 * size is null or 0 the percent is left as it was. Status becomes 1 once the integer part of
	 * the percent reaches 100, otherwise 0.
	 */
	private void setDataFromFileInfo(BaseFileTransferProgress bean, BaseFileInfo event) {
		bean.setFileKey(event.getFileKey());
		bean.setFileSize(event.getFileSize());
		bean.setFileTransferKey(event.getTransferKey());
		bean.setFullFileName(event.getFileName());
		bean.setRequestCompanyId(event.getSrcCompanyId());
		bean.setRequestUserId(event.getSrcUserId());
		bean.setRequestWorkplaceId(event.getSrcWorkplaceId());
		bean.setRequestMacAddress(event.getSrcMacAddress());
		bean.setRequestIpAddress(event.getSrcIpAddress());
		bean.setRequestMachineName(event.getSrcMachineName());
		bean.setTempFileName(event.getTempFileName());
		bean.setRequestPublicAddress(event.getSrcPublicAddress());
		bean.setRequestProcessorName(event.getRequestProcessorName());
		bean.setIsUpload(event.getIsUpload());
		bean.setProjectId(event.getProjectId());
		bean.setEndTransferTime(event.getLastOperateTime());

		bean.setTransferedSize((long) event.getCompletedSize());
		if (bean.getTransferedSize() != null && bean.getFileSize() != null && bean.getFileSize() > 0) {

			bean.setTransferPercent(GenericBase.__getDecimalScience((double) bean.getTransferedSize()
					/ bean.getFileSize().doubleValue() * 100, 4));
		}

		if (bean.getTransferPercent() != null && bean.getTransferPercent().intValue() >= 100) {
			bean.setStatus(1);
		} else {
			bean.setStatus(0);
		}
	}
}
