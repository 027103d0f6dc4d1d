/*
 * Turns filters written with eq, ne, gt, ge, lt, le and between into SQL with named parameters,
 * and checks the values collected. preprocess quotes bare values first, findAllExpression splits
 * the result into conditions whose first is the whole filter, and rebuildExpression rewrites that
 * one, putting each value into the map under a name taken from its field.
 */
package delicacy.common;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ConditionExpressionTest {

	/**
	 * Returns the rewritten text of the top condition; params is filled as a side effect, so the
	 * tests clear it between calls.
	 */
	static String rebuild(String filter, Map<String, Object> params) throws Exception {
		List<QueryCondition> qcs = SQLProcessor.findAllExpression(ConditionExpression.preprocess(filter));
		ConditionExpression.rebuildExpression(qcs.get(0), params, ':');
		return qcs.get(0).getReplacement();
	}

	@Test
	void turnsAnODataFilterIntoNamedParameterSql() throws Exception {
		Map<String, Object> p = new HashMap<>();
		// Numbers become Integer values and each field name becomes its parameter name.
		assertEquals("name = :name and (age >= :age or dept <> :dept)", rebuild("name eq 'a' and (age ge 18 or dept ne 3)", p));
		assertEquals(Map.of("name", "a", "age", 18, "dept", 3), p);
		p.clear();
		assertEquals("flag = :flag and code <= :code", rebuild("flag eq true and code le 'z'", p));
		assertEquals(Boolean.TRUE, p.get("flag"));
	}

	@Test
	void quotesBareValuesNumbersRepeatedFieldsAndBetween() throws Exception {
		assertEquals("name eq 'abc' and age gt 5", ConditionExpression.preprocess("name eq abc and age gt 5"));
		Map<String, Object> p = new HashMap<>();
		// A repeated field gets 0 appended to its parameter name; the prefix t. stays in the SQL
		// but not in the name.
		assertEquals("(name = :name or name = :name0) and t.age < :age", rebuild("(name eq 'a' or name eq 'b') and t.age lt 18", p));
		assertEquals(Map.of("name", "a", "name0", "b", "age", 18), p);
		p.clear();
		assertEquals("name = :name and age between :min_age and :max_age", rebuild("name eq 'x' and age between 1 and 5", p));
		assertEquals(Map.of("name", "x", "min_age", 1, "max_age", 5), p);
		// Only the values are collected here, and the bare q is read as the string q.
		assertEquals(Map.of("a", 1, "b", "q"), ConditionExpression.getParameterFromExpression("a eq 1 or b lt q"));
		// blanks and brackets inside quotes belong to the string
		assertEquals(Map.of("name", "ann (smith)", "city", "new york"),
				ConditionExpression.getParameterFromExpression("name eq 'ann (smith)' and city eq \"new york\""));
	}

	@Test
	void keepsDecimalsDatesLongsEmptyStringsAndPrefixedBetweensApart() throws Exception {
		Map<String, Object> p = new HashMap<>();
		// A decimal becomes a BigDecimal, a date-like value stays a String, 3000000000 is past the
		// int range so it becomes a Long, and an empty quote is an empty String.
		assertEquals("price > :price and day = :day and id = :id and name = :name",
				rebuild("price gt 1.5 and day eq 2024-01-02 and id eq 3000000000 and name eq ''", p));
		assertEquals(Map.of("price", new BigDecimal("1.5"), "day", "2024-01-02", "id", 3000000000L, "name", ""), p);
		p.clear();
		// The second between on age gets the 0 suffix on both its bounds.
		assertEquals("a.age between :min_age and :max_age and b.age between :min_age0 and :max_age0",
				rebuild("a.age between 1 and 5 and b.age between 10 and 20", p));
		assertEquals(Map.of("min_age", 1, "max_age", 5, "min_age0", 10, "max_age0", 20), p);
	}

	@Test
	void expressionHelpersOnSpacesAndFunctions() throws Exception {
		StringBuilder sb = new StringBuilder("   ");
		// A builder of blanks only is emptied entirely.
		FunctionExpression.removeLastSpaces(sb);
		assertEquals("", sb.toString());
		// the variable inside upper(...) is one level down
		NormalExpression e = SQLProcessor.GetFromSQLCache("select * from t where name = upper(?)").getVariableNames().get(0).getExpression();
		assertEquals(1, e.getVariableLevel(0));
	}
}
