/*
 * Runs ad-hoc SQL through CommonUtils against four seeded rows: k is the prefix plus 0 to 3, st
 * alternates 0 and 1, amt runs 0.5 to 3.5. It covers positional and named parameters, where a null
 * or missing value drops its condition, single-row, scalar, count and paged reads, inserts,
 * updates and executeSql, and that a later preprocessSQL call leaves an earlier QueryArgument
 * alone.
 */
package delicacy.common;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// Ad-hoc SQL through CommonUtils on a table of this test (t7_sql); rows carry a prefix of their own
class CommonUtilsSqlDbTest {
	static final String P = "s" + System.nanoTime();
	static final String SQL = "select k, st from t7_sql where k like ? and st = ? order by k";
	static final String NAMED = "select k, st from t7_sql where k like :k and st = @st order by k";

	@BeforeAll
	static void rows() throws Exception {
		CommonUtils.executeSql("create table if not exists t7_sql (id serial primary key, k varchar(40), st int, amt numeric(10,2))");
		for (int i = 0; i < 4; i++) {
			CommonUtils.executeUpdate("insert into t7_sql (k, st, amt) values (?, ?, ?)", P + i, i % 2, new BigDecimal(i + ".5"));
		}
	}

	static Map<String, Object> r(int i) {
		return Map.of("k", P + i, "st", i % 2);
	}

	static Map<String, Object> args(Object k, Object st) {
		Map<String, Object> m = new HashMap<>();
		m.put("k", k);
		m.put("st", st);
		return m;
	}

	@Test
	void queryWithArguments() throws Exception {
		assertEquals(List.of(r(1), r(3)), CommonUtils.executeQuery(SQL, P + "%", 1));
		// A null argument drops the st condition, so all four rows come back; in the count below,
		// the long cut to an int would be 0 and match rows 0 and 2, so a count of 0 shows it was
		// bound whole.
		assertEquals(List.of(r(0), r(1), r(2), r(3)), CommonUtils.executeQuery(SQL, P + "%", null));
		// a Long outside the int range is bound whole
		assertEquals(0, CommonUtils.count("select 1 from t7_sql where st = ? and k like ?", 4294967296L, P + "%"));
	}

	@Test
	void namedParametersMissingDropTheirCondition() throws Exception {
		assertEquals(List.of(r(1), r(3)), CommonUtils.executeQuery(NAMED, args(P + "%", 1)));
		Map<String, Object> onlyK = new HashMap<>();
		onlyK.put("k", P + "%");
		// onlyK has no st key, so st = @st is dropped and all four rows return.
		assertEquals(List.of(r(0), r(1), r(2), r(3)), CommonUtils.executeQuery(NAMED, onlyK));
		// formatting a queried SQL without parameters keeps every condition, whatever the last query dropped
		String colons = "select k from t7_sql where k like :k and st = :st";
		// With st missing only the k condition applies, and only the row with the prefix plus 0
		// matches.
		assertEquals(List.of(Map.of("k", P + 0)), CommonUtils.executeQuery(colons, Map.of("k", P + 0)));
		assertEquals("SELECT\n  k\nFROM\n  t7_sql\nWHERE\n  k LIKE :k\n  AND st = :st\n", SQLProcessor.formatSQL(colons));
		assertEquals(2, CommonUtils.count(NAMED, args(P + "%", 1)));
		assertEquals(4, CommonUtils.count(NAMED, onlyK));
		// SQL without any condition
		assertEquals(List.of(Map.of("one", 1)), CommonUtils.executeQuery("select 1 as one", new HashMap<String, Object>()));
	}

	@Test
	void oneRowScalarCountAndPages() throws Exception {
		assertEquals(r(1), CommonUtils.selectOne(SQL, P + "%", 1));
		assertEquals(r(0), CommonUtils.selectOne(NAMED, args(P + "%", 0)));
		// The first argument names the column returned, k rather than the first column st, taken
		// from the first row of the descending order, the prefix plus 3.
		assertEquals(P + 3, CommonUtils.executeScalar("k", "select st, k from t7_sql where k like ? order by k desc", P + "%"));
		// Without a column name the first column of the first row is returned: rows 1 and 3 have
		// st 1, and the max of 1.5 and 3.5 is 3.50 at scale 2.
		assertEquals(new BigDecimal("3.50"), CommonUtils.executeScalar("select max(amt) from t7_sql where st = ? and k like '" + P + "%'", 1));
		assertEquals(2, CommonUtils.count(SQL, P + "%", 1));
		assertEquals(4, CommonUtils.count(SQL, P + "%", null));
		// Three lines per page over four rows gives totalLines 4 and totalPages 2.
		BaseCollection<GenericBase> pages = CommonUtils.getSQLPages(3, SQL, P + "%", null);
		assertEquals(4, pages.getTotalLines());
		assertEquals(2, pages.getTotalPages());
		// Page 2 at three lines a page starts after the third row, leaving only row 3, so pages
		// count from 1.
		assertEquals(List.of(r(3)), CommonUtils.executeQuery(2, 3, SQL, P + "%", null));
	}

	@Test
	void aLaterCallLeavesTheArgumentsOfAnEarlierOne() throws Exception {
		// Both calls use the same SQL text; the first QueryArgument must still hold the prefix
		// plus 0 after the second call.
		QueryArgument named = CommonUtils.preprocessSQL(NAMED, args(P + "0", 0));
		CommonUtils.preprocessSQL(NAMED, args(P + "1", 1));
		assertEquals(P + "0", named.getArguments()[0].getStringValue());
		QueryArgument positional = CommonUtils.preprocessSQL(SQL, P + "0", 0);
		CommonUtils.preprocessSQL(SQL, P + "1", 1);
		assertEquals(P + "0", positional.getArguments()[0].getStringValue());
	}

	@Test
	void updateInsertAndSql() throws Exception {
		String k = P + "u";
		Map<String, Object> inserted = CommonUtils.executeInsert("insert into t7_sql (k, st) values (?, ?)", k, 5);
		assertEquals(k, inserted.get("k"));
		assertEquals(5, inserted.get("st"));
		// The cast makes k the only vararg; left a String, it would match the overload that takes
		// a column name before the SQL.
		assertEquals(inserted.get("id"), CommonUtils.executeScalar("select id from t7_sql where k = ?", (Object) k));
		assertEquals(1, CommonUtils.executeUpdate("update t7_sql set st = ? where k = ?", 6, k));
		// A double cannot hold this number exactly, so the equality, and the count of 1, hold only
		// if the long is bound as it is.
		assertEquals(1, CommonUtils.executeUpdate("update t7_sql set st = 6 where k = ? and ?::bigint = 9007199254740993", k, 9007199254740993L));
		SqlResult q = CommonUtils.executeSql("select st from t7_sql where k = ?", k);
		assertEquals(List.of(Map.of("st", 6)), q.getCollection());
		SqlResult u = CommonUtils.executeSql("delete from t7_sql where k = ?", k);
		// For a statement that is not a query the SqlResult carries the update count instead of
		// rows.
		assertEquals(1, u.getUpdateResult());
		assertEquals(0, CommonUtils.count("select 1 from t7_sql where k = ?", k));
	}

	@Test
	void variablesOfABracketedJoinGroup() throws Exception {
		// c.st: st is in both tables outside the group, alias c in neither; d.y: y is in no table outside the group
		CommonUtils.executeSql("create table if not exists t7_sql2 (id int, st int)");
		String sql = "select a.k from t7_sql a, t7_sql2 b, (t7_sql c join t7_sql2 d on c.id = d.id) where c.st = :st and d.y = :y";
		SQLProcessor.findOutAllVariables(sql);
		List<VariableName> vns = SQLProcessor.GetFromSQLCache(sql).getVariableNames();
		// Both variables are found in the order they appear, named by their columns without the
		// aliases c and d.
		assertEquals(List.of("st", "y"), List.of(vns.get(0).getFieldName(), vns.get(1).getFieldName()));
	}
}
