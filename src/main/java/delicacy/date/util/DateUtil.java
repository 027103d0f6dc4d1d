package delicacy.date.util;

import java.util.Date;

// Date helpers.
public class DateUtil {

	// the date as JavaScript counts it (milliseconds since 1970-01-01 UTC); safe as a file name stem
	public static String getJavaScriptString(Date date) {
		return String.valueOf(date.getTime());
	}
}
