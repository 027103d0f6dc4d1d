/*
 * Exercises saving rows from maps: saveMainTable inserts when the map has no key and updates when
 * it has one, and saveDetailTable brings the detail rows of one foreign key into line with a given
 * list or a single record. The tables are created once if absent, the cached schema is refreshed
 * before any save, and each test reads its rows back with plain SQL, whose keys come back in
 * camelCase, such as orderId for order_id.
 */
package delicacy.common;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// Saving a main row and its detail rows from maps, on tables of this test read back through getCachedTable
class CommonUtilsSaveDbTest {
	/**
	 * Codes carry this per-run prefix because the tables are never dropped, so rows from earlier
	 * runs stay and must not be mistaken for this run's.
	 */
	static final String P = "o" + System.nanoTime();

	@BeforeAll
	static void tables() throws Exception {
		CommonUtils.executeSql("create table if not exists t7_order (order_id serial primary key, code varchar(40), amount numeric(10,2), qty int)");
		CommonUtils.executeSql("create table if not exists t7_line (line_id serial primary key, order_id int, item varchar(20), price numeric(10,2))");
		CommonUtils.executeSql("create table if not exists t7_note (note_id bigserial primary key, order_id int, body varchar(20))");
		// Refreshed after the creates, so tables made just now are in the cached schema the saves
		// read.
		DatabaseSchema.updateCachedDatabaseTables();
	}

	static Object newOrder(String code) throws Exception {
		Map<String, Object> o = new HashMap<>();
		o.put("code", code);
		o.put("amount", new BigDecimal("5.50"));
		o.put("qty", 2);
		// No orderId in the map, so this is an insert; the returned key is the foreign key the
		// detail tests use.
		return CommonUtils.saveMainTable("t7_order", o);
	}

	static Map<String, Object> line(String item, Object price) {
		Map<String, Object> m = new HashMap<>();
		m.put("item", item);
		m.put("price", price);
		return m;
	}

	/**
	 * Leaves out line_id so results compare with fixed maps; ordering by item keeps the list order
	 * stable.
	 */
	static List<Map<String, Object>> lines(Object orderId) throws Exception {
		return CommonUtils.executeQuery("select item, price from t7_line where order_id = ? order by item", orderId);
	}

	@Test
	void saveMainTableInsertsThenUpdatesChangedColumns() throws Exception {
		Object id = newOrder(P + "a");
		assertEquals(Map.of("orderId", id, "code", P + "a", "amount", new BigDecimal("5.50"), "qty", 2),
				CommonUtils.selectOne("select * from t7_order where order_id = ?", id));
		Map<String, Object> m = new HashMap<>();
		m.put("orderId", id);
		// A double for a numeric(10,2) column, read back below as 5.70, while code, absent from
		// this map, keeps its value.
		m.put("amount", 5.7);
		m.put("qty", 3);
		assertEquals(id, CommonUtils.saveMainTable("t7_order", m));
		assertEquals(Map.of("orderId", id, "code", P + "a", "amount", new BigDecimal("5.70"), "qty", 3),
				CommonUtils.selectOne("select * from t7_order where order_id = ?", id));
		m.put("qty", null);                    // a null for an int column
		CommonUtils.saveMainTable("t7_order", m);
		// A key present with a null value is written as NULL, unlike an absent key, which leaves
		// its column as it was.
		assertNull(CommonUtils.selectOne("select qty from t7_order where order_id = ?", id).get("qty"));
	}

	@Test
	void saveDetailTableUpdatesInsertsAndDeletesByForeignKey() throws Exception {
		Object id = newOrder(P + "b");
		// A second order whose line must survive the saves on the first, showing that deletes are
		// limited to the given foreign key.
		Object other = newOrder(P + "c");
		CommonUtils.saveDetailTable(new ArrayList<>(List.of(line("x", new BigDecimal("7.00")))), "t7_line", "order_id", other);
		CommonUtils.saveDetailTable(new ArrayList<>(List.of(line("a", new BigDecimal("1.00")), line("b", new BigDecimal("1.00")), line("c", new BigDecimal("1.00")))),
				"t7_line", "order_id", id);
		List<Map<String, Object>> stored = CommonUtils.executeQuery("select line_id, item, price from t7_line where order_id = ? order by item", id);
		assertEquals(3, stored.size());

		Map<String, Object> a = new HashMap<>(stored.get(0));
		a.put("price", new BigDecimal("2.25"));
		// Row a is changed, c is passed unchanged with its key, d is new without one and b is left
		// out, so the save is expected to update a, keep c, insert d and delete b.
		List<Map<String, Object>> next = new ArrayList<>(List.of(a, new HashMap<>(stored.get(2)), line("d", 3)));
		CommonUtils.saveDetailTable(next, "t7_line", "order_id", id);
		assertEquals(List.of(Map.of("item", "a", "price", new BigDecimal("2.25")), Map.of("item", "c", "price", new BigDecimal("1.00")),
				Map.of("item", "d", "price", new BigDecimal("3.00"))), lines(id));
		assertEquals(List.of(Map.of("item", "x", "price", new BigDecimal("7.00"))), lines(other));
	}

	@Test
	void saveOneDetailRecordFindsItByForeignKey() throws Exception {
		Object id = newOrder(P + "e");
		CommonUtils.saveDetailTable("t7_line", line("e", 1), "order_id", id);
		// Same foreign key again: the single-record save replaces the earlier row instead of
		// adding one, so one line with price 2.00 remains.
		CommonUtils.saveDetailTable("t7_line", line("e", 2), "order_id", id);
		assertEquals(List.of(Map.of("item", "e", "price", new BigDecimal("2.00"))), lines(id));
	}

	@Test
	@SuppressWarnings("unchecked")
	void saveDetailTableMatchesJsonKeysToBigintKeys() throws Exception {
		Object id = newOrder(P + "d");
		CommonUtils.saveDetailTable(new ArrayList<>(List.of(new HashMap<>(Map.of("body", "old")))), "t7_note", "order_id", id);
		Object noteId = CommonUtils.selectOne("select note_id from t7_note where order_id = ?", id).get("noteId");
		// the key read back is a Long, the same key parsed from JSON an Integer
		CommonUtils.saveDetailTable((List<Map<String, Object>>) JsonParser.parse("[{\"noteId\":" + noteId + ",\"body\":\"new\"}]"), "t7_note", "order_id", id);
		// One row with the same key and the new body, so the Integer key matched the Long one and
		// the row was updated, not deleted and inserted anew.
		assertEquals(List.of(Map.of("noteId", noteId, "body", "new")), CommonUtils.executeQuery("select note_id, body from t7_note where order_id = ?", id));
	}
}
