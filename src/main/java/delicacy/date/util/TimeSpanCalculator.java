/*
 * Measures the milliseconds between the two most recent recordTime calls, which are kept on a
 * stack.
 */
package delicacy.date.util;

import java.util.Stack;

public class TimeSpanCalculator {

	private final Stack<Long> timeStack = new Stack<>();

	public void recordTime() {
		timeStack.push(System.currentTimeMillis());
	}

	public long getLastTime() {
		if (timeStack.size() < 2) {
			return 0;
		} else {
			long time1, time0;

			time1 = timeStack.pop();
			time0 = timeStack.pop();

			long result = (time1 - time0);
			// Only the newer time goes back on the stack, so each call drops one entry, and with
			// fewer than two entries the result is 0.
			timeStack.push(time1);

			return result;
		}
	}
}
