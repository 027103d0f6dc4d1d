/*
 * Checks the name converters in CommonUtils, which turn underscore-style database names into
 * class, bean, Java and .NET names, and unformatBeanName, which turns them back. Also checks the
 * JSON and URL-query writers in MapUtils. Each check compares against a fixed expected string.
 */
package delicacy.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class NameFormattingTest {

	@Test
	void namesAreFormattedFromDatabaseStyle() {
		// name -> class, bean, java, net
		String[][] cases = {
				{ "user_name", "UserName", "UserName", "userName", "UserName" },
				{ "FILE_TRANSFER_KEY", "FileTransferKey", "FileTransferKey", "fileTransferKey", "FileTransferKey" },
				{ "column_1_name", "Column1Name", "Column1Name", "column1Name", "Column1Name" },
				{ "A1_b2", "A1B2", "A1B2", "a1B2", "A1B2" },
				{ "user-name.x y", "User-name.x y", "UserNameXY", "userNameXY", "UserNameXY" },
				{ "trailing_", "Trailing", "Trailing", "trailing", "Trailing" },
				{ "", "", "", "", "" } };
		for (String[] c : cases) {
			// The third argument is the failure message, so a failing row reports its own input.
			assertEquals(c[1], CommonUtils.formatClassName(c[0]), c[0]);
			assertEquals(c[2], CommonUtils.formatBeanName(c[0]), c[0]);
			assertEquals(c[3], CommonUtils.formatJavaName(c[0]), c[0]);
			assertEquals(c[4], CommonUtils.formatNetName(c[0]), c[0]);
		}
		// a name that already holds "__" is kept as it is
		assertEquals("a__b", CommonUtils.formatJavaName("a__b"));
	}

	@Test
	void unformatBeanNameGivesTheDatabaseNameBack() {
		for (String n : new String[] { "user_name", "file_transfer_key", "x" }) {
			assertEquals(n, CommonUtils.unformatBeanName(CommonUtils.formatBeanName(n)));
			assertEquals(n, CommonUtils.unformatBeanName(CommonUtils.formatJavaName(n)));
		}
		// The digit is not split off into its own part, so "Column1Name" gives "column1_name", not
		// "column_1_name". The round trip above therefore holds only for names without a separate
		// numeric part.
		assertEquals("column1_name", CommonUtils.unformatBeanName("Column1Name"));
		// A null name gives an empty string, not null.
		assertEquals("", CommonUtils.unformatBeanName(null));
	}

	@Test
	void mapUtilsWriteJsonAndUrls() {
		Map<String, Object> inner = new LinkedHashMap<>();
		inner.put("isOk", true);
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("user_name", "a\"b\\c");
		m.put("Column1", 12);
		m.put("skipped", null);
		m.put("when", new Date(1000));
		m.put("inner", inner);
		m.put("arr", new Object[] { 1, "x", inner });
		m.put("list", List.of("y", inner));
		String json = MapUtils.toJSON(m);
		// The "skipped" entry is left out because its value is null. The Date is written as
		// "__DATE__" followed by its milliseconds. Quotes and backslashes are escaped, entries are
		// separated by ", ", and nested maps, arrays and lists are written recursively.
		// LinkedHashMap keeps insertion order, which makes the expected text fixed.
		assertEquals("{\"user_name\":\"a\\\"b\\\\c\", \"Column1\":12, \"when\":\"__DATE__1000\", \"inner\":{\"isOk\":true}, "
				+ "\"arr\":[1, \"x\", {\"isOk\":true}], \"list\":[\"y\", {\"isOk\":true}]}", json);
		assertEquals("a\"b\\c", ((Map<?, ?>) JsonParser.parse(json)).get("user_name"));

		// null values are left out
		Map<String, Object> p = new LinkedHashMap<>();
		p.put("page_No1", 3);
		p.put("skipped", null);
		p.put("userId", "u7");
		assertEquals("http://h/p?page_No1=3&userId=u7", MapUtils.appendToUrl(p, "http://h/p"));
		// values are URL-encoded
		p.put("q", "a b&c=d \u4e2d");
		// A space becomes '+', '&' and '=' are percent-encoded, and the CJK character becomes its
		// three UTF-8 bytes.
		assertEquals("http://h/p?page_No1=3&userId=u7&q=a+b%26c%3Dd+%E4%B8%AD", MapUtils.appendToUrl(p, "http://h/p"));
	}
}
