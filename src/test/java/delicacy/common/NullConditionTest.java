/*
 * Exercises SQLProcessor's removal of WHERE conditions whose value is null or missing, for
 * positional '?' and named ':name' or '@name' variables. It covers the formatted output and the
 * condition-tree path, which rewrites the original text. It also checks that each call's
 * QueryArgument carries its own values, and that CommonUtils.replaceNullParameterSQL puts neutral
 * 1=1 or 1<>1 terms in place of dropped conditions.
 */
package delicacy.common;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class NullConditionTest {

	static final String POSITIONAL = "select * from t_user where name = ? and age > ? and status = ?";
	static final String NAMED = "select * from t_user where name = :name and (age > :age or dept = :dept)";

	@Test
	void formatDropsConditionsWhoseParameterIsNull() throws Exception {
		// With age null, "age > ?" is removed and the remaining conditions close up under a single
		// AND. The true argument asks for javaStyle output.
		assertEquals("SELECT\n  *\nFROM\n  t_user\nWHERE\n  name = ?\n  AND status = ?\n",
				SQLProcessor.formatSQL(POSITIONAL, "", true, new Object[] { "bob", null, 1 }));
		// When every value is null, the whole WHERE clause disappears, keyword included.
		assertEquals("SELECT\n  *\nFROM\n  t_user\n", SQLProcessor.formatSQL(POSITIONAL, "", true, new Object[] { null, null, null }));
		String between = "select * from t_user where age between ? and ? and name = ?";
		// A BETWEEN with one null bound becomes a one-sided comparison. A null upper bound gives
		// "age >= ?" here; a null lower bound gives "age <= ?" below.
		assertEquals("SELECT\n  *\nFROM\n  t_user\nWHERE\n  age >= ?\n  AND name = ?\n",
				SQLProcessor.formatSQL(between, "", true, new Object[] { 1, null, "x" }));
		assertEquals("SELECT\n  *\nFROM\n  t_user\nWHERE\n  age <= ?\n  AND name = ?\n",
				SQLProcessor.formatSQL(between, "", true, new Object[] { null, 5, "x" }));
		// a later call without parameters keeps every condition
		assertEquals("SELECT\n  *\nFROM\n  t_user\nWHERE\n  name = ?\n  AND age > ?\n  AND status = ?\n",
				SQLProcessor.formatSQL(POSITIONAL, true));
	}

	@Test
	void formatDropsNamedConditionsMissingFromTheMap() throws Exception {
		Map<String, Object> m = new HashMap<>();
		m.put("name", "bob");
		m.put("dept", 3);
		// A key missing from the map counts as null. Because "age" is absent, the bracketed OR
		// group keeps only "dept = ?", still inside its brackets.
		assertEquals("SELECT\n  *\nFROM\n  t_user\nWHERE\n  name = ?\n  AND (\n    dept = ?\n  )\n",
				SQLProcessor.formatSQL(NAMED, "", true, m));
		m.remove("dept");
		// Once dept is also absent, the bracketed group has no conditions left and is dropped
		// together with its AND.
		assertEquals("SELECT\n  *\nFROM\n  t_user\nWHERE\n  name = ?\n", SQLProcessor.formatSQL(NAMED, "", true, m));
		Map<String, Object> at = new HashMap<>();
		at.put("hi", 9);
		// '@' variables follow the same rule. @hi is present, so it is kept both times it appears.
		// @lo is absent, so the BETWEEN collapses to "age <= ?".
		assertEquals("SELECT\n  *\nFROM\n  t_user\nWHERE\n  name = ?\n  AND age <= ?\n",
				SQLProcessor.formatSQL("select * from t_user where name = @hi and age between @lo and @hi", "", true, at));
	}

	@Test
	void conditionTreeKeepsTheOriginalText() throws Exception {
		List<QueryCondition> qcs = SQLProcessor.generateConditions(POSITIONAL);
		// replaceNullParameterSQL keeps the original lower-case text and layout, and a removed
		// condition takes its joining "and" with it. generateExpressionDataArray(3, ...) builds
		// the value data for three parameters.
		assertEquals("select * from t_user where name = ? and status = ?", SQLProcessor.replaceNullParameterSQL(POSITIONAL, qcs,
				SQLProcessor.generateExpressionDataArray(3, "bob", null, 1)));
		qcs = SQLProcessor.generateConditions(POSITIONAL);
		// With all three removed, the "where" keyword goes too, but the space before it stays.
		assertEquals("select * from t_user ", SQLProcessor.replaceNullParameterSQL(POSITIONAL, qcs,
				SQLProcessor.generateExpressionDataArray(3, null, null, null)));
		// A dropped condition that is joined by AND becomes 1=1, which is always true and so
		// changes nothing in an AND.
		assertEquals("select * from t_user where name = ? and 1=1 and status = ?",
				CommonUtils.replaceNullParameterSQL(POSITIONAL, new Object[] { "bob", null, 1 }));
		// The null condition before "or" becomes 1<>1, which is always false and so changes
		// nothing in an OR. The null condition after "and" becomes 1=1.
		assertEquals("select * from t where 1<>1 or b = ? and 1=1",
				CommonUtils.replaceNullParameterSQL("select * from t where a = ? or b = ? and c = ?", new Object[] { null, 2, null }));
		// a named variable followed by a condition without one still marks the whole as named
		assertFalse(SQLProcessor.generateConditions("select * from t_user where name = :name and status = 1").get(0).isJavaStyle());
	}

	@Test
	void queryArgumentsCarryEachCallsOwnValues() throws Exception {
		String sql = "select * from t_order where customer = ? and amount > ? and state = ?";
		// The SQL comes back formatted without the amount condition. getArguments still holds all
		// three positions, including the null. getFieldNames gives null for the position whose
		// condition was dropped.
		QueryArgument qa = SQLProcessor.replaceParameterSQLArgs(sql, SQLProcessor.generateConditions(sql), "bob", null, 1);
		assertEquals("SELECT\n  *\nFROM\n  t_order\nWHERE\n  customer = ?\n  AND state = ?\n", qa.getSql());
		assertEquals("[bob, null, 1]", Arrays.toString(qa.getArguments()));
		assertEquals("[customer, null, state]", Arrays.toString(qa.getFieldNames()));
		qa = SQLProcessor.replaceParameterSQLArgs(sql, SQLProcessor.generateConditions(sql), "ann", null, 7);
		assertEquals("[ann, null, 7]", Arrays.toString(qa.getArguments()));
		// A value beyond the int range stays a Long, as the getValue check below confirms.
		qa = SQLProcessor.replaceParameterSQLArgs(sql, SQLProcessor.generateConditions(sql), "ann", null, 3000000000L);
		assertEquals("[ann, null, 3000000000]", Arrays.toString(qa.getArguments()));
		assertEquals(3000000000L, qa.getArguments()[2].getValue());
		// the same null pattern through the condition tree still gives back the original text
		assertEquals("select * from t_order where customer = ? and state = ?", SQLProcessor.replaceNullParameterSQL(sql,
				SQLProcessor.generateConditions(sql), SQLProcessor.generateExpressionDataArray(3, "bob", null, 1)));

		// generateMapFromArguments pairs each name with the value at the same position, so age
		// maps to null.
		String[] names = { "name", "age", "dept" };
		qa = SQLProcessor.replaceParameterSQLMap(NAMED, SQLProcessor.generateConditions(NAMED),
				SQLProcessor.generateMapFromArguments(names, "bob", null, 3));
		assertEquals("SELECT\n  *\nFROM\n  t_user\nWHERE\n  name = ?\n  AND (\n    dept = ?\n  )\n", qa.getSql());
		// The arguments keep all three variables in order, including the one whose condition was
		// dropped.
		assertEquals("[bob, null, 3]", Arrays.toString(qa.getArguments()));
		qa = SQLProcessor.replaceParameterSQLMap(NAMED, SQLProcessor.generateConditions(NAMED),
				SQLProcessor.generateMapFromArguments(names, "ann", null, 4));
		assertEquals("[ann, null, 4]", Arrays.toString(qa.getArguments()));
	}
}
