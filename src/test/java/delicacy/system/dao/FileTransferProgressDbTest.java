package delicacy.system.dao;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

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
		assertEquals("{\"fileTransferProgressId\":" + ids.get(1) + ",\"fileTransferKey\":\"" + p + "1\",\"fileKey\":\"f1\",\"status\":1}", b.toJSON());
	}
}
