/*
 * On each run, passes every queued event to every registered handler, then removes events that are
 * complete or whose last operation is more than 60 seconds old.
 */
package delicacy.file.common;

import java.util.TimerTask;

public class FileProgressTask extends TimerTask {

	@Override
	public void run() {
		FileProgressCommon.FILEPROGRESSEVENTS.values().stream().map((event) -> {
			FileProgressCommon.FILEPROGRESSHANDLERS.forEach((h) -> {
				h.onProgressChanged(event);
			});

			return event;
		}).filter((event) -> (event.getFileSize() != null && event.getCompletedSize() >= event.getFileSize()
				|| System.currentTimeMillis() - event.getLastOperateTime().getTime() > 60000)).forEachOrdered((event) -> {
					FileProgressCommon.FILEPROGRESSEVENTS.remove(event.getTransferKey());
				});
	}

}
