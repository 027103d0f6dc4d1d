/*
 * Saves rows of file_transfer_progress through the FileTransferProgress DAO and reads them back as
 * a single row, through a condition list, as a paged count and through an OData-style select.
 * saveRows gives row i the key prefix plus i, status i mod 2 and file key f plus i, and returns
 * the generated ids. The schema check in setup must run before any save.
 */
package delicacy.system.dao;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import delicacy.common.DatabaseSchema;
import delicacy.common.Table;
import delicacy.system.bean.BaseFileTransferProgress;

// Rows of file_transfer_progress through its DAO; every row carries a key prefix of its own
class FileTransferProgressDbTest {

	@BeforeAll
	static void systemTables() throws Exception {
		DatabaseSchema.checkSystemTables(Table.generateTable(Paths.get(FileTransferProgressDbTest.class.getResource("/delicacy/system/system-schema.xml").toURI()).toString()));
	}

	static String prefix() {
		// nanoTime makes each prefix unique, so a like condition on it matches only the rows saved
		// with it.
		return "t7d" + System.nanoTime();
	}

	static List<Integer> saveRows(String p, int n) throws Exception {
		List<Integer> ids = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			FileTransferProgress dao = new FileTransferProgress();
			dao.setFileTransferKey(p + i);
			dao.setStatus(i % 2);
			dao.setFileKey("f" + i);
			assertEquals(1, dao.save());
			ids.add(dao.getFileTransferProgressId());
		}
		return ids;
	}

	@Test
	void saveAndReadBackWithACondition() throws Exception {
		String p = prefix();
		List<Integer> ids = saveRows(p, 3);
		FileTransferProgress dao = new FileTransferProgress();
		dao.setConditionFileTransferKey("=", p + 1);
		BaseFileTransferProgress b = dao.executeQueryOneRow();
		assertEquals(ids.get(1), b.getFileTransferProgressId());
		// Only fields that were set appear in the JSON; row 1 has status 1 because 1 mod 2 is 1.
		assertEquals("{\"fileTransferProgressId\":" + ids.get(1) + ",\"fileTransferKey\":\"" + p + "1\",\"fileKey\":\"f1\",\"status\":1}", b.toJSON());
	}

	@Test
	void anyAndConditionWithAnOrKeepsToTheOtherConditions() throws Exception {
		String p = prefix();
		saveRows(p, 2);
		saveRows(prefix(), 2);
		FileTransferProgress dao = new FileTransferProgress();
		dao.setConditionFileTransferKey("like", p + "%");
		// The other prefix also has f0 and f1 rows, so a count of 2 rather than 4 shows that the
		// or clause stays bound together with the like condition.
		dao.addAnyAndCondition("file_key = ? or file_key = ?", "f0", "f1");
		assertEquals(2, dao.conditionalLoad().size());
	}

	@Test
	void pageCountsOfConditionsWithTheSameHashSum() throws Exception {
		String p = prefix();
		saveRows(p, 5);
		// hash(p + "$") + 1 == hash(p + "%") + 0: a sum of the condition hashes gives both one cache entry
		int[] totals = new int[2];
		// The sums match because String.hashCode weighs the last character by 1 and '$' is 36
		// while '%' is 37. Query 0 matches rows 0, 2 and 4 (status 0 under p%), and query 1
		// matches nothing, since no key ends in $. Totals of 3 and 0 therefore show that each
		// count comes from its own conditions.
		for (int i = 0; i < 2; i++) {
			FileTransferProgress dao = new FileTransferProgress();
			dao.setConditionFileTransferKey("like", p + (i == 0 ? "%" : "$"));
			dao.addCondition("status", "=", i);
			dao.setCurrentPage(1);
			dao.conditionalLoad();
			totals[i] = dao.getTotalLines();
		}
		assertArrayEquals(new int[] { 3, 0 }, totals);
	}

	@Test
	void selectODataBindsTheFilterValues() throws Exception {
		String p = prefix();
		saveRows(p, 6);
		BaseFileTransferProgress bean = new BaseFileTransferProgress();
		bean.setSelectFields("file_transfer_key,file_key");
		// Status 1 gives rows 1, 3 and 5. Excluding f1 leaves 3 and 5, which the descending key
		// order returns as 5 then 3, each holding only the two selected fields.
		bean.setConditions("status eq 1 and file_key ne 'f1'");
		bean.setOrderBy__("file_transfer_key desc");
		FileTransferProgress dao = new FileTransferProgress();
		dao.setConditionFileTransferKey("like", p + "%");
		assertEquals(List.of(Map.of("fileTransferKey", p + 5, "fileKey", "f5"), Map.of("fileTransferKey", p + 3, "fileKey", "f3")), dao.selectOData(bean));
	}
}
