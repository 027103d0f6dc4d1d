/*
 * Checks tree queries on a parent/child table rebuilt with fixed ids on each run: descendants with
 * their depth, ancestors, id lists, name paths both ways and nested tree nodes with their JSON.
 * Ids and levels in the expected maps follow the tree in the class comment.
 */
package delicacy.common;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// Tree queries on a parent/child table of this test: A(1) > B(2) > C(3) and E(5) > D(4) under 0, and F(6) with a null parent > G(7)
class CommonUtilsTreeDbTest {

	@BeforeAll
	static void tree() throws Exception {
		// Dropped and refilled each run because the fixed ids are primary keys.
		CommonUtils.executeSql("drop table if exists t7_dept");
		CommonUtils.executeSql("create table t7_dept (dept_id int primary key, dept_name varchar(20), parent_id int)");
		CommonUtils.executeSql("insert into t7_dept values (1, 'A', 0), (2, 'B', 1), (3, 'C', 2), (4, 'D', 5), (5, 'E', 0), (6, 'F', null), (7, 'G', 6)");
		DatabaseSchema.updateCachedDatabaseTables();
	}

	static Map<String, Object> dept(int id, String name, Integer parent, int level) {
		return Map.of("deptId", id, "deptName", name, "parentId", parent, "nodeLevel", level);
	}

	@Test
	void descendantsAndAncestors() throws Exception {
		// Descendants of 1 without 1 itself, nodeLevel 1 for B and 2 for C.
		assertEquals(List.of(dept(2, "B", 1, 1), dept(3, "C", 2, 2)),
				CommonUtils.executeRecursive("dept_id", "dept_name", "parent_id", "t7_dept", 1));
		// Unlike the rows above, the id list includes the start id.
		assertEquals("1,2,3", CommonUtils.executeRecursiveIdList("dept_id", "dept_name", "parent_id", "t7_dept", 1));
		// Ancestors from the root down, the start node included, with levels counted upward from
		// it: C 1, B 2, A 3.
		assertEquals(List.of(dept(1, "A", 0, 3), dept(2, "B", 1, 2), dept(3, "C", 2, 1)),
				CommonUtils.executeRecursiveParent("dept_id", "dept_name", "parent_id", "t7_dept", 3));
		assertEquals("A,B,C", CommonUtils.generateTreeNamePath("dept_id", "dept_name", "parent_id", "t7_dept", 3));
	}

	@Test
	void departmentPathEndsAtTheRoot() {
		assertEquals("C,B,A", CommonUtils.generateDepartmentPath("dept_id", "dept_name", "parent_id", "t7_dept", 3));
		// F's parent is null, so the path stops at F, just as the parent 0, which has no row,
		// stops it at A.
		assertEquals("G,F", CommonUtils.generateDepartmentPath("dept_id", "dept_name", "parent_id", "t7_dept", 7));
	}

	@Test
	void treeData() throws Exception {
		List<BaseTreeNode> nodes = CommonUtils.executeTreeData("dept_id", "dept_name", "parent_id", "t7_dept", 1);
		assertEquals("[{\"id\":2,\"text\":\"B\",\"title\":\"B\",\"attr\":{\"id\":2,\"title\":\"B\"},\"hasChild\": true,\"children\":"
				+ "[{\"id\":3,\"text\":\"C\",\"title\":\"C\",\"attr\":{\"id\":3,\"title\":\"C\"},\"leaf\":true}]}]", BaseTreeNode.toJSON(nodes));
		// Root value 0 yields A and E but not F, whose parent is null; their order is not
		// asserted, so ids are compared as a set.
		List<BaseTreeNode> roots = CommonUtils.executeTreeData("dept_id", "dept_name", "parent_id", "t7_dept", 0);
		assertEquals(Set.of(1, 5), roots.stream().map(BaseTreeNode::getId).collect(Collectors.toSet()));
		for (BaseTreeNode n : roots) {
			assertEquals(n.getId() == 1 ? "B" : "D", n.getChildren().get(0).getTitle());
		}
		// C has no children, so its tree is empty.
		assertTrue(CommonUtils.executeTreeData("dept_id", "dept_name", "parent_id", "t7_dept", 3).isEmpty());
	}
}
