/*
 * Pins the exact output of SQLProcessor in formatted mode (formatSQL) and compact mode
 * (unformatSQL). Formatted mode gives one clause per line with two-space steps, an optional prefix
 * indent, and a javaStyle switch that turns named variables into '?'. The inputs cover selects,
 * WITH, CASE, subqueries, DML, DDL, scripts, comments and variables. Several tests only require
 * that compact output never contains the text "null". The last test checks that SelectStatement
 * lists a FROM subquery as a child.
 */
package delicacy.common;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SqlFormatTest {

	/**
	 * One query that combines an alias, an aggregate, LEFT JOIN, LIKE, BETWEEN, a named variable,
	 * GROUP BY and ORDER BY DESC.
	 */
	static final String JOINED = "select a.id, a.name as nm, count(*) cnt from t_user a left join t_dept b on a.dept_id = b.id"
			+ " where a.name like ? and a.age between ? and ? and b.code = :code group by a.id, a.name order by a.id desc";

	@Test
	void formatsSelectWithJoinsGroupAndOrderInEveryMode() throws Exception {
		// compact first: the formatted requests after it must not get the cached compact text
		assertEquals("SELECT  a.id,  a.name AS nm,  COUNT(*) cnt FROM  t_user a   LEFT JOIN t_dept b ON a.dept_id = b.id\n"
				+ " WHERE a.name LIKE ?\n AND a.age BETWEEN ? AND ?\n AND b.code = ?\nGROUP BY  a.id,  a.name ORDER BY  a.id DESC ",
				SQLProcessor.unformatSQL(JOINED));
		String formatted = "SELECT\n  a.id,\n  a.name AS nm,\n  COUNT(*) cnt\nFROM\n  t_user a \n  LEFT JOIN t_dept b ON a.dept_id = b.id\n"
				+ "WHERE\n  a.name LIKE ?\n  AND a.age BETWEEN ? AND ?\n  AND b.code = :code\nGROUP BY\n  a.id,\n  a.name\nORDER BY\n  a.id DESC\n";
		assertEquals(formatted, SQLProcessor.formatSQL(JOINED));
		// javaStyle changes only the named variable; everything else is identical.
		assertEquals(formatted.replace(":code", "?"), SQLProcessor.formatSQL(JOINED, true));
		// The "    " prefix goes in front of every line, ahead of the usual two-space steps.
		String indented = SQLProcessor.formatSQL(JOINED, "    ", true);
		assertTrue(indented.startsWith("    SELECT\n      a.id,\n"), indented);
		assertTrue(indented.endsWith("    ORDER BY\n      a.id DESC\n"), indented);
	}

	@Test
	void formatsWithCaseAndSubqueryFormattedAndCompact() throws Exception {
		String sql = "with x as (select a, case when b>1 then 'y' else 'n' end c from t1 where a in (select id from t3)),"
				+ " y as (select b from t2) select * from x, y where x.a=y.b";
		// Each WITH entry is its own bracketed block, with the comma on a line of its own. CASE
		// branches go one step deeper, and the IN subquery is nested one level further.
		assertEquals("WITH x AS (\n  SELECT\n    a,\n    CASE \n      WHEN b > 1 THEN 'y'\n      ELSE 'n'\n    END c\n"
				+ "  FROM\n    t1\n  WHERE\n    a IN (\n      SELECT\n        id\n      FROM\n        t3\n    )\n)\n,\n"
				+ "y AS (\n  SELECT\n    b\n  FROM\n    t2\n)\nSELECT\n  *\nFROM\n  x\n  , y\nWHERE\n  x.a = y.b\n",
				SQLProcessor.formatSQL(sql));
		assertEquals("WITH x AS ( SELECT  a,  CASE   WHEN b > 1 THEN 'y'  ELSE 'n' END c FROM  t1  WHERE a IN (SELECT  id FROM  t3 )\n"
				+ ") ,\ny AS ( SELECT  b FROM  t2 ) SELECT  * FROM  x  , y  WHERE x.a = y.b\n", SQLProcessor.unformatSQL(sql));
	}

	@Test
	void formatsInsertUpdateDeleteCreateAndTwoStatements() throws Exception {
		// Each VALUES row becomes its own bracketed block, separated by a "," line.
		assertEquals("INSERT INTO t_user\n(\n  id,\n  name\n)\nVALUES\n(\n  1,\n  'a'\n)\n,\n(\n  2,\n  'b'\n)\n",
				SQLProcessor.formatSQL("insert into t_user(id,name) values(1,'a'),(2,'b')"));
		// UPDATE output has "UPDATE   " and " SET" spacing and, like DELETE, no final newline,
		// unlike SELECT.
		assertEquals("UPDATE   t_user\n SET\n  name = 'a',\n  age = 3\nWHERE\n  id = ?\n  AND x = 1",
				SQLProcessor.formatSQL("update t_user set name='a', age=3 where id=? and x=1"));
		assertEquals("DELETE FROM t_user\nWHERE\n  id = ?\n  AND x = 1", SQLProcessor.formatSQL("delete from t_user where id=? and x=1"));
		// VARCHAR is upper-cased but int is left as written.
		assertEquals("CREATE TABLE t\n(\n  a int,\n  b VARCHAR(10) \n)\n", SQLProcessor.formatSQL("create table t(a int, b varchar(10))"));
		// a script whose last part is only a comment
		assertEquals("SELECT\n  1\nFROM\n  t;\n-- done", SQLProcessor.formatSQL("select 1 from t; -- done"));
		// The first statement keeps its semicolon and the next one starts on a new line. The ';'
		// inside quotes does not split.
		assertEquals("SELECT\n  1\nFROM\n  t;\nUPDATE   t\n SET\n  a = 1\nWHERE\n  b = 'x;y'",
				SQLProcessor.formatSQL("select 1 from t; update t set a=1 where b='x;y'"));
	}

	@Test
	void compactModeNeverPrintsNullForMissingIndentation() throws Exception {
		// Function names are upper-cased, and commas inside function arguments get no line breaks.
		assertEquals("SELECT  MAX(b),  IF(a > 1,'x','y'),  COALESCE(a,b) c,  CASE   WHEN a = 1 THEN 'p'  ELSE 'q' END FROM  t ",
				SQLProcessor.unformatSQL("select max(b), if(a>1,'x','y'), coalesce(a, b) c, case when a=1 then 'p' else 'q' end from t"));
		// These inputs nest functions, subqueries and WITH in several places, and they include a
		// struct type. Their compact output is checked only for the absence of the text "null".
		String[] sqls = {
			"select coalesce((select max(x) from u where u.id=t.id), 0) c, if(a>1 and b<2,'x','y') from t",
			"select coalesce((select max(xxxxxxxxxxxxxxxxxxxxxx) from uuuuuuuuuuuuuuuuuuuuuuu where u.id=t.id and u.b = 2),"
					+ " bbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbb, case when a = 1 then 'p' else 'q' end) c from t",
			"select if(aaaaaaaaaaaaaaaaaaaaaaaaaaaaaa > 1 and bbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbb < 2,"
					+ " 'xxxxxxxxxxxxxxxxxxxxxxxxxxxxxx', 'yyyyyyyyyyyyyyyyyyyyyyyy') c from t",
			"select x from t where a in (select id from u where u.b=1) and b = 2",
			"with v as -- c\n (select 1 a) select a from v",
			"select * from t where id in (with v as (select 1 a) select a from v) and b = 1",
			"(with v as (select 1 a) select a from v)",
			"select * from (t1 join t2 on t1.a = t2.a) x where t1.b = 1",
			"select cast(x as struct<a:int,b:string>) y from t" };
		for (String sql : sqls) {
			String compact = SQLProcessor.unformatSQL(sql);
			assertFalse(compact.contains("null"), compact);
		}
	}

	@Test
	void printsTypeParametersAndSubqueryTokensWithoutNull() throws Exception {
		// With a struct<...> type argument, the output must not contain the text "null".
		String struct = SQLProcessor.formatSQL("select cast(x as struct<a:int,b:string>) y from t");
		assertFalse(struct.contains("null"), struct);
		String array = SQLProcessor.formatSQL("select cast(x as array<int>) y from t");
		// Exactly one '>' means the closing angle bracket is neither doubled nor lost.
		assertEquals(1, array.chars().filter(c -> c == '>').count(), array);
		String expr = "x + (select max(a) from u) + 1";
		java.util.List<Token> tokens = SQLProcessor.findAllTokens(expr);
		// The tokens are processed over the full range 0 to size-1. The (String) cast selects the
		// concatTokenNames overload whose null argument must not be printed.
		String sub = SelectStatement.concatTokenNames(SQLProcessor.processTokens(expr, tokens, 0, tokens.size() - 1), (String) null);
		assertFalse(sub.contains("null"), sub);
	}

	@Test
	void bracketsAWithBodyThatIsNotASelect() throws Exception {
		String values = "with x as (values (1),(2)) select * from x";
		// A VALUES body is kept in lower case, and each bracketed row is laid out as a block.
		assertEquals("WITH x AS (\n  values\n  (\n    1\n  ),\n  (\n    2\n  )\n)\nSELECT\n  *\nFROM\n  x\n", SQLProcessor.formatSQL(values));
		assertEquals("WITH x AS (  values\n (\n 1  ),\n (\n 2  )\n) SELECT  * FROM  x ", SQLProcessor.unformatSQL(values));
		String update = SQLProcessor.formatSQL("with u as (update t set a = 1 returning id) select * from u");
		// The UPDATE body starts on its own line after "(", and the closing bracket follows
		// "returning id".
		assertTrue(update.startsWith("WITH u AS (\nUPDATE") && update.contains("returning id\n)\nSELECT"), update);
	}

	@Test
	void keepsCommentsAndHashVariables() throws Exception {
		String sql = "select a -- first\n, b from t x -- tbl\n join u on u.id = x.id where b = 1 -- last";
		// Each line comment stays after its item. The comma before "b" moves to the end of the "a"
		// line, ahead of the comment.
		assertEquals("SELECT\n  a, -- first\n  b\nFROM\n  t x -- tbl\n  JOIN u ON u.id = x.id\nWHERE\n  b = 1 -- last\n",
				SQLProcessor.formatSQL(sql));
		// in compact text a line comment must still end its line, or it would swallow the rest
		assertEquals("SELECT  a, -- first\n b FROM  t x -- tbl\n JOIN u ON u.id = x.id\n WHERE b = 1 -- last\n",
				SQLProcessor.unformatSQL(sql));
		// With comma-led FROM items, each table keeps its own trailing comment.
		assertEquals("SELECT\n  a\nFROM\n  t1 -- one\n  , t2 -- two\nWHERE\n  t1.a = t2.a\n",
				SQLProcessor.formatSQL("select a from t1 -- one\n, t2 -- two\n where t1.a = t2.a"));
		// #name# variables are kept as written, and a block comment inside a call's brackets is
		// kept as well.
		assertEquals("SELECT\n  a\nFROM\n  t\nWHERE\n  a = #name#\n", SQLProcessor.formatSQL("select a from t where a = #name#"));
		assertEquals("SELECT\n  NOW(/* none */)\nFROM\n  t\n", SQLProcessor.formatSQL("select now(/* none */) from t"));
	}

	@Test
	void keepsVariableNamesThatAreKeywords() throws Exception {
		// Variables named after keywords (key, order, limit, user) are neither upper-cased nor
		// broken up.
		String sql = "select a from t where k = :key and o = @order and l = :limit and u = :user";
		assertEquals("SELECT\n  a\nFROM\n  t\nWHERE\n  k = :key\n  AND o = @order\n  AND l = :limit\n  AND u = :user\n",
				SQLProcessor.formatSQL(sql));
		assertEquals("SELECT\n  a\nFROM\n  t\nWHERE\n  k = ?\n  AND o = ?\n  AND l = ?\n  AND u = ?\n", SQLProcessor.formatSQL(sql, true));
		// key and order are missing from the map, so their conditions are dropped.
		assertEquals("SELECT\n  a\nFROM\n  t\nWHERE\n  l = ?\n  AND u = ?\n",
				SQLProcessor.formatSQL(sql, "", true, java.util.Map.of("user", 1, "limit", 2)));
		assertEquals("SELECT\n  a\nFROM\n  t\nWHERE\n  k = ?\n  AND u = ?\n",
				SQLProcessor.formatSQL(sql, "", true, java.util.Map.of("user", 1, "key", "k")));
	}

	@Test
	void listsTheStatementsOfASubqueryInFrom() throws Exception {
		// generateSelectChildren is called before getChildren. The child keeps the subquery's
		// original lower-case text.
		SelectStatement ss = SQLProcessor.GetFromSQLCache("select x.a from (select a from t where b = 1) x").getProcessedStatement().getStatement();
		ss.generateSelectChildren();
		assertEquals(1, ss.getChildren().size());
		assertEquals("select a from t where b = 1", ((SelectStatement) ss.getChildren().get(0)).getSql());
	}
}
