/*
 * Checks the page and count SQL that PagenationUtils builds for each database type code, on top of
 * SQLProcessor's formatted text. It also checks that texts formatted with different options or
 * null patterns are cached apart. main is run with System.out captured so its output can be
 * inspected.
 */
package delicacy.common;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class PagenationUtilsTest {

	/**
	 * Mixing a positional '?' with the named ':code' makes javaStyle and non-javaStyle output
	 * distinguishable.
	 */
	static final String SQL = "select id, name from t_page where dept = ? and code = :code order by name";
	/**
	 * This is the formatted text expected before each paging suffix when code is null. It has no
	 * code condition but keeps the ORDER BY.
	 */
	static final String X = "SELECT\n  id,\n  name\nFROM\n  t_page\nWHERE\n  dept = ?\nORDER BY\n  name\n";

	@Test
	void paginationSqlForEachDatabaseType() throws Exception {
		// formatted first with javaStyle=false: pagination must not get the text that keeps :code
		assertTrue(SQLProcessor.formatSQL(SQL).contains("code = :code"));
		Object[] params = { 5, null };
		// Type 0 appends "LIMIT ? OFFSET ?" and type 1 appends " LIMIT ? , ?". Type 2 wraps the
		// query in a rownum select limited by BETWEEN. Types 3 and 4 append OFFSET/FETCH and
		// differ only by a leading space.
		assertEquals(X + "LIMIT ? OFFSET ?", PagenationUtils.QueryPagination(0, "id,name", SQL, "", params));
		assertEquals(X + " LIMIT ? , ?", PagenationUtils.QueryPagination(1, "id,name", SQL, "", params));
		assertEquals("SELECT *  FROM ( SELECT a.*, rownum as ID__NO FROM ( " + X + " ) a ) WHERE ID__NO BETWEEN ? AND ? ",
				PagenationUtils.QueryPagination(2, "id,name", SQL, "", params));
		assertEquals(X + " OFFSET ? ROWS FETCH NEXT ? ROWS ONLY", PagenationUtils.QueryPagination(4, "id,name", SQL, "", params));
		assertEquals(X + "OFFSET ? ROWS FETCH NEXT ? ROWS ONLY", PagenationUtils.QueryPagination(3, "id,name", SQL, "", params));
		// a null argument drops its condition; a later call without parameters keeps it
		String one = "select id from t_page where dept = ?";
		// With type 3 and no ORDER BY in the query, "ORDER BY 1" is inserted before OFFSET/FETCH.
		// The single null value drops the only condition, so WHERE is gone.
		assertEquals("SELECT\n  id\nFROM\n  t_page\nORDER BY 1\nOFFSET ? ROWS FETCH NEXT ? ROWS ONLY",
				PagenationUtils.QueryPagination(3, "id", one, "", new Object[] { null }));
		// A null array, unlike an array holding a null, drops nothing.
		assertEquals("SELECT\n  id\nFROM\n  t_page\nWHERE\n  dept = ?\nORDER BY 1\nOFFSET ? ROWS FETCH NEXT ? ROWS ONLY",
				PagenationUtils.QueryPagination(3, "id", one, "", null));
	}

	@Test
	void countSqlForEachDatabaseTypeWithoutOrderBy() throws Exception {
		String inner = "SELECT\n  id,\n  name\nFROM\n  t_page\nWHERE\n  dept = ?\n";
		// The trailing values 5 and null bind dept and code, so the code condition is dropped and
		// the ORDER BY is removed from the inner text. Only the wrapper differs by type: "AS AAA"
		// for type 0, no alias for type 2, and "A_A_A" for type 3.
		assertEquals("SELECT COUNT(1) FROM (" + inner + " ) AS AAA ", PagenationUtils.generateTotalPagesSQL(SQL, 0, 5, null));
		assertEquals("SELECT COUNT(1) FROM (" + inner + " )", PagenationUtils.generateTotalPagesSQL(SQL, 2, 5, null));
		assertEquals("SELECT COUNT(1) FROM (" + inner + " ) A_A_A", PagenationUtils.generateTotalPagesSQL(SQL, 3, 5, null));
		// no arguments, even after a call that dropped a condition: nothing is dropped
		// (CommonUtils.getSQLPages passes the already prepared SQL this way)
		String two = "select id from t_page where dept = ? and name = ?";
		assertEquals("SELECT COUNT(1) FROM (SELECT\n  id\nFROM\n  t_page\nWHERE\n  dept = ?\n ) AS AAA ",
				PagenationUtils.generateTotalPagesSQL(two, 0, 5, null));
		assertEquals("SELECT COUNT(1) FROM (SELECT\n  id\nFROM\n  t_page\nWHERE\n  dept = ?\n  AND name = ?\n ) AS AAA ",
				PagenationUtils.generateTotalPagesSQL(two, 0));
	}

	@Test
	void mainPrintsTheSqlServerPageOfARecursiveQuery() throws Exception {
		// The real stream is kept so the finally block can restore it for later tests. The
		// replacement flushes on each write and encodes as UTF-8, matching the decoding below.
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			PagenationUtils.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String printed = buf.toString("UTF-8");
		// The second argument prints the captured text if the check fails.
		assertTrue(printed.startsWith("WITH RECURSIVE rts\n"), printed);
		assertTrue(printed.contains("    B001002 = ?\n  UNION ALL\n"), printed);
		assertTrue(printed.endsWith("ORDER BY\n  node_level\nOFFSET ? ROWS FETCH NEXT ? ROWS ONLY\n"), printed);
	}

	@Test
	void formattedTextAndPageTextAreCachedApart() throws Exception {
		// formatSQL's key for ("", javaStyle=false) must not be the page key of two non-null arguments
		String sql = "select id from t_cache where dept = ? and code = :code";
		// The one-argument formatSQL is not javaStyle, so :code stays in the text.
		assertTrue(SQLProcessor.formatSQL(sql).contains(":code"));
		// With both values present, the paging text must show "code = ?" and not the ":code" text
		// formatted just before it.
		assertEquals("SELECT\n  id\nFROM\n  t_cache\nWHERE\n  dept = ?\n  AND code = ?\nLIMIT ? OFFSET ?",
				PagenationUtils.QueryPagination(0, "id", sql, "", new Object[] { 5, 7 }));
		// and the page text of two null arguments must not be unformatSQL's text
		String two = "select id from t_cache where dept = ? and code = ?";
		// The result is ignored; this call only produces the page text for the all-null pattern.
		PagenationUtils.QueryPagination(0, "id", two, "", new Object[] { null, null });
		// unformatSQL must still keep both conditions, in compact form.
		assertEquals("SELECT  id FROM  t_cache  WHERE dept = ?\n AND code = ?\n", SQLProcessor.unformatSQL(two));
	}

	@Test
	void countSqlOfAWithQueryLeavesOutTheOrderByOfItsFinalQuery() throws Exception {
		// For a WITH query, only the final select's ORDER BY is removed. The WITH part stays
		// inside the count wrapper, which gets the type-3 alias A_A_A.
		assertEquals("SELECT COUNT(1) FROM (WITH x AS (\n  SELECT\n    a\n  FROM\n    t_page\n)\nSELECT\n  a\nFROM\n  x\n ) A_A_A",
				PagenationUtils.generateTotalPagesSQL("with x as (select a from t_page) select a from x order by a", 3));
	}
}
