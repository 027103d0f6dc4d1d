/*
 * Servlet loaded at startup that registers the database-saving progress handler and runs
 * FileProgressTask every 300 ms after a 10 ms delay, cancelling the timer on destroy.
 */
package delicacy.file.common;

import java.util.Timer;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;

@WebServlet(name = "FileProgressTimer", loadOnStartup = 1, urlPatterns = {
		"/FileProgressTimer" })
public class FileProgressTimer extends HttpServlet {

	private final Timer fileProgressTimer = new Timer("fileProgressTimer");

	@Override
	public void init() {
		FileProgressCommon.addFileProgressListener(new DefaultFileTransferProgressHandler());

		fileProgressTimer.schedule(new FileProgressTask(), 10, 300);
	}

	@Override
	public void destroy() {
		fileProgressTimer.cancel();
	}

}
