/*
 * Static registry shared by the progress classes: the latest progress event for each transfer key,
 * and the handlers that FileProgressTask passes those events to.
 */
package delicacy.file.common;

import delicacy.common.BaseFileInfo;
import delicacy.common.FileProgressHandler;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class FileProgressCommon {

	public static ConcurrentHashMap<String, BaseFileInfo> FILEPROGRESSEVENTS = new ConcurrentHashMap<>();
	public static ArrayList<FileProgressHandler> FILEPROGRESSHANDLERS = new ArrayList<>();

	public static void addFileProgressListener(FileProgressHandler h) {
		FILEPROGRESSHANDLERS.add(h);
	}

	public static void removeFileProgressListener(FileProgressHandler h) {
		FILEPROGRESSHANDLERS.remove(h);
	}

	public static void addEventToQueue(String transferKey, BaseFileInfo event) {
		// A newer event for the same key replaces the queued one, so only the latest state is
		// handled.
		FILEPROGRESSEVENTS.put(transferKey, event);
	}
}
