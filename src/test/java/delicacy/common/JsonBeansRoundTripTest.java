/*
 * Round-trips the JSON beans: each is written with toJSON, read back with setDataFromJSON or
 * setDataFromMap, and written again, and the two texts must match. The exact expected strings fix
 * the key order and the escaping of quotes, backslashes and newlines, so a change to either breaks
 * these tests. BaseCollection is also checked in its error, total-only and other envelope forms.
 */
package delicacy.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

// Beans are compared by their JSON (they have no equals()).
class JsonBeansRoundTripTest {

	private static KeyValuePair kv(String key, String value) {
		KeyValuePair k = new KeyValuePair();
		k.setKey(key);
		k.setValue(value);
		return k;
	}

	@Test
	void conditionComesBackWithPagingFreeConditionAndKeyValues() {
		GenericCondition c = new GenericCondition();
		// A partial JSON sets only the paging fields; the rest are set through setters below.
		c.setDataFromJSON("{\"currentPage\":2,\"pageLines\":15}");
		c.setIncludeDetail(true);
		c.setFreeCondition("name = 'a\"b' or path like 'C:\\tmp%'");
		c.setKeyValues(new KeyValuePair[] { kv("na\"me", "v\n1"), kv("k2", "v2") });
		String json = c.toJSON();
		// A double quote is written as backslash-quote, a backslash is doubled and a newline
		// becomes backslash-n; the two key/value objects are joined by a comma and a blank.
		assertEquals("{\"currentPage\":2,\"pageLines\":15,\"includeDetail\":true,"
				+ "\"freeCondition\":\"name = 'a\\\"b' or path like 'C:\\\\tmp%'\","
				+ "\"keyValues\":[{\"key\":\"na\\\"me\",\"value\":\"v\\n1\"}, {\"key\":\"k2\",\"value\":\"v2\"}]}", json);
		GenericCondition back = new GenericCondition();
		back.setDataFromJSON(json);
		// Reading back and writing again gives the same text, and the getters below return the
		// unescaped values.
		assertEquals(json, back.toJSON());
		assertEquals("name = 'a\"b' or path like 'C:\\tmp%'", back.getFreeCondition());
		assertEquals(15, back.getPageLines());
	}

	@Test
	void fileInfoColumnAndQueryConditionComeBack() throws Exception {
		BaseFileInfo f = new BaseFileInfo();
		f.setFileId(3);
		f.setSrcUserId(5);
		f.setFileName("C:\\in \"q\".txt");
		// A size above the int range, which must come back as the same long.
		f.setFileSize(123456789012345L);
		f.setIsUpload(false);
		BaseFileInfo fb = new BaseFileInfo();
		fb.setDataFromJSON(f.toJSON());
		assertEquals(f.toJSON(), fb.toJSON());
		assertEquals(123456789012345L, fb.getFileSize());

		// the remark has its own key: the caption is not overwritten by it and no key repeats
		TableColumn tc = new TableColumn();
		tc.setColumnName("user_name");
		tc.setCaption("User");
		tc.setRemark("login name");
		tc.setDataType(DataTypes.DATATYPE_STRING);
		tc.setColumnSize(64);
		// formattedName is derived from columnName, user_name giving userName.
		assertEquals("{\"columnName\":\"user_name\",\"caption\":\"User\",\"remark\":\"login name\",\"formattedName\":\"userName\","
				+ "\"dataType\":0,\"isPrimaryKey\":false,\"nullable\":true,\"columnSize\":64,\"decimalDigits\":0,\"scale\":0}", tc.toJSON());
		TableColumn tb = new TableColumn();
		tb.setDataFromJSON(tc.toJSON());
		assertEquals(tc.toMap(), tb.toMap());
		assertEquals(64, tb.getColumnSize());

		// conditionNo is a per-thread serial number given by the constructor, so it is left out of the comparison
		QueryCondition q = SQLProcessor.findAllExpression("(x like :x or y = 'q\"') and z = 1").get(0);
		String json = q.toJSON();
		// The quote inside the literal is escaped in fullCondition, and the whole filter is the
		// top-level condition.
		assertTrue(json.contains("\"isTopLevel\":true,\"fullCondition\":\"(x like :x or y = 'q\\\"') and z = 1\""), json);
		QueryCondition qb = new QueryCondition();
		qb.setDataFromJSON(json);
		assertTrue(qb.getIsTopLevel());
		assertEquals(2, qb.getChildren().size());
		assertEquals(json.replaceAll("\"conditionNo\":\\d+,", ""), qb.toJSON().replaceAll("\"conditionNo\":\\d+,", ""));
	}

	@Test
	void treeIsWrittenAsJsonAndReadBackWithItsChildren() {
		BaseTreeNode root = node(1, "root \"r\"");
		BaseTreeNode kid = node(2, "kid");
		kid.setChildren(new ArrayList<>(List.of(node(3, "grandkid"))));
		root.setChildren(new ArrayList<>(List.of(kid)));
		String json = BaseTreeNode.toJSON(List.of(root, node(9, "other")));
		List<BaseTreeNode> back = new ArrayList<>();
		// JsonParser yields a list of maps, each turned back into a node with its children.
		for (Object m : (List<?>) JsonParser.parse(json)) {
			BaseTreeNode n = new BaseTreeNode();
			n.setDataFromMap(cast(m));
			back.add(n);
		}
		assertEquals(json, BaseTreeNode.toJSON(back));
		// getNodeById finds id 3 two levels down, so its search goes into children.
		assertEquals("grandkid", BaseTreeNode.getNodeById(back, 3).getTitle());

		// userData is written under its own key
		Map<String, Object> ud = new LinkedHashMap<>();
		ud.put("x", 1);
		BaseTreeNode leaf = node(4, "leaf");
		leaf.setUserData(ud);
		// Without children the node is written with leaf true; userData comes after title and
		// before attr.
		assertEquals("{\"id\":4,\"text\":\"leaf\",\"title\":\"leaf\",\"userData\":{\"x\":1},\"attr\":{\"id\":4,\"title\":\"leaf\"},\"leaf\":true}",
				leaf.toJSON());
		// The parsed userData equals the LinkedHashMap because Map equality compares entries only.
		assertEquals(ud, cast(JsonParser.parse(leaf.toJSON())).get("userData"));
	}

	private static BaseTreeNode node(int id, String title) {
		BaseTreeNode n = new BaseTreeNode();
		n.setId(id);
		n.setTitle(title);
		return n;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> cast(Object o) {
		return (Map<String, Object>) o;
	}

	@Test
	void collectionEnvelopesAreWrittenAndReadBack() throws Exception {
		BaseCollection<KeyValuePair> bc = new BaseCollection<>();
		bc.setCollections(new ArrayList<>(List.of(kv("na\"me", "v"), kv("k2", "\\"))));
		bc.setTotalLines(12);
		bc.setCurrentPage(2);
		bc.setPageLines(10);
		bc.setTotalPages(2);
		bc.setRecordNumber(2);
		Map<String, Object> ud = new LinkedHashMap<>();
		ud.put("x", 1);
		ud.put("l", List.of("a\"", 2));
		bc.setUserData(ud);
		String rows = "[{\"key\":\"na\\\"me\",\"value\":\"v\"},{\"key\":\"k2\",\"value\":\"\\\\\"}]";
		String json = bc.toJSON();
		// totalLines is written as totalResultsAvailable and the rows as Result, inside a
		// ResultSet object with status 0.
		assertEquals("{\"ResultSet\":{\"status\":0,\"errors\":\"success\",\"success\":true,\"totalPages\":2,\"totalResultsAvailable\":12,"
				+ "\"currentPage\":2,\"recordNumber\":2,\"pageLines\":10,\"metadata\":{},\"Result\":" + rows
				+ ",\"userData\":{\"x\":1,\"l\":[\"a\\\"\",2]}}}", json);
		BaseCollection<KeyValuePair> back = new BaseCollection<>();
		// The factory builds one KeyValuePair for each row of Result.
		back.setDataFromJSON(KeyValuePair::new, json);
		assertEquals(json, back.toJSON());
		assertEquals("success", back.getMessage());

		// an error: quotes are dropped, the rest escaped; a String userData is escaped too
		bc.setUserData("say \"hi\"");
		back = new BaseCollection<>();
		// toJSON with a message writes an error envelope; reading it back gives status -1 and the
		// message with its quotes removed.
		back.setDataFromJSON(KeyValuePair::new, bc.toJSON("bad \"x\" in C:\\d\nend"));
		assertEquals(-1, back.getStatus());
		assertEquals("bad x in C:\\d\nend", back.getMessage());
		assertEquals("say \"hi\"", back.getUserData());
		// outTotal writes the paging totals only, without metadata, rows or userData.
		assertEquals("{\"ResultSet\":{\"status\":0,\"errors\":\"success\",\"success\":true,\"totalPages\":2,\"totalResultsAvailable\":12,"
				+ "\"currentPage\":2,\"recordNumber\":2,\"pageLines\":10}}", bc.outTotal());

		assertEquals("{\"@odata.context\":\"http://h/odata/$metadata#Users\",\"value\":" + rows + "}", bc.toODataV4("http://h/odata", "Users"));
		// This envelope keeps the quotes and doubles the backslash in the message, with status -1,
		// startRow and endRow 0 and totalRows 12.
		String gwt = bc.getSmartGWTJSON("failed in C:\\tmp");
		assertEquals("{\"response\":{\"status\":-1,\"errors\":\"failed in C:\\\\tmp\",\"endRow\":0,\"startRow\":0,\"totalRows\":12,\"data\":" + rows
				+ ",\"userData\":\"say \\\"hi\\\"\"}}", gwt);
		assertEquals("failed in C:\\tmp", cast(cast(JsonParser.parse(gwt)).get("response")).get("errors"));
		// A new collection has no userData, so none is read back.
		assertNull(cast(cast(JsonParser.parse(new BaseCollection<KeyValuePair>().getSmartGWTJSON())).get("response")).get("userData"));
	}
}
