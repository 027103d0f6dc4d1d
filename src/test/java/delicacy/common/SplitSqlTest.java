/*
 * Checks how SQLProcessor.splitSQL splits a script into statements, and how isBracketCorrect
 * validates brackets while ignoring quoted text and comments.
 */
package delicacy.common;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.SQLException;
import java.util.List;

import org.junit.jupiter.api.Test;

class SplitSqlTest {

	@Test
	void splitsOnSemicolonsOutsideQuotesCommentsAndBrackets() throws Exception {
		// Each part keeps the space that followed the previous semicolon. A semicolon inside
		// single quotes does not split.
		assertEquals(List.of("select 1", " select ';' from t", " update t set a=1 where b='x;y'"),
				SQLProcessor.splitSQL("select 1; select ';' from t; update t set a=1 where b='x;y'"));
		// A trailing semicolon adds no empty part. A line comment keeps its newline. Semicolons
		// inside brackets, double quotes, block comments and the "&amp;" entity do not split.
		assertEquals(List.of("select 1 -- a;b\n", " select (1;2) from t", " select \"x;y\" /* c;d */ from u", " a &amp; b"),
				SQLProcessor.splitSQL("select 1 -- a;b\n; select (1;2) from t; select \"x;y\" /* c;d */ from u; a &amp; b;"));
	}

	@Test
	void unclosedBracketIsAnErrorNamingItsPosition() throws Exception {
		assertTrue(SQLProcessor.isBracketCorrect("select (a+(b)) from t where c = ')'"));
		// The message quotes the text from the unmatched '(' onward. The ')' inside quotes is not
		// counted as its match.
		SQLException e = assertThrows(SQLException.class, () -> SQLProcessor.isBracketCorrect("select (a from t where b = ')'"));
		assertTrue(e.getMessage().contains("Lose ), Error position: (a from t where b = ')'"), e.getMessage());
		// formatSQL applies the same bracket check and throws.
		assertThrows(SQLException.class, () -> SQLProcessor.formatSQL("select (a+(b) from t"));
		// brackets inside /* */ and -- comments are not counted
		assertTrue(SQLProcessor.isBracketCorrect("select a /* x) */ from t -- see (note"));
	}
}
